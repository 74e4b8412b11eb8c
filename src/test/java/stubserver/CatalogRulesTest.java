/*
 * Checks the referral and collection rules through signed HTTP calls to the running stub servers.
 * Results are read from the reply JSON, or from a user object the test holds.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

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

/** Rules the catalogue and referral features rest on: a user keeps one referrer; "collected" is the caller's own. */
public class CatalogRulesTest {
    private final OkHttpClient http = new OkHttpClient();
    private final Store store = StubServers.start().store();

    /** A signed request as the app makes it: uid (when given) and the name/value pairs. */
    private JsonObject post(String action, Store.User u, String... kv) throws Exception {
        // Signs as the app does: the 'time,device' string is DES-encrypted with the app key and
        // URL-encoded; time is in seconds.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder form = new StringBuilder("device=d&time=" + time + "&sign="
                + URLEncoder.encode(Des.encrypt(time + ",d", Des.KEY), StandardCharsets.UTF_8) + (u == null ? "" : "&uid=" + u.uid));
        // Values are URL-encoded; names are appended as they are.
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        Request req = new Request.Builder().url(System.getProperty("caifuquan.BaseUrl") + action)
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form.toString())).build();
        try (Response resp = http.newCall(req).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    private static String error(JsonObject reply) {
        // The message of a refused reply, found under error.msg.
        return reply.getAsJsonObject("error").get("msg").getAsString();
    }

    @Test
    public void aUserKeepsItsFirstReferrer() throws Exception {
        Store.User a = store.addUser("13800070170", "x"), b = store.addUser("13800070171", "x"), me = store.addUser("13800070172", "x");
        // Both refusals come before any referrer is set.
        assertEquals("不能成为自己的下级", error(post("become_sub.action", me, "pid", me.uid)));
        assertEquals("推荐人不存在", error(post("become_sub.action", me, "pid", "nobody")));
        assertEquals(1, post("become_sub.action", me, "pid", a.uid).get("result").getAsInt());
        // Once the first referrer is set, a second one is refused.
        assertEquals("已有上级", error(post("become_sub.action", me, "pid", b.uid)));
        // Read from the Store.User the test created, so the server's change must show on that same
        // object.
        assertEquals(a.uid, me.pid);
    }

    @Test
    public void collectedIsTheCallersOwn() throws Exception {
        Store.User fan = store.addUser("13800070173", "x"), other = store.addUser("13800070174", "x");
        post("goodcoll.action", fan, "gid", "1004", "type", "1");
        assertEquals(1, post("goodsdetail.action", fan, "id", "1004").getAsJsonObject("data").get("collected").getAsInt());
        // collected is per caller: 1 for the user who collected, 0 for another user and for a
        // request without a uid.
        assertEquals(0, post("goodsdetail.action", other, "id", "1004").getAsJsonObject("data").get("collected").getAsInt());
        assertEquals(0, post("goodsdetail.action", null, "id", "1004").getAsJsonObject("data").get("collected").getAsInt());
        // Collecting needs a uid, unlike reading the detail.
        assertEquals("请先登录", error(post("goodcoll.action", null, "gid", "1004", "type", "1")));
    }
}
