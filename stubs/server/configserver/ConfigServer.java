// Stand-in for the app's config server (apiUrl, packageListUrl), which can't be had here.
// An HTTP server on 127.0.0.1 built on okhttp's MockWebServer: it answers the config POST
// (a PostBody as JSON) with the region config in config.json beside it, and the package-list GET
// with the JSON list in packages.json. Written from the app's callers (ConfigManager, PostBody,
// ConfigModel); the config is sent as plain JSON, since the app's decode key is blank.
package configserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ConfigServer {
    public static final String CONFIG_PATH = "/android/config";
    public static final String PACKAGES_PATH = "/pkgjson";

    private final MockWebServer server = new MockWebServer();
    private volatile boolean failing = false;

    public ConfigServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (CONFIG_PATH.equals(path) && "POST".equals(request.getMethod())) {
                    if (failing) {
                        return new MockResponse().setResponseCode(500).setBody("server error");
                    }
                    return answerConfig(request.getBody().readUtf8());
                }
                if (PACKAGES_PATH.equals(path) && "GET".equals(request.getMethod())) {
                    return json(read("packages.json"));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** For the app's apiUrl (NetworkHelper.kt). */
    public String apiUrl() {
        return url(CONFIG_PATH);
    }

    /** For the app's packageListUrl (NetworkHelper.kt). */
    public String packageListUrl() {
        return url(PACKAGES_PATH);
    }

    /** While set, the config POST answers 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    // The region config from the data file; info.userCountry is the request's country when the
    // app sent one ("default" and "cloud_defalut" are what it sends while it has none).
    private MockResponse answerConfig(String body) {
        Gson gson = new Gson();
        JsonObject post;
        try {
            post = gson.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            post = null;
        }
        if (post == null) {
            return new MockResponse().setResponseCode(400);
        }
        JsonObject config = gson.fromJson(read("config.json"), JsonObject.class);
        JsonElement country = post.get("country");
        if (country != null && country.isJsonPrimitive()) {
            String c = country.getAsString();
            if (!c.isEmpty() && !"default".equals(c) && !"cloud_defalut".equals(c)) {
                config.getAsJsonObject("info").addProperty("userCountry", c);
            }
        }
        return json(gson.toJson(config));
    }

    private static MockResponse json(String text) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(text);
    }

    private static String read(String name) {
        try (InputStream in = ConfigServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
