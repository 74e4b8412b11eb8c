// Part of the replacement for the shop servers that can't be had: starts them all in-process on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * One HTTP server (shop API under /wealth/, media under /MediaServer/service/, parcel tracking under /rest/,
 * placeholder pictures under /img/, the Mine tab's pages under /page/) plus the IM server, and the caifuquan.* settings pointing at them.
 */
public final class StubServers {
    private static StubServers running;

    private final Store store;
    private final int port;
    private final int imPort;

    /**
     * Starts the servers once per class loader and answers the running instance. Each call points the
     * caifuquan.* settings (JVM-wide) at this loader's servers again, as a test whose Robolectric sandbox
     * has its own loader may have pointed them at its own.
     */
    public static synchronized StubServers start() {
        if (running == null) {
            try {
                running = new StubServers();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String base = "http://127.0.0.1:" + running.port;
        System.setProperty("caifuquan.BaseUrl", base + "/wealth/");
        System.setProperty("caifuquan.BaseMediaUrl", base + "/MediaServer/service");
        System.setProperty("caifuquan.BaseImUrl", "127.0.0.1");
        System.setProperty("caifuquan.IMPort", String.valueOf(running.imPort));
        System.setProperty("caifuquan.LogisticsUrl", base + "/rest/");
        return running;
    }

    private StubServers() throws IOException {
        store = Store.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        port = http.getAddress().getPort();
        String base = "http://127.0.0.1:" + port;
        ShopApi api = new ShopApi(store, base);
        AccountApi.register(api.routes, store);
        CatalogApi.register(api.routes, store);
        CartOrderApi.register(api.routes, store);
        MineApi.register(api.routes, store);
        SellerApi.register(api.routes, store);
        ShopOwnerApi.register(api.routes, store);
        ChatApi.register(api.routes, store);
        http.createContext("/wealth/", api);
        http.createContext("/rest/", api); // parcel tracking: the orders area registers route "rest/" (a Handler.Raw reply)
        http.createContext("/MediaServer/service/", new MediaService(base + "/MediaServer/service"));
        http.createContext("/img/", new Pictures());
        http.createContext("/page/", MineApi.pages(store)); // about page, share pages, published app build
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        imPort = new ImServer(store).start();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    public static void main(String[] args) {
        start();
        for (String k : new String[] {"BaseUrl", "BaseMediaUrl", "BaseImUrl", "IMPort", "LogisticsUrl"}) {
            System.out.println("caifuquan." + k + " = " + System.getProperty("caifuquan." + k));
        }
    }
}
