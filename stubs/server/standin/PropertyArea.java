// Stand-in server (see StandInServer): community notices, property fees (bills, pay/prepay orders, history),
// visitor invitations, staff ratings and lost-and-found.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

public class PropertyArea implements Area {
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.route("notice/list", "type", (f, c) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (str(f, "type").equals(str(n, "type")) && (!f.has("agencyId") || str(f, "agencyId").equals(str(n, "agencyId")))) {
                    n = n.deepCopy();
                    for (JsonElement i : n.getAsJsonArray("noticeImgList")) i.getAsJsonObject().addProperty("ptImgUrl", s.fileUrls(str(i.getAsJsonObject(), "ptImgUrl")));
                    out.add(n);
                }
            }
            return StandInServer.page(out, num(f, "pageIndex", 1), num(f, "pageSize", 15));
        });
        s.route("notice/getNoticeDetail", (f, c) -> need(s.find("notices", "id", str(f, "id")), "公告不存在"));
        s.route("property/userpay/list", (f, c) -> payCost(room(c, f)));
        s.route("property/userpay/history", (f, c) -> {
            JsonArray out = new JsonArray();
            String roomId = str(room(c, f), "roomId");
            for (JsonElement e : s.list("payRecords"))
                if (roomId.equals(str(e.getAsJsonObject(), "roomId"))) out.add(e);
            JsonObject p = StandInServer.page(out, num(f, "pageIndex", 1), num(f, "pageSize", 15)), r = new JsonObject();
            r.addProperty("count", out.size());
            r.add("datalist", p.get("list"));
            return r;
        });
        s.route("property/userpay/pay/wechat", (f, c) -> weChat(billOrder(c, f)));
        s.route("property/userpay/pay/alipay", (f, c) -> alipay(billOrder(c, f)));
        s.route("property/userpay/prepay/wechat", (f, c) -> weChat(prepayOrder(c, f)));
        s.route("property/userpay/prepay/alipay", (f, c) -> alipay(prepayOrder(c, f)));
        s.route("invitation/generateInvitationUrl", (f, c) -> {
            JsonObject u = c.requireUser(), r = room(c, f), v = new JsonObject();
            if (str(f, "visitorName") == null || str(f, "visitorName").trim().isEmpty()) throw fail(400, "请输入访客姓名");
            int id = s.nextId();
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            v.addProperty("invitationId", id);
            v.addProperty("invitationStatus", 0);
            v.addProperty("createdBy", str(f, "operUser") == null ? str(u, "username") : str(f, "operUser"));
            v.addProperty("createdDate", s.nowText());
            v.addProperty("delFlag", 0);
            v.addProperty("url", s.address() + "/invitation/pass/" + id + "-" + s.hex(8));
            v.addProperty("userId", num(r, "userId", 0));
            v.addProperty("roomId", num(r, "roomId", 0));
            v.addProperty("effectiveTime", d.format(new Date(s.now())) + "至" + d.format(new Date(s.now() + 86400000L)));
            v.addProperty("gender", num(f, "gender", 1));
            v.addProperty("visitorName", str(f, "visitorName"));
            s.list("invitations").add(v);
            return v;
        });
        s.route("invitation/list", (f, c) -> {
            JsonArray out = new JsonArray(), all = s.list("invitations");
            String roomId = str(room(c, f), "roomId");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject v = all.get(i).getAsJsonObject();
                if (num(v, "delFlag", 0) == 0 && roomId.equals(str(v, "roomId"))) out.add(v);
            }
            return StandInServer.page(out, num(f, "pageIndex", 1), num(f, "pageSize", 15));
        });
        s.route("invitation/cancel", (f, c) -> {
            invitation(c, str(f, "invitationId")).addProperty("invitationStatus", 1);
            return "作废成功";
        });
        s.route("invitation/delete", (f, c) -> {
            invitation(c, str(f, "id")).addProperty("delFlag", 1);
            return "删除成功";
        });
        s.route("property/comment/list", (f, c) -> {
            JsonObject u = c.requireUser();
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("staff")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("isFavourable", rated(u, str(o, "employeeId"), 1) ? 1 : 0);
                o.addProperty("isProposal", rated(u, str(o, "employeeId"), 2) ? 1 : 0);
                all.add(o);
            }
            return StandInServer.page(all, num(f, "pageIndex", 1), num(f, "pageSize", 15)).get("list");
        });
        s.route("property/comment/submit", (f, c) -> {
            JsonObject u = c.requireUser(), staff = need(s.find("staff", "employeeId", str(f, "employeeId")), "员工不存在");
            int type = num(f, "commentType", 0);
            if (type != 1 && type != 2) throw fail(400, "评价类型错误");
            if (rated(u, str(staff, "employeeId"), type)) throw fail(400, "您已评价过了");
            JsonObject m = new JsonObject();
            m.addProperty("employeeId", str(staff, "employeeId"));
            m.addProperty("userId", num(u, "userId", 0));
            m.addProperty("commentType", type);
            m.addProperty("commentDetail", str(f, "commentDetail"));
            m.addProperty("createdDate", s.nowText());
            s.list("staffComments").add(m);
            String counter = type == 1 ? "favourableNo" : "proposalNo";
            staff.addProperty(counter, num(staff, counter, 0) + 1);
            return "评价成功";
        });
        s.route("property/loseitem/list", (f, c) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("lostItems"))
                if (str(f, "status") == null || str(f, "status").isEmpty() || str(f, "status").equals(str(e.getAsJsonObject(), "status"))) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    JsonArray urls = new JsonArray();
                    for (JsonElement k : o.getAsJsonArray("loseItemImages")) urls.add(s.fileUrls(k.getAsString()));
                    o.add("loseItemImages", urls);
                    out.add(o);
                }
            JsonObject r = new JsonObject();
            r.addProperty("count", out.size());
            r.add("datalist", StandInServer.page(out, num(f, "pageIndex", 1), num(f, "pageSize", 15)).get("list"));
            return r;
        });
    }

    private static JsonObject need(JsonObject o, String msg) {
        if (o == null) throw fail(400, msg);
        return o;
    }

    /** The form's room, which must be one of the calling user's rooms. */
    private JsonObject room(StandInServer.Call c, JsonObject f) {
        for (JsonElement e : s.roomsOf(c.requireUser()))
            if (String.valueOf(str(f, "roomId")).equals(str(e.getAsJsonObject(), "roomId"))) return e.getAsJsonObject();
        throw fail(400, "房屋不存在");
    }

    private JsonArray unpaidBills(JsonObject room) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("payBills")) {
            JsonObject b = e.getAsJsonObject();
            if (str(room, "roomId").equals(str(b, "roomId")) && num(b, "paid", 0) == 0) out.add(b);
        }
        return out;
    }

    /** PayCostBean: the unpaid bills grouped by month, their totals and the monthly prepay amount. */
    private JsonObject payCost(JsonObject room) {
        Map<String, JsonObject> months = new LinkedHashMap<>();
        double total = 0;
        for (JsonElement e : unpaidBills(room)) {
            JsonObject b = e.getAsJsonObject(), d = new JsonObject();
            JsonObject item = months.get(str(b, "payMonth"));
            if (item == null) {
                months.put(str(b, "payMonth"), item = new JsonObject());
                item.addProperty("itemName", "物业费");
                item.addProperty("payMonth", str(b, "payMonth"));
                item.addProperty("payMoney", 0.0);
                item.add("details", new JsonArray());
            }
            d.addProperty("detailName", str(b, "detailName"));
            d.addProperty("detailMoney", b.get("detailMoney").getAsDouble());
            d.addProperty("detailBillID", str(b, "detailBillID"));
            item.getAsJsonArray("details").add(d);
            item.addProperty("payMoney", item.get("payMoney").getAsDouble() + b.get("detailMoney").getAsDouble());
            total += b.get("detailMoney").getAsDouble();
        }
        JsonObject r = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonObject i : months.values()) items.add(i);
        r.addProperty("prePayMoney", s.map("prePayMoney").has(str(room, "roomId")) ? s.map("prePayMoney").get(str(room, "roomId")).getAsDouble() : 0);
        r.addProperty("waitPayMonth", months.size());
        r.addProperty("waitPayMoney", total);
        r.add("items", items);
        return r;
    }

    /** An unpaid order for the chosen bills of the room; it stays unpaid until the payment provider confirms it. */
    private JsonObject billOrder(StandInServer.Call c, JsonObject f) {
        JsonObject room = room(c, f);
        JsonArray ids = f.get("payBillIDs") instanceof JsonArray ? f.getAsJsonArray("payBillIDs") : new JsonArray();
        double money = 0;
        for (JsonElement id : ids) {
            JsonObject bill = null;
            for (JsonElement b : unpaidBills(room)) if (id.getAsString().equals(str(b.getAsJsonObject(), "detailBillID"))) bill = b.getAsJsonObject();
            money += need(bill, "账单不存在或已缴").get("detailMoney").getAsDouble();
        }
        if (ids.size() == 0) throw fail(400, "请选择缴费账单");
        return order(room, money, ids, 0);
    }

    private JsonObject prepayOrder(StandInServer.Call c, JsonObject f) {
        JsonObject room = room(c, f), cost = payCost(room);
        int months = num(f, "prePayMonthNum", 0);
        if (months <= 0) throw fail(400, "预缴费月份必须大于0");
        if (cost.get("prePayMoney").getAsDouble() <= 0) throw fail(400, "该房屋暂不支持预缴");
        return order(room, months * cost.get("prePayMoney").getAsDouble(), new JsonArray(), months);
    }

    private JsonObject order(JsonObject room, double money, JsonArray bills, int months) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "PO" + s.nextId());
        o.addProperty("roomId", num(room, "roomId", 0));
        o.addProperty("money", money);
        o.add("payBillIDs", bills);
        o.addProperty("prePayMonthNum", months);
        o.addProperty("status", "unpaid");
        o.addProperty("createdDate", s.nowText());
        s.list("payOrders").add(o);
        return o;
    }

    private JsonObject weChat(JsonObject order) {
        JsonObject r = new JsonObject();
        r.addProperty("appid", "wxstandin");
        r.addProperty("partnerid", "1900000109");
        // A real WeChat Pay prepayid is issued by WeChat's unified-order API, but this stub builds
        // it from the local order number without contacting WeChat.
        r.addProperty("prepayid", "wx" + str(order, "orderNo"));
        r.addProperty("package", "Sign=WXPay");
        r.addProperty("noncestr", s.hex(8));
        r.addProperty("timestamp", String.valueOf(s.now() / 1000));
        // The sign here is random hex and is not computed from the other fields with a merchant
        // key, unlike the signature WeChat Pay expects over these parameters.
        r.addProperty("sign", s.hex(16));
        return r;
    }

    private String alipay(JsonObject order) {
        // The string has no sign or sign_type and puts out_trade_no and total_amount at the top
        // level. Alipay's app-pay order string is signed and carries these order fields inside
        // biz_content.
        return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + str(order, "orderNo")
                + "&total_amount=" + String.format("%.2f", order.get("money").getAsDouble()) + "&subject=物业费";
    }

    /** An invitation of one of the calling user's rooms. */
    private JsonObject invitation(StandInServer.Call c, String id) {
        JsonObject v = need(s.find("invitations", "invitationId", id), "邀请不存在");
        for (JsonElement r : s.roomsOf(c.requireUser()))
            if (str(r.getAsJsonObject(), "roomId").equals(str(v, "roomId"))) return v;
        throw fail(400, "无权操作该邀请");
    }

    private boolean rated(JsonObject user, String employeeId, int type) {
        for (JsonElement e : s.list("staffComments")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "employeeId").equals(employeeId) && str(m, "userId").equals(str(user, "userId")) && num(m, "commentType", 0) == type)
                return true;
        }
        return false;
    }
}
