package unnamed;

/**
 * Held by RouteDetailFragment; the screen uses none of its members.
 */
public class RouteHelper {
}
