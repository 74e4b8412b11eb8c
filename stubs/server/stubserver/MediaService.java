// Part of the replacement for the servers that can't be had: the media server (file and avatar uploads, stored files).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * POST FileService?type=&name= (raw bytes) → {"url"}; POST AvatarService?name= (raw image bytes) →
 * {"smallavatar","largeavatar"}; GET files/&lt;stored name&gt; → the bytes. Files are kept in memory.
 */
public final class MediaService implements HttpHandler {
    private static final String PREFIX = "/MediaServer/service/";
    private static final int SMALL = 120;

    private final String publicBase;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public MediaService(String publicBase) {
        this.publicBase = publicBase;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> q = new HashMap<>();
            ShopApi.parse(ex.getRequestURI().getRawQuery(), q);
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] b = files.get(path.substring("files/".length()));
                if (b == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !(path.equals("FileService") || path.equals("AvatarService"))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            String name = q.get("name");
            if (name == null || name.isEmpty() || body.length == 0) {
                reply = ShopApi.fail(name == null || name.isEmpty() ? "缺少文件名" : "文件为空");
            } else {
                String url = store(name, body);
                if (path.equals("FileService")) {
                    reply = ShopApi.ok(Req.obj("url", url));
                } else {
                    byte[] small = reduce(body);
                    reply = ShopApi.ok(Req.obj("smallavatar", small == null ? url : store("small_" + name + ".png", small),
                            "largeavatar", url));
                }
            }
            byte[] out = ShopApi.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** Keeps the bytes under a new name (a number plus the sanitised file name) and answers its URL. */
    private String store(String name, byte[] bytes) {
        String stored = lastId.incrementAndGet() + "_" + name.replaceAll("[^\\w.-]", "_");
        files.put(stored, bytes);
        return publicBase + "/files/" + stored;
    }

    /** A PNG at most SMALL pixels on its longer side, or null when the bytes are not an image. */
    private static byte[] reduce(byte[] bytes) {
        BufferedImage src;
        try {
            src = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        if (src == null) return null;
        double scale = Math.min(1.0, (double) SMALL / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale)), h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(dst, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
