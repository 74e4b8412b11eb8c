// Part of the replacement for the shop servers that can't be had: account endpoints (password reset and change).
package stubserver;

import java.util.Map;

final class AccountApi {
    private AccountApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // A code for a registered phone (forgotten or changed password).
        routes.put("verifycode.action", r -> {
            String phone = r.need("phone");
            if (store.userByPhone(phone) == null) throw new ApiError("该手机号未注册");
            store.newSmsCode(phone);
            return null;
        });
        // A new password for the phone's account, with the code sent to it.
        routes.put("forgetpasswd.action", r -> {
            Store.User u = store.userByPhone(r.need("phone"));
            if (u == null) throw new ApiError("该手机号未注册");
            return setPassword(r, store, u);
        });
        // A new password for the signed-in account, with the code sent to its phone.
        routes.put("user/resetpasswd.action", r -> {
            Store.User u = r.user();
            if (!r.need("phone").equals(u.phone)) throw new ApiError("手机号与当前账号不符");
            return setPassword(r, store, u);
        });
    }

    private static Object setPassword(Req r, Store store, Store.User u) throws ApiError {
        String enc = r.need("passwd"), passwd;
        try {
            passwd = Des.decrypt(enc, Des.KEY);
        } catch (Exception e) {
            throw new ApiError("密码格式错误");
        }
        if (!store.useSmsCode(u.phone, r.need("code"))) throw new ApiError("验证码错误");
        u.password = passwd;
        return null;
    }
}
