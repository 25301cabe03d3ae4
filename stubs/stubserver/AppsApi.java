/*
 * Part of the stand-in web server (see StubServer): the endpoints of the app desktop (app icons list).
 */
package stubserver;

final class AppsApi {

    private AppsApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
