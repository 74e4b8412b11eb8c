// Part of the replacement for the shop servers that can't be had: account endpoints (register, log in, WeChat binding, password, log out).
package stubserver;

import java.util.Map;

final class AccountApi {
    private AccountApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // A code for a phone not registered yet (new account, or a WeChat account binding a new phone).
        routes.put("registverifycode.action", r -> {
            store.newSmsCode(newPhone(r, store));
            return null;
        });
        // A new account: phone, the code sent to it, password.
        routes.put("userregist.action", r -> {
            String phone = newPhone(r, store);
            String passwd = password(r);
            checkCode(store, phone, r.need("verifyCode"));
            return Req.obj("uid", store.addUser(phone, passwd).uid);
        });
        // Phone + password, or (logintype=1) the WeChat identity, which makes an unbound account on its first sign-in.
        routes.put("login.action", r -> {
            Store.User u;
            if ("1".equals(r.param("logintype"))) {
                String unionid = r.need("unionid");
                u = store.userByUnionid(unionid);
                if (u == null) {
                    u = store.addUser(null, null);
                    u.unionid = unionid;
                    u.name = r.param("nickname", "");
                    u.smallavatar = r.param("avatar");
                }
                u.openid = r.param("openid", u.openid);
            } else {
                u = account(store, r.need("username"));
                if (!password(r).equals(u.password)) throw new ApiError("密码错误");
            }
            return signedIn(r, store, u);
        });
        // The signed-in WeChat account gets a new phone (with the code sent to it) and a password.
        routes.put("regist_bind.action", r -> {
            Store.User u = r.user();
            if (u.phone != null) throw new ApiError("该账号已绑定手机号");
            String phone = newPhone(r, store);
            String passwd = password(r);
            checkCode(store, phone, r.need("code"));
            u.phone = phone;
            u.password = passwd;
            return signedIn(r, store, u);
        });
        // The signed-in WeChat identity moves to an existing phone account (its password proves it); that account is signed in.
        routes.put("associate.action", r -> {
            Store.User w = r.user();
            if (w.unionid == null) throw new ApiError("请先微信登录");
            Store.User u = account(store, r.need("phone"));
            if (!password(r).equals(u.password)) throw new ApiError("密码错误");
            if (u.unionid != null && !u.unionid.equals(w.unionid)) throw new ApiError("该手机号已绑定其他微信");
            if (u != w) {
                u.unionid = w.unionid;
                u.openid = w.openid;
                w.unionid = w.openid = null;
                w.token = null;
            }
            return signedIn(r, store, u);
        });
        // Ends the session: its token (and so its chat login) is no longer accepted.
        routes.put("logout.action", r -> {
            r.user().token = null;
            return null;
        });
        // A code for a registered phone (forgotten or changed password).
        routes.put("verifycode.action", r -> {
            store.newSmsCode(account(store, r.need("phone")).phone);
            return null;
        });
        // A new password for the phone's account, with the code sent to it.
        routes.put("forgetpasswd.action", r -> setPassword(r, store, account(store, r.need("phone"))));
        // A new password for the signed-in account, with the code sent to its phone.
        routes.put("user/resetpasswd.action", r -> {
            Store.User u = r.user();
            if (!r.need("phone").equals(u.phone)) throw new ApiError("手机号与当前账号不符");
            return setPassword(r, store, u);
        });
    }

    /** What the app keeps of a login: a fresh token (the chat server then refuses older ones and kicks their session). */
    private static Object signedIn(Req r, Store store, Store.User u) {
        return Req.obj("uid", u.uid, "name", u.name, "sex", u.sex, "smallavatar", r.img(u.smallavatar),
                "token", store.newToken(u.uid), "binded", u.phone != null ? "1" : "0");
    }

    /** The "passwd" parameter, DES-decrypted with the app's key. */
    private static String password(Req r) throws ApiError {
        String enc = r.need("passwd");
        try {
            return Des.decrypt(enc, Des.KEY);
        } catch (Exception e) {
            throw new ApiError("密码格式错误");
        }
    }

    /** The "phone" parameter, a phone no account has yet. */
    private static String newPhone(Req r, Store store) throws ApiError {
        String phone = r.need("phone");
        if (store.userByPhone(phone) != null) throw new ApiError("该手机号已注册");
        return phone;
    }

    /** The account of a registered phone. */
    private static Store.User account(Store store, String phone) throws ApiError {
        Store.User u = store.userByPhone(phone);
        if (u == null) throw new ApiError("该手机号未注册");
        return u;
    }

    private static void checkCode(Store store, String phone, String code) throws ApiError {
        if (!store.useSmsCode(phone, code)) throw new ApiError("验证码错误");
    }

    private static Object setPassword(Req r, Store store, Store.User u) throws ApiError {
        String passwd = password(r);
        checkCode(store, u.phone, r.need("code"));
        u.password = passwd;
        return null;
    }
}
