// Part of the replacement for the shop servers that can't be had: the in-memory store, seeded from stubs/server/seed.json.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Users, SMS codes, the catalogue (categories, goods, ads, shops) and the per-user tables of the other areas.
 * Every method is synchronized on the store; the shop API runs each handler while holding the same lock.
 */
public final class Store {
    public static final class User {
        public String uid, phone, password, name, sex, birthday, city, smallavatar, largeavatar;
        public String token, openid, unionid, pid;
        public BigDecimal wcash = BigDecimal.ZERO, wdraw_limit = BigDecimal.ZERO;
        public int isauth;
        /** Last position the user's device reported (uploadgps.action), null until then. */
        public Double lat, lon;
        /** Remarks this user gave to others: uid -> remark. */
        public final Map<String, String> remark = new HashMap<>();
        /** The last real-name submission (rnameauth.action): username, idcardno and the three photo URLs. */
        public Map<String, Object> realname;
    }

    /** A published app build: newversion.action names it, /page/download/&lt;file&gt; serves apk. */
    public static final class Release {
        public String name, desc, file;
        public int code;
        public byte[] apk;
    }

    public static final class Category {
        public String id, name, code;
        /** Picture names (served under /img/): square picture, home banner, home icon. */
        public String picture, banner, icon;
        public List<Category> sub = new ArrayList<>();
    }

    public static final class Goods {
        public String id, name, code, minfo, isprom;
        /** price = cash part, wprice = part payable with wallet cash, tprice = shown price (price + wprice), mprice = market price. */
        public String price, wprice, tprice, mprice;
        public int sales;
        public List<String> pictures = new ArrayList<>(), divisions = new ArrayList<>();
        public List<Spec> specs = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static final class Spec {
        public String name;
        public List<SpecValue> values = new ArrayList<>();
    }

    public static final class SpecValue {
        public String specid, value;
    }

    public static final class Comment {
        public String uid, nkname, avatar, gdsattr, cmmt;
        /** Unix seconds. */
        public long time;
        /** Rating 1..5. */
        public int ct;
    }

    public static final class Ad {
        /** type: list (value = category code), detail (value = goods id) or link (value = URL). */
        public String name, image, type, value;
    }

    public static final class Shop {
        public String id, name, label, address, tel, businesshours;
        public double lat, lon;
        public List<String> pictures = new ArrayList<>();
    }

    /** The shape of seed.json. */
    static final class Seed {
        List<Category> categories = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
        Map<String, List<Ad>> ads = new LinkedHashMap<>();
        List<Shop> shops = new ArrayList<>();
        String servicePhone;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Category> categories;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, List<Ad>> ads;
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    /** The customer service phone shown on the Mine tab. */
    public final String servicePhone;
    private final SecureRandom random = new SecureRandom();
    private int lastUid = 10000;
    private long lastId = 1000;

    /** Tables of the other areas, keyed by uid; rows are JSON-like maps the areas define. */
    public final Map<String, List<Map<String, Object>>> carts = new HashMap<>(), orders = new HashMap<>(),
            addresses = new HashMap<>(), favourites = new HashMap<>(), walletLog = new HashMap<>();
    /** Seller applications: uid -> application. */
    public final Map<String, Map<String, Object>> sellerApps = new HashMap<>();
    /** Feedback sent from the settings screen (suggest.action): uid (null when signed out), content, time. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Shop actions (e.g. "sellerlist.action") that find the server unreachable, as when the network drops: tests add and remove them. */
    public final Set<String> unreachable = ConcurrentHashMap.newKeySet();
    /** Shop actions whose next call, once, waits for its latch before it is answered (a slow network): the call takes its action out. */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** The newest published build, or null when none is published. */
    public volatile Release release;
    /** Money taken in by each user's shop (its pay-in codes): uid -> records {money, desc, datetime (ms, text)}, oldest first. */
    public final Map<String, List<Map<String, Object>>> shopIncome = new HashMap<>();

    Store(Seed seed) {
        categories = seed.categories;
        for (Goods g : seed.goods) {
            g.tprice = Req.money(new BigDecimal(g.price).add(new BigDecimal(g.wprice)));
            goods.put(g.id, g);
        }
        ads = seed.ads;
        for (Shop s : seed.shops) shops.put(s.id, s);
        servicePhone = seed.servicePhone;
    }

    /** Reads stubs/server/seed.json. */
    public static Store load() throws IOException {
        return new Store(readJson("seed.json", Seed.class));
    }

