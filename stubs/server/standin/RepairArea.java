// Stand-in server (see StandInServer): repairs — service desks, repair types, personal repairs (book, list,
// detail, cancel, agree the cost, pay, confirm, review), public-area repairs, consultations and complaints.
// Seed data: the "repairs" section of seed.json. Status moves the property office would make are seeded.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

public class RepairArea implements Area {
    private static final String[][] STATUS = {{"101", "已提交"}, {"103", "待确认费用"}, {"104", "待支付"}, {"105", "已支付"},
            {"106", "维修完成"}, {"107", "已评价"}, {"108", "已取消"}, {"110", "待评价"}};
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.route("property/repairs/lAgency", (f, c) -> part("agencies"));
        s.route("property/repairs/getRepairType", (f, c) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : part("types")) if (str(f, "agencyId").equals(str(e.getAsJsonObject(), "agencyId"))) out.add(e);
            return out;
        });
        s.route("property/repairs/getRepairTypeById", (f, c) -> need(find("types", "typeId", str(f, "typeId")), "类型不存在"));
        s.route("property/repairs/iRepairs", (f, c) -> book(c.requireUser(), f));
        s.route("property/repairs/lUserRepairs", (f, c) -> {
            JsonArray mine = new JsonArray(), out = new JsonArray();
            for (JsonElement e : part("personal")) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "appUserId").equals(str(c.requireUser(), "userId")) && (empty(f, "repairStatus") || str(f, "repairStatus").equals(str(r, "repairStatus"))))
                    mine.add(r);
            }
            for (JsonElement e : StandInServer.page(newestFirst(mine), num(f, "pageNum", 1), num(f, "pageSize", 15)).getAsJsonArray("list")) {
                JsonObject r = e.getAsJsonObject(), o = new JsonObject();
                for (String k : new String[]{"id", "repairCode", "description", "address", "repairStatus"}) o.add(k, r.get(k));
                out.add(o);
            }
            return out;
        });
        s.route("property/repairs/getRepairsDetailByCode", (f, c) -> detail(repair(c, f)));
        s.route("property/repairs/cancelRepair", (f, c) -> {
            JsonObject r = repair(c, f);
            move(r, "108", "取消原因" + str(f, "cancelReasonId") + " " + str(f, "repairDesc"), "101", "102", "103", "104");
            return "取消成功";
        });
        s.route("property/repairs/agreeCost", (f, c) -> move(repair(c, f), "104", "已同意维修费用", "103"));
        s.route("property/repairs/conformEndRepair", (f, c) -> move(repair(c, f), "110", "已确认维修完成", "106"));
        s.route("property/repairs/getRepairReview", (f, c) -> repair(c, f).getAsJsonArray("repairReviews"));
        s.route("property/repairs/iRepairReview", (f, c) -> {
            JsonObject r = repair(c, f), v = new JsonObject();
            if (num(f, "score", 0) < 1) throw fail(400, "请选择星级");
            v.addProperty("id", s.nextId());
            v.addProperty("repairCode", str(r, "repairCode"));
            v.addProperty("choiceIds", str(f, "choiceIds"));
            v.addProperty("description", str(f, "description"));
            v.addProperty("score", String.valueOf(num(f, "score", 0)));
            v.addProperty("createdBy", str(c.requireUser(), "username"));
            v.addProperty("createdDate", s.nowText());
            move(r, "107", str(f, "description"), "110").getAsJsonArray("repairReviews").add(v);
            return "评价成功";
        });
        s.route("property/pay/wechat/repairPay", (f, c) -> {
            JsonObject r = payable(c, f), o = new JsonObject();
            // As in PropertyArea, the prepayid is made from the repair code rather than issued by
            // WeChat, and the sign is random hex rather than a signature over the parameters.
            for (String[] kv : new String[][]{{"appid", "wxstandin"}, {"partnerid", "1900000109"}, {"prepayid", "wx" + str(r, "repairCode")},
                    {"package", "Sign=WXPay"}, {"noncestr", s.hex(8)}, {"timestamp", String.valueOf(s.now() / 1000)}, {"sign", s.hex(16)}})
                o.addProperty(kv[0], kv[1]);
            return o;
        });
        s.route("property/pay/alipay/repairPay", (f, c) -> {
            JsonObject r = payable(c, f);
            // The string has no signature, and total_amount is the stored serviceCost text as it
            // is. A real Alipay app-pay string is signed and nests the order fields in
            // biz_content.
            return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + str(r, "repairCode") + "&total_amount=" + str(r, "serviceCost") + "&subject=维修费";
        });
        s.route("property/pay/getRepairPayStatus", (f, c) -> {
            JsonObject r = need(find("personal", "id", str(f, "repairId")), "维修单不存在"), o = new JsonObject();
            boolean paid = "105,106,110,107".contains(str(r, "repairStatus"));
            o.addProperty("code", paid ? 0 : 1);
            o.addProperty("desc", paid ? "已支付" : "未支付");
            return o;
        });
        s.route("property/public/repairs/submit", (f, c) -> {
            JsonObject u = c.requireUser(), r = new JsonObject(), step = new JsonObject(), out = new JsonObject();
            int id = s.nextId();
            r.addProperty("publicRepairsId", id);
            r.addProperty("publicRepairsCode", "P" + id);
            r.addProperty("repairsAppUserId", num(u, "userId", 0));
            r.addProperty("agencyId", num(f, "agencyId", 0));
            r.addProperty("address", str(f, "address"));
            r.addProperty("content", str(f, "content"));
            r.addProperty("status", 0);
            JsonArray files = new JsonArray();
            if (f.get("attachments") instanceof JsonArray) for (JsonElement e : f.getAsJsonArray("attachments")) {
                JsonObject a = new JsonObject();
                a.addProperty("attachmentId", s.nextId());
                a.addProperty("type", num(e.getAsJsonObject(), "type", 1));
                a.addProperty("url", s.fileUrls(str(e.getAsJsonObject(), "url")));
                files.add(a);
            }
            r.add("attachments", files);
            step.addProperty("stepId", s.nextId());
            step.addProperty("stepOrder", 1);
            step.addProperty("stepCode", 0);
            step.addProperty("stepTitile", "已提交");
            step.addProperty("stepDesc", str(f, "content"));
            step.addProperty("stepTime", s.now());
            JsonArray steps = new JsonArray();
            steps.add(step);
            r.add("steps", steps);
            r.add("msgs", new JsonArray());
            part("public").add(r);
            out.add("publicRepairsCode", r.get("publicRepairsCode"));
            out.add("publicRepairsId", r.get("publicRepairsId"));
            return out;
        });
        s.route("property/public/repairs/list", (f, c) -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : part("public"))
                if (str(e.getAsJsonObject(), "repairsAppUserId").equals(str(c.requireUser(), "userId"))) mine.add(e);
            JsonObject o = new JsonObject();
            o.addProperty("count", mine.size());
            o.add("datalist", StandInServer.page(newestFirst(mine), num(f, "pageIndex", 1), num(f, "pageSize", 15)).get("list"));
            return o;
        });
        s.route("property/public/repairs/getDetailById", (f, c) -> need(find("public", "publicRepairsId", str(f, "publicRepairsId")), "报修不存在"));
        s.route("property/consult/sysnConsultTypeList.do", (f, c) -> part("consultTypes"));
        s.route("property/complant/sysnComplantTypeList.do", (f, c) -> part("complaintTypes"));
        s.route("property/consult/create.do", (f, c) -> create(c, f, "consult", "consult", "consultImgsUrl", "consultImgs"));
        s.route("property/complant/create.do", (f, c) -> create(c, f, "complaint", "complant", "complantImgUrl", "complantImgs"));
        s.route("", (f, c) -> list(f, "complaint", "complant"));
        s.route("custConsultList.do", (f, c) -> list(f, "consult", "consult"));
        s.route("detail.do", "complantId", (f, c) -> need(find("complaint", "id", str(f, "complantId")), "投诉不存在"));
        s.route("detail.do", "consultId", (f, c) -> need(find("consult", "id", str(f, "consultId")), "咨询不存在"));
        s.route("uploadMsg.do", "complantId", (f, c) -> reply(f, "complaint", "complant"));
        s.route("uploadMsg.do", "consultId", (f, c) -> reply(f, "consult", "consult"));
    }

    /** The office has been paid for the repair (Alipay/WeChat notify the server, not the app): only a test calls this. */
    public static void pay(StandInServer server, String repairCode) {
        synchronized (server) {
            RepairArea a = new RepairArea();
            a.s = server;
            a.move(need(a.find("personal", "repairCode", repairCode), "维修单不存在"), "105", "已支付维修费用", "104");
        }
    }

    private JsonArray part(String name) {
        JsonObject section = s.map("repairs");
        if (!(section.get(name) instanceof JsonArray)) section.add(name, new JsonArray());
        return section.getAsJsonArray(name);
    }

    private JsonObject find(String part, String field, String value) {
        for (JsonElement e : part(part)) if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject need(JsonObject o, String msg) {
        if (o == null) throw fail(404, msg);
        return o;
    }

    private static boolean empty(JsonObject f, String key) {
        return str(f, key) == null || str(f, key).isEmpty();
    }

    private static JsonArray newestFirst(JsonArray all) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) out.add(all.get(i));
        return out;
    }

    /** One of the calling user's personal repairs, by repairCode. */
    private JsonObject repair(StandInServer.Call c, JsonObject f) {
        JsonObject r = need(find("personal", "repairCode", str(f, "repairCode")), "维修单不存在");
        if (!str(r, "appUserId").equals(str(c.requireUser(), "userId"))) throw fail(400, "无权操作该维修单");
        return r;
    }

    private JsonObject payable(StandInServer.Call c, JsonObject f) {
        JsonObject r = need(find("personal", "id", str(f, "repairId")), "维修单不存在");
        if (!str(r, "appUserId").equals(str(c.requireUser(), "userId"))) throw fail(400, "无权操作该维修单");
        return r;
    }

    /** Moves a repair from one of the given states to the next and adds it to the timeline (newest first). */
    private JsonObject move(JsonObject r, String to, String note, String... from) {
        if (!java.util.Arrays.asList(from).contains(str(r, "repairStatus"))) throw fail(400, "当前状态不能进行该操作");
        r.addProperty("repairStatus", to);
        JsonObject st = new JsonObject();
        st.addProperty("id", s.nextId());
        st.addProperty("repairCode", str(r, "repairCode"));
        st.addProperty("repairsStatus", to);
        for (String[] kv : STATUS) if (kv[0].equals(to)) st.addProperty("statusDesc", kv[1]);
        st.addProperty("bz", note);
        st.addProperty("createdDate", s.nowText());
        st.addProperty("createdBy", str(r, "createdBy"));
        st.addProperty("showType", "3");
        JsonArray list = new JsonArray();
        list.add(st);
        list.addAll(r.getAsJsonArray("repairStatuses"));
        r.add("repairStatuses", list);
        return r;
    }

    private String book(JsonObject u, JsonObject f) {
        JsonObject room = null;
        for (JsonElement e : s.roomsOf(u)) if (str(e.getAsJsonObject(), "roomId").equals(str(f, "roomId"))) room = e.getAsJsonObject();
        if (room == null) throw fail(400, "请选择服务地址");
        JsonObject r = new JsonObject();
        int id = s.nextId();
        r.addProperty("id", id);
        r.addProperty("repairCode", "R" + id);
        r.addProperty("appUserId", num(u, "userId", 0));
        r.addProperty("agencyId", num(room, "agId", 0));
        r.addProperty("roomId", num(room, "roomId", 0));
        r.addProperty("address", str(room, "redundancyInfo"));
        for (String k : new String[]{"description", "phone", "bookDate"}) r.addProperty(k, str(f, k));
        r.addProperty("serviceCost", "0");
        r.addProperty("createdBy", str(u, "username"));
        r.addProperty("createdDate", s.nowText());
        JsonArray files = new JsonArray(), types = new JsonArray();
        String[] keys = empty(f, "attr") ? new String[0] : str(f, "attr").split(","), kinds = empty(f, "attrType") ? new String[0] : str(f, "attrType").split(",");
        for (int i = 0; i < keys.length; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("status", i < kinds.length ? kinds[i] : "1");
            a.addProperty("attachmentUrl", s.fileUrls(keys[i]));
            files.add(a);
        }
        JsonObject type = find("types", "typeId", str(f, "repairTypes"));
        if (type != null) types.add(type);
        r.add("repairAttachments", files);
        r.add("repairTypes", types);
        r.add("repairStatuses", new JsonArray());
        r.add("repairReviews", new JsonArray());
        r.addProperty("repairStatus", "0");
        move(r, "101", str(f, "description"), "0");
        part("personal").add(r);
        return str(r, "repairCode");
    }

    /** RepairDetailBean shape: numbers where it has ints, strings elsewhere. */
    private JsonObject detail(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.addProperty("source", "android");
        o.addProperty("helpStatus", "0");
        o.add("repairUsers", new JsonArray());
        return o;
    }

    private JsonObject create(StandInServer.Call c, JsonObject f, String part, String p, String imgField, String imgKey) {
        c.requireUser();
        JsonObject o = new JsonObject(), out = new JsonObject();
        int id = s.nextId();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("agencyId", String.valueOf(num(f, "agencyId", 0)));
        o.addProperty("userName", str(f, "createUser"));
        o.addProperty("phone", str(f, "phone"));
        o.addProperty(p + "Type", str(f, p + "Type"));
        o.addProperty(p + "Content", str(f, p + "Content"));
        o.addProperty(p + "Status", "0");
        o.addProperty(imgField, s.fileUrls(str(f, imgKey)));
        o.addProperty(p + "VoiceUrl", s.fileUrls(str(f, "complantVioce")));
        o.addProperty("createdDate", s.nowText());
        o.addProperty("createdBy", str(f, "createUser"));
        o.add(p + "MsgList", new JsonArray());
        part(part).add(o);
        out.addProperty("id", id);
        return out;
    }

    private JsonObject list(JsonObject f, String part, String p) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : part(part)) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(str(f, "operUser")).equals(str(o, "createdBy")) && (empty(f, p + "Status") || str(f, p + "Status").equals(str(o, p + "Status"))))
                mine.add(o);
        }
        return StandInServer.page(newestFirst(mine), num(f, "pageIndex", 1), num(f, "pageSize", 15));
    }

    private String reply(JsonObject f, String part, String p) {
        JsonObject o = need(find(part, "id", str(f, p + "Id")), "记录不存在"), m = new JsonObject();
        if (empty(f, "msgContent")) throw fail(400, "请输入回复内容");
        m.addProperty("id", String.valueOf(s.nextId()));
        m.addProperty(p + "Id", str(o, "id"));
        for (String k : new String[]{"msgContent", "msgType"}) m.addProperty(k, str(f, k));
        m.addProperty("createdRole", str(f, "operUserRole"));
        m.addProperty("createdDate", str(f, "operTime"));
        m.addProperty("createdBy", str(f, "operUser"));
        m.addProperty("userName", str(f, "operUser"));
        o.getAsJsonArray(p + "MsgList").add(m);
        return "回复成功";
    }
}
