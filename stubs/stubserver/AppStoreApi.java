/*
 * Part of the stand-in web server (see StubServer): the endpoints of the app-store rank-list SDK (rank list, store update, store APK).
 */
package stubserver;

final class AppStoreApi {

    private AppStoreApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
