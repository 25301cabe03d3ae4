/*
 * Part of the stand-in web server (see StubServer): the endpoints of settings and upgrade (upgrade profile, APK download, IP lookup, play URLs).
 */
package stubserver;

final class UpgradeApi {

    private UpgradeApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
