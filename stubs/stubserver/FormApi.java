/*
 * Part of the stand-in web server (see StubServer): the form endpoint the HTTP POST diagnostic
 * screen (com.altetro.stub.http.POST) sends its fields to.
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FormApi {

    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private FormApi() {
    }

    /** Adds this part's routes to the server. */
    static void routes() {
        StubServer.route("/form/echo", "form", FormApi::echo);
    }

    /**
     * Form echo: a POST form body, decoded in the charset its Content-Type names (UTF-8 if none),
     * is answered with the number of fields and one "name = value" line each, in the order posted.
     * The reply is in that same charset, as plain text with no charset named. Other methods: 405.
     */
    private static void echo(StubServer.Request req) throws IOException {
        if (!"POST".equals(req.ex.getRequestMethod())) {
            StubServer.reply(req.ex, 405, "text/plain", "POST only");
            return;
        }
        String type = req.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = CHARSET.matcher(type == null ? "" : type);
        Charset charset = m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : Charset.forName("UTF-8");
        // The body was read as UTF-8 by the server; URL-encoded bodies are ASCII, so this is lossless.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : req.body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        StringBuilder out = new StringBuilder(fields.size() + " fields received");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            out.append('\n').append(f.getKey()).append(" = ").append(f.getValue());
        }
        StubServer.reply(req.ex, 200, "text/plain", out.toString().getBytes(charset));
    }
}