    /** Reads stubs/server/&lt;name&gt; below the working directory, else /&lt;name&gt; from the class path. */
    static <T> T readJson(String name, Type type) throws IOException {
        Path file = Path.of("stubs", "server", name);
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : Store.class.getResourceAsStream("/" + name)) {
            if (in == null) throw new IOException(name + " not found");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return ShopApi.GSON.fromJson(r, type);
            }
        }
    }

    // ---- users

    /** A new user with the next uid; phone may be null (a WeChat account not yet bound). */
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.uid = String.valueOf(++lastUid);
        u.phone = phone;
        u.password = password;
        u.name = phone != null ? phone : "";
        u.sex = "0";
        users.put(u.uid, u);
        return u;
    }

    public synchronized User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    public synchronized User userByUnionid(String unionid) {
        for (User u : users.values()) if (unionid != null && unionid.equals(u.unionid)) return u;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Issues a fresh login token for the user (the chat server accepts only the latest one). */
    public synchronized String newToken(String uid) {
        User u = users.get(uid);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        return u.token;
    }

    public synchronized boolean checkToken(String uid, String token) {
        User u = user(uid);
        return u != null && u.token != null && u.token.equals(token);
    }

    /** Makes a 6-digit code for the phone and prints the SMS that would be sent. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[sms] to " + phone + ": 您的验证码是" + code);
        return code;
    }

    /** The code last sent to the phone and not used yet (what its owner reads in the SMS), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True when the code is the one last sent to the phone; a matching code is used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- catalogue

    /** Top-level categories, each with its sub-categories. */
    public synchronized List<Category> categories() {
        return categories;
    }

    public synchronized Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) return c;
            for (Category s : c.sub) if (s.id.equals(id)) return s;
        }
        return null;
    }

    public synchronized List<Goods> goods() {
        return new ArrayList<>(goods.values());
    }

    public synchronized Goods goods(String id) {
        return id == null ? null : goods.get(id);
    }

    /** Goods of a category: codes are hierarchical ("01" top, "0101" sub), so a top code takes in its subs. */
    public synchronized List<Goods> goodsByCode(String code) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods.values()) if (code == null || g.code.startsWith(code)) out.add(g);
        return out;
    }

    /** Goods of a home zone: "fav" (特惠), "wth" (财富, payable with wallet cash), "hot" (爆款). */
    public synchronized List<Goods> goodsByDivision(String division) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods.values()) if (g.divisions.contains(division)) out.add(g);
        return out;
    }

    /** Ads of a position (home, th, cash, hot), or null for an unknown position. */
    public synchronized List<Ad> ads(String position) {
        return ads.get(position);
    }

    public synchronized List<Shop> shops() {
        return new ArrayList<>(shops.values());
    }

    public synchronized Shop shop(String id) {
        return id == null ? null : shops.get(id);
    }

    /** Adds a shop (tests fill a second page of shops with it; removeShop takes it away again). */
    public synchronized void addShop(Shop s) {
        shops.put(s.id, s);
    }

    public synchronized void removeShop(String id) {
        shops.remove(id);
    }

    // ---- other areas

    /** The rows of a per-user table, created empty on first use. */
    public synchronized List<Map<String, Object>> rows(Map<String, List<Map<String, Object>>> table, String uid) {
        return table.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /**
     * Changes a user's wallet cash (kind "wcash") or withdraw limit ("limit") by amount (negative to take) and logs it
     * in walletLog as {kind, amount, desc, time (epoch ms)}; walletLog also keeps withdrawals (kind "withdraw").
     */
    public synchronized void walletChange(User u, String kind, BigDecimal amount, String desc) {
        if (kind.equals("wcash")) u.wcash = u.wcash.add(amount);
        else u.wdraw_limit = u.wdraw_limit.add(amount);
        rows(walletLog, u.uid).add(Req.obj("kind", kind, "amount", amount, "desc", desc, "time", System.currentTimeMillis()));
    }

    /** A store-wide increasing number for new records (orders, addresses, withdrawals...). */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** The staff's verdict on the user's seller application under review: approved (status 2) or rejected with a reason (3). */
    public synchronized void reviewSellerApp(String uid, boolean approved, String reason) {
        Map<String, Object> app = sellerApps.get(uid);
        if (app == null || !app.get("status").equals(1)) throw new IllegalStateException("no seller application under review");
        app.put("status", approved ? 2 : 3);
        app.put("reason", approved ? "" : reason);
    }

    /** Records money the user's shop took in. */
    public synchronized void addShopIncome(String uid, BigDecimal money, String desc) {
        rows(shopIncome, uid).add(Req.obj("money", Req.money(money),
                "desc", desc, "datetime", String.valueOf(System.currentTimeMillis())));
    }
}
