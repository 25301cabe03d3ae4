/*
 * Part of the stand-in web server (see StubServer): the endpoints of the app desktop (app icons list).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class AppsApi {

    private AppsApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/iptv/api/appdeskicon/getAppDeskIcons.json", "appicons", AppsApi::appDeskIcons);
    }

    /**
     * Replacement app icons: the entries of apps/appdeskicons.json
     * ([{"id","packageName":"pkg/cls","name","file":[{"id","updateTime","resolution","url"}]}]),
     * each with only the files of the asked resolution (1080P or 720P); an entry without such a
     * file keeps an empty list. No data file answers an empty list.
     */
    private static void appDeskIcons(StubServer.Request req) throws IOException {
        String resolution = req.params.getOrDefault("resolution", "");
        JsonElement all = StubServer.readJson("apps/appdeskicons.json");
        JsonArray out = new JsonArray();
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject icon = e.getAsJsonObject().deepCopy();
                JsonArray files = new JsonArray();
                if (icon.has("file")) {
                    for (JsonElement f : icon.getAsJsonArray("file")) {
                        if (resolution.equals(f.getAsJsonObject().get("resolution").getAsString())) {
                            files.add(f);
                        }
                    }
                }
                icon.add("file", files);
                out.add(icon);
            }
        }
        StubServer.reply(req.ex, 200, "application/json", out.toString());
    }
}
