/*
 * Part of the stand-in web server (see StubServer): the endpoints of live TV (channel list, programme guides, current programmes, interact programmes).
 */
package stubserver;

final class LiveTvApi {

    private LiveTvApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
