/*
 * Part of the stand-in web server (see StubServer): the endpoints of the video desktop (search, ranking lists, video detail, episode lists).
 */
package stubserver;

final class VideoApi {

    private VideoApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
