// Stand-in server (see StandInServer): account calls — login, third-party binding, SMS codes, registration,
// password reset, user info, logout, the user's rooms and the upload token.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

public class AccountArea implements Area {
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.route("login", (f, c) -> login(checkPassword(f)));
        s.route("exist", (f, c) -> {
            JsonObject o = new JsonObject();
            o.addProperty("isExist", byMobile(str(f, "mobile")) == null ? 0 : 1);
            return o;
        });
        s.route("bind", (f, c) -> {
            JsonObject u = checkPassword(f);
            bindThird(u, f);
            JsonObject a = login(u);
            a.getAsJsonObject("userInfo").addProperty("phone", str(u, "mobile"));
            return a;
        });
        s.route("user/base/third/login/valid", (f, c) -> {
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                for (JsonElement t : thirds(u)) {
                    if (num(t.getAsJsonObject(), "channel", -1) == num(f, "channel", -2) && String.valueOf(str(f, "openId")).equals(str(t.getAsJsonObject(), "openId"))) {
                        JsonObject a = login(u);
                        a.getAsJsonObject("userInfo").add("userThird", t);
                        return a;
                    }
                }
            }
            throw fail(5006, "该第三方账号未绑定手机号");
        });
        s.route("user/register/third/bind", (f, c) -> {
            JsonObject u = create(f);
            bindThird(u, f);
            return login(u);
        });
        StandInServer.Handler sms = (f, c) -> {
            s.sendSms(str(f, "mobile"), type(f, "1"));
            return "发送成功";
        };
        s.route("user/mobile/verify/sendSms", sms);
        s.route("user/mobile/sms/sendSms", sms);
        s.route("user/mobile/verify/verify", (f, c) -> {
            s.checkSms(str(f, "mobile"), type(f, "1"), str(f, "smsCode"), false);
            return "验证成功";
        });
        s.route("user/register/mobile/doRegister", (f, c) -> login(create(f)));
        s.route("user/password/changePassword", (f, c) -> {
            JsonObject u = byMobile(str(f, "mobile"));
            if (u == null) throw fail(5006, "该手机号未注册");
            s.checkSms(str(f, "mobile"), type(f, "2"), str(f, "smsCode"), true);
            u.addProperty("password", str(f, "password"));
            return "密码修改成功";
        });
        s.route("logout", (f, c) -> {
            s.endSession(str(f, "token"));
            return "退出成功";
        });
        s.route("user/base/information/get", (f, c) -> info(c.requireUser()));
        s.route("user/base/information/edit", (f, c) -> {
            JsonObject u = c.requireUser(), other = byMobile(str(f, "mobile"));
            if (other != null && other != u) throw fail(5002, "该手机号已注册");
            for (String k : new String[]{"mobile", "nickname", "name", "avatar"}) if (f.has(k)) u.addProperty(k, str(f, k));
            if (f.has("sex")) u.addProperty("sex", num(f, "sex", 0));
            return "修改成功";
        });
        StandInServer.Handler rooms = (f, c) -> s.roomsOf(c.requireUser());
        s.route("list", rooms);
        s.route("user/room/list", rooms);
        s.route("pictrue/getToken", (f, c) -> {
            JsonObject o = new JsonObject();
            o.addProperty("QNToken", s.uploadToken());
            return o;
        });
    }

    private JsonObject byMobile(String mobile) {
        return s.find("users", "mobile", mobile);
    }

    private static String type(JsonObject f, String def) {
        return f.has("type") ? str(f, "type") : def;
    }

    private JsonObject checkPassword(JsonObject f) {
        JsonObject u = byMobile(str(f, "loginName"));
        if (u == null) u = s.find("users", "username", str(f, "loginName"));
        if (u == null) throw fail(5006, "该手机号未注册");
        if (!String.valueOf(str(f, "password")).equals(str(u, "password"))) throw fail(5001, "密码错误");
        return u;
    }

    private JsonObject create(JsonObject f) {
        String mobile = str(f, "mobile");
        if (byMobile(mobile) != null) throw fail(5002, "该手机号已注册");
        s.checkSms(mobile, "1", str(f, "smsCode"), true);
        JsonObject u = new JsonObject();
        u.addProperty("userId", s.nextId());
        u.addProperty("username", mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("password", str(f, "password"));
        u.addProperty("name", "");
        u.addProperty("nickname", "");
        u.addProperty("sex", 0);
        u.addProperty("avatar", "");
        u.addProperty("source", str(f, "source"));
        u.addProperty("startTime", s.nowText());
        s.list("users").add(u);
        return u;
    }

    private JsonArray thirds(JsonObject u) {
        if (!(u.get("thirds") instanceof JsonArray)) u.add("thirds", new JsonArray());
        return u.getAsJsonArray("thirds");
    }

    private void bindThird(JsonObject u, JsonObject f) {
        JsonObject t = new JsonObject();
        t.addProperty("id", s.nextId());
        t.addProperty("userId", num(u, "userId", 0));
        t.addProperty("channel", num(f, "channel", 0));
        t.addProperty("openId", str(f, "openId"));
        t.addProperty("iconUrl", f.has("iconUrl") ? str(f, "iconUrl") : "");
        t.addProperty("gender", num(f, "gender", 0));
        t.addProperty("createdDate", s.now());
        thirds(u).add(t);
    }

    /** LoginBean / RegisterBean / LoginBindBean / ThridLoginBean shape: a new token and the user with rooms. */
    private JsonObject login(JsonObject u) {
        u.addProperty("lastLogin", s.nowText());
        JsonObject a = new JsonObject(), push = new JsonObject();
        a.addProperty("token", s.newToken(u));
        a.addProperty("rendanixToken", s.hex(16));
        a.addProperty("rendanixMemberId", str(u, "userId"));
        a.add("userInfo", info(u));
        push.addProperty("alias", "user" + str(u, "userId"));
        push.addProperty("tags", "");
        a.add("pushInfo", push);
        a.add("agencyList", new JsonArray());
        return a;
    }

    /** UserInfoBean shape (avatar as a URL, roomList added). */
    private JsonObject info(JsonObject u) {
        JsonObject i = new JsonObject();
        for (String k : new String[]{"userId", "username", "name", "nickname", "mobile", "sex", "source", "lastLogin", "startTime"})
            if (u.has(k)) i.add(k, u.get(k));
        i.addProperty("avatar", s.fileUrls(str(u, "avatar")));
        i.addProperty("status", "1");
        i.add("userThird", new JsonObject());
        i.add("roomList", s.roomsOf(u));
        return i;
    }
}
