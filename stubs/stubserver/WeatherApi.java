/*
 * Part of the stand-in web server (see StubServer): the endpoints of the weather app (weather, PM2.5, city data).
 */
package stubserver;

final class WeatherApi {

    private WeatherApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
    }
}
