// Stand-in server (see StandInServer): messages and their read state, favourite shops (list, batch cancel),
// house verification for owners (SMS, certificate) and tenants.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

public class MessageArea implements Area {
    private static final String[] TYPES = {"MESSAGE_NOTICE", "UMP_ACTIVITY"};
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.route("getUnReadMsgCount.do", (f, c) -> {
            JsonArray counts = new JsonArray();
            for (String type : TYPES) {
                JsonArray mine = messages(f, type);
                JsonObject o = new JsonObject(), last = mine.size() > 0 ? mine.get(0).getAsJsonObject() : new JsonObject();
                int unread = 0;
                for (JsonElement e : mine) if (num(e.getAsJsonObject(), "readState", 0) == 0) unread++;
                o.addProperty("typeId", type);
                o.addProperty("count", unread);
                o.addProperty("messageId", last.has("messageId") ? str(last, "messageId") : "");
                o.addProperty("title", last.has("title") ? str(last, "title") : "");
                o.addProperty("content", last.has("showContent") ? str(last, "showContent") : "");
                o.addProperty("sendTime", last.has("sendTimeStr") ? str(last, "sendTimeStr") : "");
                o.addProperty("sendDate", last.has("sendTime") ? last.get("sendTime").getAsLong() : 0);
                counts.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("unReadCount", counts);
            return r;
        });
        s.route("getMessageList.do", (f, c) -> {
            JsonArray all = new JsonArray();
            if (f.get("messageTypes") instanceof JsonArray)
                for (JsonElement t : f.getAsJsonArray("messageTypes")) all.addAll(messages(f, t.getAsString()));
            JsonArray out = new JsonArray();
            for (JsonElement e : all) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                if ("UMP_ACTIVITY".equals(str(m, "messageType"))) m.addProperty("hideContent", s.fileUrls(str(m, "hideContent")));
                out.add(m);
            }
            return StandInServer.page(out, num(f, "pageNum", 1), num(f, "pageSize", 15));
        });
        s.route("updateInboxStateByMessageType", (f, c) -> {
            for (JsonElement e : messages(f, str(f, "typeId"))) e.getAsJsonObject().addProperty("readState", 1);
            return "操作成功";
        });
        s.route("list", "pageNum,pageSize,type", (f, c) -> {
            JsonObject u = c.requireUser();
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.list("favorites")) {
                JsonObject fav = e.getAsJsonObject();
                if (str(fav, "userId").equals(str(u, "userId")) && num(fav, "type", 0) == num(f, "type", 1)) mine.add(withShop(fav));
            }
            if (mine.size() == 0) throw fail(700, "暂无收藏");
            return StandInServer.page(mine, num(f, "pageNum", 1), num(f, "pageSize", 15)).get("list");
        });
        s.route("cancel", "favoriteIds", (f, c) -> {
            JsonObject u = c.requireUser();
            List<String> ids = Arrays.asList(String.valueOf(str(f, "favoriteIds")).split(","));
            JsonArray favs = s.list("favorites");
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject fav = favs.get(i).getAsJsonObject();
                if (ids.contains(str(fav, "id")) && str(fav, "userId").equals(str(u, "userId"))) favs.remove(i);
            }
            return "取消收藏成功";
        });
        s.route("sendSms", (f, c) -> {
            s.sendSms(str(f, "mobile"), str(f, "type"));
            return "发送成功";
        });
        s.route("verify", "mobile,smsCode,type", (f, c) -> {
            s.checkSms(str(f, "mobile"), str(f, "type"), str(f, "smsCode"), false);
            return "验证成功";
        });
        s.route("verify", "certificateNumber,certificateType,mobile,smsCode", (f, c) -> {
            JsonObject u = c.requireUser();
            s.checkSms(str(f, "mobile"), "3", str(f, "smsCode"), true);
            int n = 0;
            for (JsonElement e : s.list("houseOwners")) {
                JsonObject o = e.getAsJsonObject();
                if (same(o, f, "certificateType") && same(o, f, "certificateNumber") && same(o, f, "mobile"))
                    for (JsonElement id : o.getAsJsonArray("roomIds")) {
                        s.find("rooms", "roomId", id.getAsString()).add("userId", u.get("userId"));
                        n++;
                    }
            }
            if (n == 0) throw fail(5005, "未找到该业主的房屋");
            return n;
        });
        s.route("property/tenantManagemen/tmAuthenticationInfo", (f, c) -> {
            c.requireUser();
            s.checkSms(str(f, "tmPhone"), "3", str(f, "msgCode"), true);
            int n = 0;
            for (JsonElement e : s.list("houseTenants")) {
                JsonObject t = e.getAsJsonObject();
                if (same(t, f, "tmCardType") && same(t, f, "tmCardNo") && same(t, f, "tmPhone")) {
                    JsonObject room = s.find("rooms", "roomId", str(t, "roomId")), vo = new JsonObject();
                    for (String k : new String[]{"tmName", "tmPhone", "tmSex", "avatar"}) vo.addProperty(k, t.has(k) ? str(t, k) : "");
                    if (!(room.get("roomTenantVos") instanceof JsonArray)) room.add("roomTenantVos", new JsonArray());
                    room.getAsJsonArray("roomTenantVos").add(vo);
                    n++;
                }
            }
            return n;
        });
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return String.valueOf(str(a, key)).equals(str(b, key));
    }

    /** The member's messages of one type, newest first. */
    private JsonArray messages(JsonObject f, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (same(m, f, "memberId") && String.valueOf(type).equals(str(m, "messageType"))) out.add(m);
        }
        for (int i = 1; i < out.size(); i++)
            for (int j = i; j > 0 && out.get(j).getAsJsonObject().get("sendTime").getAsLong() > out.get(j - 1).getAsJsonObject().get("sendTime").getAsLong(); j--)
                out.set(j, out.set(j - 1, out.get(j)));
        return out;
    }

    /** A favourite with the shop its collectionId names, and the name of the shop's mall. */
    private JsonObject withShop(JsonObject fav) {
        JsonObject o = fav.deepCopy(), found = s.find("shops", "id", str(fav, "collectionId"));
        JsonObject shop = found != null ? found.deepCopy() : new JsonObject(), mall = s.find("malls", "id", str(shop, "agencyId"));
        shop.addProperty("agencyName", mall != null ? str(mall, "name") : "");
        o.add("businessShop", shop);
        return o;
    }
}
