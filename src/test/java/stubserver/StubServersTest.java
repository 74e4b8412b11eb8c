/*
 * Posts raw forms to goodcatlist.action on the started stub servers and compares the categories in
 * the reply with the store's, first with a valid sign and then with the sign left out.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;

/** The shop API answers signed requests from the store and refuses unsigned ones. */
public class StubServersTest {
    private final OkHttpClient http = new OkHttpClient();

    private JsonObject post(String form) throws IOException {
        Request req = new Request.Builder().url(System.getProperty("caifuquan.BaseUrl") + "goodcatlist.action")
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        try (Response resp = http.newCall(req).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void goodcatlistNeedsSign() throws Exception {
        StubServers servers = StubServers.start();
        String time = String.valueOf(System.currentTimeMillis() / 1000), device = "test-device";
        // The sign is the DES encryption of 'time,device' with the app key, URL-encoded because it
        // goes into a form body.
        String sign = URLEncoder.encode(Des.encrypt(time + "," + device, Des.KEY), StandardCharsets.UTF_8);

        JsonObject ok = post("device=" + device + "&time=" + time + "&sign=" + sign);
        assertEquals(1, ok.get("result").getAsInt());
        JsonArray blocks = ok.getAsJsonArray("data");
        // One block per store category, and the first block is named after the store's first
        // category.
        assertEquals(servers.store().categories().size(), blocks.size());
        JsonObject first = blocks.get(0).getAsJsonObject();
        assertEquals(servers.store().categories().get(0).name, first.get("category").getAsString());
        assertTrue(first.getAsJsonArray("list").size() > 0);
        // Image URLs point back at the stub server's own port.
        assertTrue(first.getAsJsonObject("image").get("avatar").getAsString()
                .startsWith("http://127.0.0.1:" + servers.port() + "/img/"));

        // Same device and time without a sign: result 0 and the error message.
        JsonObject refused = post("device=" + device + "&time=" + time);
        assertEquals(0, refused.get("result").getAsInt());
        assertEquals("sign error", refused.getAsJsonObject("error").get("msg").getAsString());
    }
}
