package unnamed;

/**
 * Posted when the user's favourites changed on the server.
 */
public class FavoriteRemovedEvent {
}
