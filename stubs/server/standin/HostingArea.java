// Stand-in server (see StandInServer): local reference data (update times, dictionaries, communities and malls)
// and the house / parking listings (trusteeship): public and own lists with filters, detail, agent leads, create/edit.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

public class HostingArea implements Area {
    private static final String[] INTS = {"id", "htId", "type", "rent", "price", "agencyId", "htRtId", "htDtId", "htOtId", "rcStatus",
            "isAudit", "auditFlag", "htTssId", "owerId", "roomId", "cityId", "regionId", "banId", "floorId"};
    private static final String[] TEXTS = {"htTitle", "tsDetail", "orderNo", "configureId", "floorName", "roomAddress", "rcNo",
            "longitude", "latitude", "expireTime", "createdBy", "lastUpdatedBy"};
    private static final String[] SAVED = {"type", "agencyId", "regionId", "banId", "floorId", "roomId", "configureId", "htDtId", "htId",
            "htOtId", "htRtId", "acreage", "htTitle", "tsDetail", "rent", "price", "htTssId", "cityId", "rcNo", "longitude", "latitude"};
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        for (JsonElement e : part("parkingRooms")) s.list("rooms").add(e);
        s.route("sys/utils/get/data/last/updatetime", (f, c) -> part("updateTimes"));
        s.route("property/dictionaries/init/get", (f, c) -> part("dictionaries"));
        s.route("property/agency/community/list", (f, c) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : part("agencies")) if (num(e.getAsJsonObject(), "kind", 0) == num(f, "type", 0)) out.add(e);
            return out;
        });
        s.route("property/trusteeship/pageList", (f, c) -> {
            JsonObject u = num(f, "pageType", 1) == 2 ? c.requireUser() : null;
            JsonArray all = part("listings"), out = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject l = all.get(i).getAsJsonObject();
                boolean ok = num(l, "htTssId", 0) == num(f, "htTssId", 0) && (u != null ? num(l, "owerId", 0) == num(u, "userId", -1)
                        : num(l, "isAudit", 0) == 2 && num(l, "auditFlag", 0) == 2 && num(l, "rcStatus", 0) == 2);
                for (String k : new String[]{"cityId", "type", "htId", "htRtId", "areaId"})
                    ok &= !f.has(k) || num(f, k, -1) == num(l, "areaId".equals(k) ? "agencyId" : k, -2);
                String[] range = f.has("priceSection") ? str(f, "priceSection").split("-") : new String[0];
                int amount = num(l, num(l, "type", 1) == 2 ? "price" : "rent", 0);
                if (range.length == 2) ok &= amount >= bound(range, 0) && amount <= bound(range, 1);
                if (ok) out.add(bean(l));
            }
            return StandInServer.page(out, num(f, "pageIndex", 1), num(f, "pageSize", 15));
        });
        s.route("property/trusteeship/findDetail", (f, c) -> bean(listing(str(f, "ptId"))));
        s.route("property/trusteeship/saveTel", (f, c) -> {
            JsonObject lead = new JsonObject(), u = c.user();
            lead.addProperty("ptId", num(listing(str(f, "ptId")), "id", 0));
            lead.addProperty("phone", str(f, "phone"));
            lead.addProperty("userId", u == null ? 0 : num(u, "userId", 0));
            lead.addProperty("time", s.nowText());
            part("leads").add(lead);
            return "保存成功";
        });
        s.route("property/trusteeship/save", (f, c) -> {
            JsonObject u = c.requireUser(), room = null, l;
            for (JsonElement e : s.roomsOf(u)) if (num(e.getAsJsonObject(), "roomId", 0) == num(f, "roomId", -1)) room = e.getAsJsonObject();
            if (room == null) throw fail(5011, "房屋不存在");
            if (f.has("id")) {
                l = listing(str(f, "id"));
                if (num(l, "owerId", 0) != num(u, "userId", -1)) throw fail(5010, "房源不存在");
            } else {
                l = new JsonObject();
                int id = s.nextId();
                l.addProperty("id", id);
                l.addProperty("orderNo", "TS" + id);
                l.addProperty("owerId", num(u, "userId", 0));
                l.addProperty("createdDate", s.now());
                part("listings").add(l);
            }
            for (String k : SAVED) if (f.has(k) && !f.get(k).isJsonNull()) l.add(k, f.get(k));
            l.addProperty("roomAddress", str(room, "redundancyInfo"));
            l.addProperty("floorName", str(room, "flId") + "层");
            l.addProperty("isAudit", 1);
            l.addProperty("auditFlag", 0);
            l.addProperty("rcStatus", 0);
            JsonArray imgs = new JsonArray();
            for (String url : s.fileUrls(str(f, "imgValue")).split(",")) if (!url.isEmpty()) imgs.add(url);
            l.add("imgs", imgs);
            return num(l, "id", 0);
        });
    }

    private JsonArray part(String name) {
        JsonObject section = s.map("hosting");
        if (!(section.get(name) instanceof JsonArray)) section.add(name, new JsonArray());
        return section.getAsJsonArray(name);
    }

    private static int bound(String[] a, int i) {
        try {
            return Integer.parseInt(a[i].trim());
        } catch (RuntimeException e) {
            return i == 0 ? 0 : Integer.MAX_VALUE;
        }
    }

    private JsonObject listing(String id) {
        for (JsonElement e : part("listings")) if (String.valueOf(id).equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        throw fail(5010, "房源不存在");
    }

    /** HouseBean / CarBean / HostingDetailBean shape: every number present, texts as strings, images with the first as mainImg. */
    private JsonObject bean(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String k : INTS) o.addProperty(k, num(l, k, 0));
        for (String k : TEXTS) o.addProperty(k, l.has(k) ? str(l, k) : "");
        o.addProperty("Longitude", str(o, "longitude"));
        o.addProperty("acreage", l.has("acreage") ? l.get("acreage").getAsDouble() : 0);
        o.addProperty("createdDate", l.get("createdDate").getAsLong());
        o.addProperty("lastUpdatedDate", l.get("createdDate").getAsLong());
        JsonArray imgs = new JsonArray();
        if (l.get("imgs") instanceof JsonArray) for (JsonElement e : l.getAsJsonArray("imgs")) {
            JsonObject img = new JsonObject();
            img.addProperty("id", imgs.size() + 1);
            img.addProperty("ptId", num(l, "id", 0));
            img.addProperty("ptImgUrl", e.getAsString());
            imgs.add(img);
        }
        o.add("trusteeshipImgBeans", imgs);
        o.addProperty("mainImg", imgs.size() > 0 ? str(imgs.get(0).getAsJsonObject(), "ptImgUrl") : "");
        return o;
    }
}
