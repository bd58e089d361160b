package unnamed;

/**
 * Asks the nearest-stops screen to load the stops again.
 */
public class RefreshBusStopsEvent {
}
