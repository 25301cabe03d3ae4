/*
 * Part of the stand-in web server (see StubServer): the endpoints of the calendar app (almanac, holidays).
 */
package stubserver;

final class CalendarApi {

    private CalendarApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
