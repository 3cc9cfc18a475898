// Stand-in server (see StandInServer): home and mall calls — advertisements, nearby malls, shops, goods,
// search, shop types, floors, activities, likes, page views, shop favourites (add/cancel/count) and shop feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.page;
import static standin.StandInServer.str;

public class HomeArea implements Area {
    private StandInServer s;

    @Override
    public void register(StandInServer server) {
        s = server;
        s.route("property/advertisement/advDetail", "onSale", (f, c) -> ads(-1, 100));
        s.route("property/advertisement/advDetail", "quantity", (f, c) -> ads(1, num(f, "quantity", 3)));
        s.route("property/shop/getTheNearbyMarkey.do", (f, c) -> nearby(f));
        StandInServer.Handler shopList = (f, c) -> page(shopsOf(f, false), num(f, "pageNum", 1), num(f, "pageSize", 15));
        s.route("property/shop/getShopListWithGoods.do", shopList);
        s.route("getShopListWithGoods.do", shopList);
        StandInServer.Handler choice = (f, c) -> page(shopsOf(f, true), num(f, "pageNum", 1), num(f, "pageSize", 10));
        s.route("property/shop/getTheChoiceShop", choice);
        s.route("getTheChoiceShop", choice);
        s.route("property/shop/getTheChoiceBrand", (f, c) -> {
            JsonObject o = new JsonObject();
            o.addProperty("headImg", "https://img.example/brand/head.jpg");
            JsonArray brands = new JsonArray();
            for (JsonElement e : shopsOf(f, false)) if (e.getAsJsonObject().get("brand") != null) brands.add(e);
            o.add("list", brands);
            return o;
        });
        StandInServer.Handler newGoods = (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonObject g : goods()) {
                if (String.valueOf(str(f, "newType")).equals(str(g, "newType")) && (!f.has("agencyId") || num(f, "agencyId", 0) == num(shop(g), "agencyId", -1))) l.add(goodsRow(g, false));
            }
            return page(l, num(f, "pageNum", 1), num(f, "pageSize", 10));
        };
        s.route("property/newgoods/getGoodsListByTabKey.do", newGoods);
        s.route("getGoodsListByTabKey.do", newGoods);
        s.route("getShopDetail.do", (f, c) -> shopRow(shopById(num(f, "shopId", 0)), false));
        s.route("addPageViews.do", (f, c) -> {
            JsonObject shop = shopById(num(f, "shopId", 0));
            shop.addProperty("pageViews", num(shop, "pageViews", 0) + 1);
            return "";
        });
        s.route("goodsList", (f, c) -> {
            JsonArray l = new JsonArray();
            int user = num(f, "userId", 0);
            for (JsonObject g : goods()) {
                if (num(g, "shopId", 0) != num(f, "shopId", -1)) continue;
                JsonObject r = goodsRow(g, true);
                JsonArray agree = agrees(g);
                r.addProperty("agreeCount", agree.size());
                r.addProperty("isAgree", agree.contains(new JsonPrimitive(user)));
                l.add(r);
            }
            return page(l, num(f, "pageIndex", 1), num(f, "pageSize", 10));
        });
        s.route("agree", "goodsId", (f, c) -> {
            JsonObject g = s.find("goods", "id", String.valueOf(num(f, "goodsId", 0)));
            if (g == null) throw fail(400, "商品不存在");
            JsonArray agree = agrees(g);
            JsonElement user = new JsonPrimitive(num(f, "userId", 0));
            if (!agree.remove(user)) agree.add(user);
            JsonObject o = new JsonObject();
            o.addProperty("goodsId", num(g, "id", 0));
            o.addProperty("agreeCount", agree.size());
            return o;
        });
        s.route("list", "storeId", (f, c) -> activities("storeId", num(f, "storeId", 0), f));
        s.route("list", "agencyId,pageIndex", (f, c) -> activities("agencyId", num(f, "agencyId", 0), f));
        s.route("list", "agencyId", (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : s.list("floors")) if (num(e.getAsJsonObject(), "agencyId", 0) == num(f, "agencyId", -1)) l.add(e);
            return l;
        });
        s.route("detail.do", "activityId", (f, c) -> {
            JsonObject a = s.find("activities", "id", String.valueOf(num(f, "activityId", 0)));
            if (a == null) throw fail(400, "活动不存在");
            return activityRow(a);
        });
        s.route("getAllShopType.do", (f, c) -> {
            JsonObject o = new JsonObject();
            o.add("shopTypes", s.list("shopTypes"));
            return o;
        });
        s.route("findShopsByKeyWord.do", (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : s.list("shops")) {
                JsonObject shop = e.getAsJsonObject();
                if (!matches(f, shop, "name", "sellingPoint", "description")) continue;
                JsonObject r = shopRow(shop, false);
                r.addProperty("id", str(shop, "id")); // the search answers shop ids as text, as the app reads them
                l.add(r);
            }
            return search(l, f);
        });
        s.route("findGoodsByKeyWord.do", (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonObject g : goods()) {
                if (matches(f, g, "id", "name", "keyWord", "sellingPoint")) {
                    JsonObject r = goodsRow(g, true);
                    r.addProperty("price", num(g, "price", 0));
                    r.addProperty("promotionPrice", g.has("promotionPrice") ? g.get("promotionPrice").getAsDouble() : 0);
                    l.add(r);
                }
            }
            return search(l, f);
        });
        s.route("add", "collectionId", (f, c) -> {
            JsonObject u = c.requireUser();
            if (favorite(u, f) != null) throw fail(400, "已收藏");
            JsonObject fav = new JsonObject();
            fav.addProperty("id", s.nextId());
            fav.addProperty("userId", num(u, "userId", 0));
            fav.addProperty("collectionId", num(f, "collectionId", 0));
            fav.addProperty("type", num(f, "type", 1));
            fav.addProperty("createdDate", s.now());
            s.list("favorites").add(fav);
            return "收藏成功";
        });
        s.route("cancel", "collectionId", (f, c) -> {
            JsonObject fav = favorite(c.requireUser(), f);
            if (fav == null) throw fail(400, "未收藏");
            s.list("favorites").remove(fav);
            return "取消成功";
        });
        s.route("count", "collectionId", (f, c) -> favorite(c.requireUser(), f) == null ? 0 : 1);
        s.route("property/dictionaries/", (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : s.list("feedbackTypes")) if (String.valueOf(str(f, "pbm")).equals(str(e.getAsJsonObject(), "pbm"))) l.add(e);
            return l;
        });
        s.route("property/dictionaries/getByParentId", (f, c) -> {
            JsonArray l = new JsonArray();
            for (JsonElement e : s.list("feedbackTypes")) if (num(e.getAsJsonObject(), "parentId", 0) == num(f, "parentId", -1)) l.add(e);
            return l;
        });
        s.route("create", "shopId", (f, c) -> {
            JsonObject u = c.requireUser();
            JsonObject fb = f.deepCopy();
            fb.addProperty("feedbackId", s.nextId());
            fb.addProperty("userId", num(u, "userId", 0));
            fb.addProperty("createdDate", s.nowText());
            s.list("shopFeedbacks").add(fb);
            JsonObject o = new JsonObject();
            o.addProperty("feedbackId", num(fb, "feedbackId", 0));
            return o;
        });
    }

    private JsonArray ads(int type, int quantity) {
        JsonArray l = new JsonArray();
        for (JsonElement e : s.list("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "onSale", 0) == 1 && (type < 0 || num(a, "type", 0) == type) && l.size() < quantity) l.add(a);
        }
        return l;
    }

    private JsonObject nearby(JsonObject f) {
        double lat = f.has("lat") ? f.get("lat").getAsDouble() : 0, lon = f.has("lon") ? f.get("lon").getAsDouble() : 0;
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : s.list("malls")) {
            JsonObject m = e.getAsJsonObject();
            double d = Math.hypot(m.get("latitude").getAsDouble() - lat, m.get("longitude").getAsDouble() - lon);
            if (d < bestD) {
                bestD = d;
                best = m;
            }
        }
        JsonArray markets = new JsonArray();
        if (best != null) {
            JsonObject m = best.deepCopy();
            m.addProperty("distance", String.valueOf((int) (bestD * 111000)));
            markets.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("markets", markets);
        return o;
    }

    /** The shops of the agencyIds (all when absent), filtered by floorId and shopTypeId, choice shops only if asked. */
    private JsonArray shopsOf(JsonObject f, boolean choice) {
        String mall = f.has("agencyIds") && f.getAsJsonArray("agencyIds").size() > 0 ? String.valueOf(f.getAsJsonArray("agencyIds").get(0).getAsInt()) : null;
        JsonArray l = new JsonArray();
        for (JsonElement e : s.list("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if ((mall == null || mall.equals(String.valueOf(num(shop, "agencyId", 0))))
                    && (!f.has("floorId") || num(f, "floorId", 0) == num(shop, "floorId", -1))
                    && (!f.has("shopTypeId") || num(f, "shopTypeId", 0) == num(shop, "shopTypeId", -1))
                    && (!choice || shop.has("choice"))) l.add(shopRow(shop, true));
        }
        return l;
    }

    private JsonObject shopRow(JsonObject shop, boolean withGoods) {
        JsonObject r = shop.deepCopy();
        JsonObject mall = s.find("malls", "id", String.valueOf(num(shop, "agencyId", 0)));
        r.addProperty("agencyName", mall == null ? "" : str(mall, "name"));
        r.addProperty("shopTypeIds", String.valueOf(num(shop, "shopTypeId", 0)));
        r.addProperty("collectNum", count("favorites", "collectionId", num(shop, "id", 0)));
        JsonArray imgs = new JsonArray();
        imgs.add(str(shop, "imgUrl"));
        r.add("imgUrlArr", imgs);
        if (withGoods) {
            JsonArray l = new JsonArray();
            for (JsonObject g : goods()) if (num(g, "shopId", 0) == num(shop, "id", -1)) l.add(goodsRow(g, true));
            r.add("goods", l);
        }
        return r;
    }

    /** A goods record shaped for the beans: ids and prices as text where textual, numbers otherwise. */
    private JsonObject goodsRow(JsonObject g, boolean textual) {
        JsonObject r = g.deepCopy();
        r.remove("agree");
        r.addProperty("shopName", str(shop(g), "name"));
        r.addProperty("agencyId", num(shop(g), "agencyId", 0));
        JsonArray imgs = new JsonArray();
        imgs.add(str(g, "imgUrl"));
        r.add("imgUrlArr", imgs);
        if (textual) {
            r.addProperty("id", str(g, "id"));
            r.addProperty("price", str(g, "price"));
            r.remove("promotionPrice");
            if (g.has("promotionPrice")) r.addProperty("activityPrice", str(g, "promotionPrice"));
        } else if (g.has("promotionPrice")) {
            r.add("newPromotionPrice", g.get("promotionPrice"));
        }
        return r;
    }

    private JsonObject activities(String field, int id, JsonObject f) {
        JsonArray l = new JsonArray();
        for (JsonElement e : s.list("activities")) {
            JsonObject a = e.getAsJsonObject();
            int store = num(a, "storeId", 0);
            if ("storeId".equals(field) ? store == id : num(shopById(store), "agencyId", 0) == id) l.add(activityRow(a));
        }
        return page(l, num(f, "pageIndex", 1), num(f, "pageSize", 10));
    }

    private JsonObject activityRow(JsonObject a) {
        JsonObject r = a.deepCopy();
        JsonObject shop = shopById(num(a, "storeId", 0));
        JsonObject mall = s.find("malls", "id", String.valueOf(num(shop, "agencyId", 0)));
        r.addProperty("storeId", str(a, "storeId"));
        r.addProperty("shopId", num(a, "storeId", 0));
        r.addProperty("storeName", str(shop, "name"));
        r.addProperty("shopName", mall == null ? "" : str(mall, "name"));
        return r;
    }

    private JsonObject search(JsonArray all, JsonObject f) {
        JsonObject p = page(all, num(f, "pageNo", 1), num(f, "pageSize", 10));
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", num(p, "pageNum", 1));
        o.addProperty("pageSize", num(p, "pageSize", 10));
        o.addProperty("totalCount", all.size());
        o.addProperty("qTime", 1);
        o.add("facets", new JsonObject());
        o.add("result", p.get("list"));
        return o;
    }

    private static boolean matches(JsonObject f, JsonObject rec, String... fields) {
        String word = String.valueOf(str(f, "keyWord")).trim();
        for (String field : fields) {
            String v = str(rec, field);
            if (!word.isEmpty() && v != null && ("id".equals(field) ? v.equals(word) : v.contains(word))) return true;
        }
        return false;
    }

    private JsonObject[] goods() {
        JsonArray l = s.list("goods");
        JsonObject[] a = new JsonObject[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i).getAsJsonObject();
        return a;
    }

    private JsonObject shop(JsonObject goods) {
        return shopById(num(goods, "shopId", 0));
    }

    private JsonObject shopById(int id) {
        JsonObject shop = s.find("shops", "id", String.valueOf(id));
        if (shop == null) throw fail(400, "店铺不存在");
        return shop;
    }

    private static JsonArray agrees(JsonObject g) {
        if (!g.has("agree")) g.add("agree", new JsonArray());
        return g.getAsJsonArray("agree");
    }

    private JsonObject favorite(JsonObject user, JsonObject f) {
        for (JsonElement e : s.list("favorites")) {
            JsonObject fav = e.getAsJsonObject();
            if (num(fav, "userId", 0) == num(user, "userId", -1) && num(fav, "collectionId", 0) == num(f, "collectionId", -1)
                    && num(fav, "type", 1) == num(f, "type", 1)) return fav;
        }
        return null;
    }

    private int count(String section, String field, int value) {
        int n = 0;
        for (JsonElement e : s.list(section)) if (num(e.getAsJsonObject(), field, 0) == value) n++;
        return n;
    }
}
