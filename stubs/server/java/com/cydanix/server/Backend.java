// Stand-in for the app's backend: the catalogue (catalog.json), the per-user and per-device state and the answer to each action.
package com.cydanix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

final class Backend {
	static final String WEB = "http://www.app-vendor.example";
	static final long HOUR = 3600_000L, DAY = 24 * HOUR;

	final JsonObject cat, rules;
	final long t0 = System.currentTimeMillis();
	final Map<String, JsonObject> stores = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), cards = new LinkedHashMap<>(),
			notes = new LinkedHashMap<>(), tags = new LinkedHashMap<>();
	final Map<String, Integer> stock = new HashMap<>(), saves = new HashMap<>(), views = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> deviceUser = new HashMap<>();   // device uid -> user id (setconfig, login)
	final Map<String, String> deviceToken = new HashMap<>();    // device uid -> push token
	final Map<String, Boolean> pushOn = new HashMap<>();        // push token -> pushes enabled
	final Map<String, Set<String>> notLiked = new HashMap<>(), readNotes = new HashMap<>(), deletedNotes = new HashMap<>(),
			votes = new HashMap<>();
	final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
	final Random random = new Random();
	int nextUser = 100, nextCard = 1;

	static final class Entry {
		String type, status, reason, day;
		int point;
	}

	static final class User {
		int id;
		String email = "", pass = "", name = "", status = "Active", source = "email", openid = "", lastCheckin = "";
		boolean loginBonus;
		int streak;
		final Map<String, Long> coupons = new LinkedHashMap<>(), stores = new LinkedHashMap<>(), seen = new HashMap<>();
		final Map<String, Integer> daySaves = new HashMap<>(), dayAwards = new HashMap<>();
		final Set<String> awardedStores = new HashSet<>();
		final List<Entry> ledger = new ArrayList<>();
		final List<Map<String, Object>> cards = new ArrayList<>();
	}

	Backend(Path catalog) throws Exception {
		cat = JsonParser.parseString(Files.readString(catalog, StandardCharsets.UTF_8)).getAsJsonObject();
		rules = cat.getAsJsonObject("pointRules");
		index("stores", stores);
		index("coupons", coupons);
		index("giftCards", cards);
		index("notifications", notes);
		index("tags", tags);
		for (JsonObject c : cards.values()) stock.put(s(c, "ID"), c.get("stock").getAsInt());
		for (JsonElement e : cat.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(s(o, "email"), md5(s(o, "password")), s(o, "name"), "email");
			u.status = s(o, "status");
			if (o.has("ledger")) for (JsonElement l : o.getAsJsonArray("ledger")) {   // oldest first; award puts each on top
				JsonObject x = l.getAsJsonObject();
				award(u, s(x, "type"), s(x, "status"), x.get("point").getAsInt(), s(x, "reason"));
				u.ledger.get(0).day = day(now() - x.get("daysAgo").getAsLong() * DAY);
				u.loginBonus |= "login".equals(s(x, "type"));
			}
		}
	}

	private void index(String key, Map<String, JsonObject> into) {
		for (JsonElement e : cat.getAsJsonArray(key)) into.put(s(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String p(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	static String time(long t) { return fmt(t, "yyyy-MM-dd HH:mm:ss"); }

	static String day(long t) { return fmt(t, "yyyy-MM-dd"); }

	static long now() { return System.currentTimeMillis(); }

	static long num(String v, long dflt) {
		try { return Long.parseLong(v.trim()); } catch (Exception e) { return dflt; }
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	static String userId(User u) { return Base64.getEncoder().encodeToString(String.valueOf(u.id).getBytes(StandardCharsets.UTF_8)); }

	User user(Map<String, String> q) {
		try {
			return users.get(Integer.valueOf(new String(Base64.getDecoder().decode(p(q, "userid")), StandardCharsets.UTF_8).trim()));
		} catch (Exception e) { return null; }
	}

	String owner(Map<String, String> q) {
		User u = user(q);
		return u != null ? "u" + u.id : "d" + p(q, "uid");
	}

	User newUser(String email, String pass, String name, String source) {
		User u = new User();
		u.id = nextUser++;
		u.email = email;
		u.pass = pass;
		u.name = name;
		u.source = source;
		users.put(u.id, u);
		return u;
	}

	int rule(String k) { return rules.get(k).getAsInt(); }

	static String logo(String kind, String id) { return WEB + "/images/" + kind + "/" + id + ".png"; }

	Long expires(JsonObject c) {
		JsonElement h = c.get("expiresHours");
		return h == null || h.isJsonNull() ? null : t0 + (long) (h.getAsDouble() * HOUR);
	}

	long added(JsonObject c) { return t0 - (long) (c.get("addedHoursAgo").getAsDouble() * HOUR); }

	boolean expired(String cid) {
		Long e = expires(coupons.get(cid));
		return e != null && e < now();
	}

	List<String> active(String storeId) {
		List<String> r = new ArrayList<>();
		for (JsonObject c : coupons.values()) if (s(c, "store").equals(storeId) && !expired(s(c, "ID"))) r.add(s(c, "ID"));
		return r;
	}

	int clicks(JsonObject o, String key) { return o.get("clicks").getAsInt() + 10 * saves.getOrDefault(key, 0) + views.getOrDefault(key, 0); }

	// ---------------------------------------------------------------- JSON shapes

	Map<String, Object> coupon(String id) {
		JsonObject c = coupons.get(id), st = stores.get(s(c, "store"));
		String sid = s(st, "ID"), type = s(c, "Type"), dstType = s(c, "DstUrlType"), protype = s(c, "protype");
		Long exp = expires(c);
		String go = WEB + "/go/" + id + ".html";
		return m("ID", id, "MerchantID", sid, "StoreName", s(st, "Name"), "Logo", logo("stores", sid), "StoreLogo", logo("stores", sid),
				"Title", s(c, "Title"), "TitleInit", s(c, "Title"), "Code", s(c, "Code"),
				"Remark", s(c, "Title") + " at " + s(st, "Name") + ".", "Restrict", "Exclusions may apply.",
				"Type", type, "outurl", go, "AffUrl", "2".equals(type) ? ("img".equals(dstType) ? WEB + "/images/barcode/" + id + ".png" : go) : "",
				"DstUrl", WEB + "/shop/" + sid + ".html", "DstUrlType", dstType, "tables", s(c, "tables"), "table", s(c, "tables"),
				"ExpireTime", exp == null ? "0000-00-00 00:00:00" : time(exp), "StartTime", time(now()), "seasonal", "no",
				"isworkcount", String.valueOf(votes.getOrDefault(id, Set.of()).size()), "protype", protype,
				"PromotionOff", s(c, "PromotionOff"), "PromotionDetail", "", "phonenumber", s(st, "phone"),
				"CategoryID", st.getAsJsonArray("cats").get(0).getAsString(), "ImgUrl", logo("stores", sid), "thumb", logo("stores", sid),
				"FreeShipping", protype.startsWith("free") && protype.contains("ship") ? "YES" : "NO",
				"SiteWide", "sitewide".equals(protype) ? "YES" : "NO", "reviewcnt", String.valueOf(comments.getOrDefault(id, List.of()).size()),
				"ClickCnt", String.valueOf(clicks(c, "c" + id)), "totalcnt", "", "other", "", "up", "",
				"isnew", added(c) > now() - 2 * DAY ? "yes" : "no");
	}

	List<Object> couponList(Collection<String> ids) {
		List<Object> r = new ArrayList<>();
		for (String id : ids) r.add(coupon(id));
		return r;
	}

	Map<String, Object> store(String id) {
		JsonObject st = stores.get(id);
		return m("ID", id, "Name", s(st, "Name"), "Logo", logo("stores", id), "Description", s(st, "Description"),
				"ink", WEB + "/shop/" + id + ".html", "totalcpcnt", String.valueOf(active(id).size()), "coupons", List.of());
	}

	List<String> popularStores() {
		List<String> r = new ArrayList<>(stores.keySet());
		r.sort(Comparator.comparingInt((String id) -> -clicks(stores.get(id), "s" + id)));
		return r;
	}

	List<String> couponsByClicks() {
		List<String> r = new ArrayList<>();
		for (String id : coupons.keySet()) if (!expired(id)) r.add(id);
		r.sort(Comparator.comparingInt((String id) -> -clicks(coupons.get(id), "c" + id)));
		return r;
	}

	// ---------------------------------------------------------------- points

	void award(User u, String type, String status, int point, String reason) {
		Entry e = new Entry();
		e.type = type;
		e.status = status;
		e.point = point;
		e.reason = reason;
		e.day = day(now());
		u.ledger.add(0, e);
	}

	int sum(User u, String status, int sign) {
		int t = 0;
		for (Entry e : u.ledger) if (e.status.equals(status) && (sign == 0 || Integer.signum(e.point) == sign)) t += e.point;
		return t;
	}

	Map<String, Object> detail(User u, int checkinPoint) {
		return m("ID", String.valueOf(u.id), "Balance", String.valueOf(sum(u, "Approved", 0)),
				"TotalPointsEarned", String.valueOf(sum(u, "Approved", 1)), "TotalRedeemed", String.valueOf(-sum(u, "Approved", -1)),
				"PendingPoint", String.valueOf(sum(u, "Pending", 0)), "CheckinTimes", String.valueOf(u.streak),
				"CheckinPoint", String.valueOf(checkinPoint));
	}

	String status(User u) { return u == null ? "Active" : u.status; }

	// ---------------------------------------------------------------- /mobile/mobile_v18.php

	Object v18(String action, Map<String, String> q) {
		User u = user(q);
		switch (action) {
		case "getconfig": {
			List<Object> reasons = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("reportReasons")) reasons.add(m("id", s(e.getAsJsonObject(), "id"), "label", s(e.getAsJsonObject(), "label")));
			JsonObject c = cat.getAsJsonObject("config");
			return m("result", "success", "ip", p(q, "_ip"), "Investigation", s(c, "Investigation"), "browser", s(c, "browser"),
					"showsearchrequest", s(c, "showsearchrequest"), "definitionchange", s(c, "definitionchange"), "cpnotworkreason", reasons,
					"investigation", "yes".equals(s(c, "Investigation")) ? cat.get("survey") : null);
		}
		case "trackingconfig": {
			Map<String, Object> t = new LinkedHashMap<>();
			for (JsonElement e : cat.getAsJsonArray("tracking")) {
				String f = e.getAsString(), head = f.contains("_") ? f.substring(0, f.indexOf('_')) : f, rest = f.substring(head.length()).replaceFirst("^_", "");
				t.put(f, m("ScreenName", head, "EventCategory", head, "EventAction", rest.isEmpty() ? f : rest, "EventLabel", f));
			}
			return m("result", "success", "data", List.of(t));
		}
		case "getappver": {
			JsonObject v = cat.getAsJsonObject("appVersion");
			return m("result", "success", "data", m("version", s(v, "version"), "Remark", s(v, "Remark")));
		}
		case "setconfig":
		case "loginlog":
			if (u != null) deviceUser.put(p(q, "uid"), u.id);
			else if ("setconfig".equals(action)) deviceUser.remove(p(q, "uid"));
			return m("result", "success", "logstatus", "");
		case "push_deviceinfo":
			deviceToken.put(p(q, "uid"), p(q, "devicetoken"));
			pushOn.putIfAbsent(p(q, "devicetoken"), true);
			return m("result", "success");
		case "openpushmsg":
		case "closepushmsg":
			pushOn.put(p(q, "token"), "openpushmsg".equals(action));
			return m("result", "success");
		case "confirmmsg":
		case "openmsg":
			return m("result", "success");
		case "pc": {
			List<Object> r = new ArrayList<>();
			for (JsonObject n : notes.values())
				r.add(m("ID", s(n, "ID"), "Title", s(n, "Title"), "Url", s(n, "Url"), "ExpireTime", time(noteTime(n) + num(s(n, "ExpireDays"), 0) * DAY)));
			return m("result", "success", "data", r);
		}
		case "homeoffersforyou": {
			List<String> ids = new ArrayList<>();
			for (String id : p(q, "storeids").split(",")) if (stores.containsKey(id.trim()) && !ids.contains(id.trim())) ids.add(id.trim());
			if (ids.isEmpty() && u != null) ids.addAll(byTimeDesc(u.stores));
			if (ids.isEmpty()) ids.addAll(popularStores().subList(0, Math.min(6, stores.size())));
			List<Object> r = new ArrayList<>();
			for (String id : ids) {
				Map<String, Object> st = store(id);
				st.put("coupons", couponList(active(id)));
				r.add(st);
			}
			return m("result", "success", "logstatus", "", "data", r);
		}
		case "popularcoupon": {
			List<Object> r = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("banners")) {
				JsonObject b = e.getAsJsonObject();
				Map<String, Object> c = coupon(b.has("coupon") ? s(b, "coupon") : coupons.keySet().iterator().next());
				c.put("seasonal", "yes");
				if (b.has("coupon")) { r.add(c); continue; }
				c.replaceAll((k, v) -> "");
				c.putAll(m("ID", s(b, "url"), "Title", s(b, "Title"), "TitleInit", s(b, "Title"), "Logo", s(b, "Logo"), "StoreLogo", s(b, "Logo"),
						"MerchantID", "0", "seasonal", "url", "isworkcount", "0", "ExpireTime", "0000-00-00 00:00:00", "StartTime", time(now()), "SiteWide", "NO"));
				r.add(c);
			}
			return m("result", "success", "data", r);
		}
		case "trending": {
			List<String> ids = couponsByClicks();
			return m("result", "success", "data", couponList(ids.subList(0, Math.min(10, ids.size()))));
		}
		case "getrecommend": {
			Set<String> liked = new HashSet<>(), no = notLiked.getOrDefault(owner(q), Set.of());
			if (u != null) {
				for (String sid : u.stores.keySet()) stores.get(sid).getAsJsonArray("cats").forEach(c -> liked.add(c.getAsString()));
				for (String cid : u.coupons.keySet()) stores.get(s(coupons.get(cid), "store")).getAsJsonArray("cats").forEach(c -> liked.add(c.getAsString()));
			}
			List<String> ids = new ArrayList<>();
			for (String id : couponsByClicks()) if (!no.contains(id)) ids.add(id);
			ids.sort(Comparator.comparingInt((String id) -> {
				for (JsonElement c : stores.get(s(coupons.get(id), "store")).getAsJsonArray("cats")) if (liked.contains(c.getAsString())) return 0;
				return 1;
			}));
			return m("result", "success", "data", couponList(page(ids, num(p(q, "page"), 1), 10)));
		}
		case "setnotlike":
			if (!coupons.containsKey(p(q, "couponid"))) return m("result", "fail");
			notLiked.computeIfAbsent(owner(q), k -> new HashSet<>()).add(p(q, "couponid"));
			return m("result", "success");
		case "allcategorypage": {
			List<Object> r = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject();
				List<Object> subs = new ArrayList<>();
				for (JsonElement x : c.getAsJsonArray("SubCategory"))
					subs.add(m("ID", s(x.getAsJsonObject(), "ID"), "NAME", s(x.getAsJsonObject(), "NAME"), "DisPlayName", s(x.getAsJsonObject(), "NAME"), "ParentId", s(c, "ID")));
				r.add(m("ID", s(c, "ID"), "Name", s(c, "Name"), "ParentId", "0", "DisPlayName", s(c, "Name"), "Discription", "",
						"IsLeaf", subs.isEmpty() ? "1" : "0", "Logo", logo("categories", s(c, "ID")), "IsTop", "1", "Type", "", "SubCategory", subs));
			}
			return m("result", "success", "logstatus", "", "data", r);
		}
		case "categorycouponpage": {
			List<String> ids = storesOf(p(q, "categoryid"));
			String order = p(q, "order");
			boolean az = "a".equals(order), letter = order.matches("[A-Z]"), other = "other".equals(order);
			if (az || letter || other) {
				// "a": A-Z order; a letter: stores whose name starts with it; "other": names starting with a non-letter.
				ids.removeIf(id -> {
					char f = Character.toUpperCase(s(stores.get(id), "Name").charAt(0));
					return letter ? f != order.charAt(0) : other && Character.isLetter(f);
				});
				ids.sort(Comparator.comparing((String id) -> s(stores.get(id), "Name").toLowerCase()));
			} else if ("traffic".equals(order)) ids.sort(Comparator.comparingInt((String id) -> -views.getOrDefault("s" + id, 0)));
			else ids.sort(Comparator.comparingInt((String id) -> -clicks(stores.get(id), "s" + id)));
			List<Object> r = new ArrayList<>();
			for (String id : page(ids, num(p(q, "page"), 1), (int) num(p(q, "perpage"), 10))) r.add(store(id));
			return m("result", r.isEmpty() ? "0" : "1", "logstatus", "", "data", r);
		}
		case "merchantpage":
		case "gettagpage": {
			boolean tag = !p(q, "tid").isEmpty() || "gettagpage".equals(action);
			String id = tag ? p(q, "tid") : p(q, "merchantid");
			List<String> ids = new ArrayList<>();
			String thumb = "", banner = "", bannerUrl = "", lable = "";
			if (tag && tags.containsKey(id)) {
				for (JsonElement e : tags.get(id).getAsJsonArray("stores")) ids.addAll(active(e.getAsString()));
				thumb = logo("tags", id);
				lable = "coupon,sale,instore";
			} else if (!tag && stores.containsKey(id)) {
				JsonObject st = stores.get(id);
				ids.addAll(active(id));
				thumb = logo("stores", id);
				banner = s(st, "banner");
				bannerUrl = banner.isEmpty() ? "" : WEB + "/shop/" + id + ".html";
				lable = s(st, "lable");
				views.merge("s" + id, 1, Integer::sum);
				if (u != null && "yes".equals(p(q, "issave"))) u.seen.put(id, now());
			}
			String top = p(q, "settop");
			if (ids.remove(top)) ids.add(0, top);
			String logstatus = p(q, "log").isEmpty() ? "" : "success";
			return m("data", couponList(ids), "result", ids.isEmpty() ? "0" : "1", "thumb", thumb, "lable", lable, "logstatus", logstatus,
					"MerchantBanner", banner, "BannerUrl", bannerUrl);
		}
		case "getrlttag": {
			List<Object> r = new ArrayList<>();
			for (JsonObject t : tags.values()) {
				List<String> st = new ArrayList<>();
				t.getAsJsonArray("stores").forEach(e -> st.add(e.getAsString()));
				if (!st.contains(p(q, "mid"))) continue;
				int cnt = 0;
				for (String sid : st) cnt += active(sid).size();
				r.add(m("ID", s(t, "ID"), "Name", s(t, "Name"), "Logo", logo("tags", s(t, "ID")), "cnt", String.valueOf(cnt)));
			}
			return m("result", "success", "data", r);
		}
		case "suggest": {
			String key = p(q, "keyword").toLowerCase();
			List<Object> r = new ArrayList<>();
			for (String id : popularStores())
				if (!key.isEmpty() && s(stores.get(id), "Name").toLowerCase().contains(key)) r.add(m("ID", id, "Name", s(stores.get(id), "Name"), "Logo", logo("stores", id)));
			return r.isEmpty() ? m("result", "0", "msg", "No search result", "data", r) : m("result", "1", "data", r);
		}
		case "gethtks": {
			List<Object> r = new ArrayList<>();
			Set<String> done = new HashSet<>();
			for (JsonElement k : cat.getAsJsonArray("hotKeywords"))
				for (String id : popularStores())
					if (s(stores.get(id), "Name").toLowerCase().contains(k.getAsString().toLowerCase()) && done.add(id))
						r.add(m("ID", id, "Name", s(stores.get(id), "Name"), "Logo", logo("stores", id)));
			return m("result", "success", "data", r);
		}
		case "setrequire":
			return m("result", "success", "msg", "We will let you know");
		case "couponalert":
			return m("result", "success", "msg", p(q, "email").contains("@") ? "Subscribed!" : "Please enter a valid e-mail");
		case "syncsingle":
			return syncSingle(u, q);
		case "syncsavedcoupons_v2": {
			if (u != null) merge(u.coupons, p(q, "savedids"), p(q, "delids"), coupons.keySet());
			List<String> live = new ArrayList<>(), soon = new ArrayList<>(), gone = new ArrayList<>();
			if (u != null) for (String id : byTimeDesc(u.coupons)) {
				Long e = expires(coupons.get(id));
				(e == null || e - now() > DAY ? live : e < now() ? gone : soon).add(id);
			}
			return m("result", u == null ? "fail" : "success", "servdata", couponList(live), "willexpiredata", couponList(soon), "expiredata", couponList(gone));
		}
		case "syncsavedstores_v2": {
			List<Object> r = new ArrayList<>();
			if (u != null) {
				merge(u.stores, p(q, "storeid"), p(q, "delids"), stores.keySet());
				for (String[] f : pairs(p(q, "favorite"))) if (stores.containsKey(f[0])) u.seen.put(f[0], num(f[1], now()));
				for (String id : byTimeDesc(u.stores)) {
					long since = Math.max(u.seen.getOrDefault(id, 0L), now() - 7 * DAY);
					boolean fresh = false;
					for (String cid : active(id)) fresh |= added(coupons.get(cid)) > since;
					r.add(m("ID", id, "Name", s(stores.get(id), "Name"), "Logo", logo("stores", id), "favorite", fresh ? "true" : "no",
							"AddTime", String.valueOf(u.stores.get(id))));
				}
			}
			return m("result", u == null ? "fail" : "success", "servdata", m("data", r));
		}
		case "getcpcm":
			return m("result", "success", "data", comments.getOrDefault(p(q, "cid"), List.of()));
		case "setcpcm":
			if (!coupons.containsKey(p(q, "cid")) || p(q, "cm").isEmpty()) return m("result", "fail");
			comments.computeIfAbsent(p(q, "cid"), k -> new ArrayList<>())
					.add(m("UserName", u == null ? "Anonymous" : u.name, "Comment", p(q, "cm"), "AddTime", time(now())));
			return m("result", "success");
		case "iswork":
		case "cancelwork": {
			String cid = p(q, "couponid");
			if (!coupons.containsKey(cid)) return m("result", "fail");
			Set<String> v = votes.computeIfAbsent(cid, k -> new HashSet<>());
			if ("cancelwork".equals(action)) v.remove(p(q, "uid"));
			else if ("1".equals(p(q, "iswork"))) v.add(p(q, "uid"));
			return m("result", "success", "cnt", String.valueOf(v.size()));
		}
		case "getcouponpoll":
			return m("result", "success", "cnt", String.valueOf(votes.getOrDefault(p(q, "cid"), Set.of()).size()));
		case "sendtome":
			if (!coupons.containsKey(p(q, "cid")) || !p(q, "email").contains("@")) return m("result", "fail", "msg", "Please enter a valid e-mail");
			return m("result", "success", "msg", "Sent! Check your inbox.");
		case "getnotificationbox": {
			String uid = p(q, "uid");
			List<JsonObject> list = new ArrayList<>(notes.values());
			list.sort(Comparator.comparingLong(n -> -noteTime(n)));
			List<Object> r = new ArrayList<>();
			for (JsonObject n : list) {
				String id = s(n, "ID");
				if (deletedNotes.getOrDefault(uid, Set.of()).contains(id) || !s(n, "MsgType").toLowerCase().startsWith(p(q, "key"))) continue;
				r.add(m("ID", id, "Title", s(n, "Title"), "Content", s(n, "Content"), "AddTime", time(noteTime(n)),
						"Status", readNotes.getOrDefault(uid, Set.of()).contains(id) ? "READ" : "UNREAD", "MsgType", s(n, "MsgType"),
						"Url", s(n, "Url"), "Img", logo("notifications", id), "objtype", s(n, "objtype"), "objid", s(n, "objid"),
						"Name", s(n, "Name"), "seasonal", "", "ExpireDays", s(n, "ExpireDays")));
			}
			return m("result", "success", "data", r);
		}
		case "readnotification":
		case "delnotification": {
			String uid = p(q, "uid"), id = p(q, "notid");
			if (!notes.containsKey(id) || deletedNotes.getOrDefault(uid, Set.of()).contains(id)) return m("result", "fail");
			("readnotification".equals(action) ? readNotes : deletedNotes).computeIfAbsent(uid, k -> new HashSet<>()).add(id);
			return m("result", "success");
		}
		case "af":
			return p(q, "msg").isEmpty() ? m("result", "fail") : m("result", "success");
		case "getpointlist": {
			List<Object> r = new ArrayList<>();
			if (u != null) {
				int balance = sum(u, "Approved", 0);
				for (Entry e : u.ledger) {
					r.add(m("Point", String.valueOf(e.point), "Reason", e.reason, "AddTime", e.day, "Balance", String.valueOf(balance)));
					if ("Approved".equals(e.status)) balance -= e.point;
				}
			}
			return m("result", r.isEmpty() ? "nodata" : "success", "data", r);
		}
		default:
			return null;
		}
	}

	long noteTime(JsonObject n) { return t0 - (long) (n.get("addedHoursAgo").getAsDouble() * HOUR); }

	static <T> List<T> page(List<T> all, long page, int size) {
		int from = (int) Math.max(0, (page - 1) * size);
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	List<String> storesOf(String categoryId) {
		if ("popularstores".equals(categoryId)) return popularStores();
		Set<String> cats = new HashSet<>(Set.of(categoryId));
		for (JsonElement e : cat.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			JsonArray subs = c.getAsJsonArray("SubCategory");
			boolean whole = s(c, "ID").equals(categoryId);
			for (JsonElement x : subs) whole |= s(x.getAsJsonObject(), "ID").equals(categoryId) && "All".equals(s(x.getAsJsonObject(), "NAME"));
			if (whole) for (JsonElement x : subs) cats.add(s(x.getAsJsonObject(), "ID"));
			if (whole) cats.add(s(c, "ID"));
		}
		List<String> r = new ArrayList<>();
		for (String id : popularStores()) for (JsonElement c : stores.get(id).getAsJsonArray("cats")) if (cats.contains(c.getAsString()) && !r.contains(id)) r.add(id);
		return r;
	}

	static List<String> byTimeDesc(Map<String, Long> set) {
		List<String> r = new ArrayList<>(set.keySet());
		r.sort(Comparator.comparingLong((String id) -> -set.get(id)));
		return r;
	}

	// "id|epochMs,id|epochMs" – entries with an empty or non-numeric id are ignored (the app's delete lists can arrive mangled).
	static List<String[]> pairs(String list) {
		List<String[]> r = new ArrayList<>();
		for (String part : list.split(",")) {
			String[] f = part.split("\\|", -1);
			if (!f[0].trim().matches("\\d+")) continue;
			r.add(new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : ""});
		}
		return r;
	}

	// saved = (server set ∪ saved) − deleted; a delete only removes an entry saved no later than the delete.
	static void merge(Map<String, Long> set, String saved, String deleted, Set<String> known) {
		for (String[] f : pairs(saved)) if (known.contains(f[0])) set.putIfAbsent(f[0], num(f[1], now()));
		for (String[] f : pairs(deleted)) {
			Long at = set.get(f[0]);
			if (at != null && num(f[1], now()) >= at) set.remove(f[0]);
		}
	}

	Object syncSingle(User u, Map<String, String> q) {
		String type = p(q, "objtype"), id = p(q, "objid"), op = p(q, "operate");
		boolean store = "merchant".equals(type);
		if (u == null || "Inactive".equals(u.status) || !(store ? stores.containsKey(id) : "coupon".equals(type) && coupons.containsKey(id)) || !Set.of("add", "delete").contains(op))
			return m("point", "0", "result", "false");
		Map<String, Long> set = store ? u.stores : u.coupons;
		if ("delete".equals(op)) {
			set.remove(id);
			return m("point", "0", "result", "true");
		}
		if (set.putIfAbsent(id, num(p(q, "timestamp"), now())) != null || !store) {
			if (!store) saves.merge("c" + id, 1, Integer::sum);
			return m("point", "0", "result", "true");
		}
		saves.merge("s" + id, 1, Integer::sum);
		String today = day(now());
		int n = u.daySaves.merge(today, 1, Integer::sum);
		if ("ReadOnly".equals(u.status) || n > rule("readOnlyAfterDailySaves")) {
			u.status = "ReadOnly";
			return m("point", "0", "result", "ex");
		}
		if (u.awardedStores.contains(id)) return m("point", "0", "result", "true");
		if (u.dayAwards.getOrDefault(today, 0) >= rule("saveStoreDailyCap")) return m("point", "0", "result", "totalex");
		u.awardedStores.add(id);
		u.dayAwards.merge(today, 1, Integer::sum);
		award(u, "savestore", "Approved", rule("SaveStore"), "Saved store " + s(stores.get(id), "Name"));
		return m("point", String.valueOf(rule("SaveStore")), "result", "true");
	}

	// ---------------------------------------------------------------- /mobile/mobile_point_v2.php

	Object point(String action, Map<String, String> q) {
		User u = user(q);
		String today = day(now());
		switch (action) {
		case "point_getconfig":
			return m("result", "success", "data", m("Checkin", m("Value", String.valueOf(rule("Checkin")), "Status", u != null && today.equals(u.lastCheckin) ? "done" : "no"),
					"ScreenSnapshot", m("Value", String.valueOf(rule("ScreenSnapshot"))), "SnapshotUrlInclude", m("Value", rules.get("SnapshotUrlInclude").getAsString()),
					"UserStatus", m("Value", status(u)), "Login", m("Value", String.valueOf(rule("Login"))), "SaveStore", m("Value", String.valueOf(rule("SaveStore")))));
		case "checkin":
		case "dailycheckin": {
			String msg = u == null ? "Please sign in first" : !"Active".equals(u.status) ? "Your account can not earn points"
					: today.equals(u.lastCheckin) ? "You have already checked in today" : null;
			if (msg != null) return m("result", "fail", "msg", msg, "userstatus", status(u), "data", List.of());
			u.streak = day(now() - DAY).equals(u.lastCheckin) ? u.streak % 5 + 1 : 1;
			u.lastCheckin = today;
			award(u, "checkin", "Approved", rule("Checkin"), "Daily check-in");
			return m("result", "success", "msg", "", "userstatus", u.status, "data", List.of(detail(u, rule("Checkin"))));
		}
		case "pointdetail":
			if (u == null) return m("result", "fail", "msg", "Please sign in first", "userstatus", "Active", "data", List.of());
			return m("result", "success", "msg", "", "userstatus", u.status, "data", List.of(detail(u, 0)));
		case "pointlist": {
			Map<String, List<Object>> days = new LinkedHashMap<>();
			if (u != null) for (Entry e : u.ledger)
				days.computeIfAbsent(e.day, k -> new ArrayList<>()).add(m("Type", e.type, "Status", e.status, "Point", String.valueOf(e.point), "Reason", e.reason, "AddTime", e.day));
			List<Object> r = new ArrayList<>();
			days.forEach((d, items) -> r.add(m("Date", d, "Data", items)));
			return m("result", "success", "data", r);
		}
		case "tasklist": {
			List<Object> r = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("tasks")) {
				String task = s(e.getAsJsonObject(), "task");
				boolean done = u != null && switch (task) {
					case "Checkin" -> today.equals(u.lastCheckin);
					case "Login" -> u.loginBonus;
					case "SaveStore" -> u.dayAwards.getOrDefault(today, 0) >= rule("saveStoreDailyCap");
					default -> u.ledger.stream().anyMatch(x -> x.type.equalsIgnoreCase(task) && x.day.equals(today));
				};
				r.add(m("task", task, "status", done ? "yes" : "no", "desc", s(e.getAsJsonObject(), "desc")));
			}
			return m("result", "success", "data", r);
		}
		case "tutorial": {
			List<Object> r = new ArrayList<>();
			for (JsonElement e : cat.getAsJsonArray("tutorial")) r.add(m("ObjTitle", s(e.getAsJsonObject(), "ObjTitle"), "Desc", s(e.getAsJsonObject(), "Desc")));
			return m("result", "success", "data", r);
		}
		case "getgiftcardlist": {
			List<Object> r = new ArrayList<>();
			for (String id : cards.keySet()) r.add(card(id));
			return m("result", "success", "data", r);
		}
		case "exchange":
			return exchange(u, p(q, "cardid"));
		case "mygiftcard":
			return m("result", "success", "data", u == null ? List.of() : u.cards);
		case "getuserstats":
			if (u == null) return m("result", "fail", "data", m());
			return m("result", "success", "data", m("Balance", String.valueOf(sum(u, "Approved", 0)), "SavedStores", String.valueOf(u.stores.size()),
					"SavedCoupons", String.valueOf(u.coupons.size()), "GiftCards", String.valueOf(u.cards.size()), "CheckinTimes", String.valueOf(u.streak)));
		default:
			return null;
		}
	}

	Map<String, Object> card(String id) {
		JsonObject c = cards.get(id);
		return m("ID", id, "Amount", s(c, "Amount"), "Store", s(c, "Store"), "CostPoint", s(c, "CostPoint"), "Img", logo("giftcards", id),
				"ExpireTime", day(t0 + c.get("expiresDays").getAsLong() * DAY), "UsableCount", String.valueOf(stock.get(id)),
				"Status", s(c, "Status"), "Restriction", s(c, "Restriction"));
	}

	Object exchange(User u, String id) {
		if (u == null || "Inactive".equals(u.status)) return m("result", "accounterr", "msg", "Account error", "data", m("point", "0"));
		String balance = String.valueOf(sum(u, "Approved", 0));
		JsonObject c = cards.get(id);
		if (c == null || !"Active".equals(s(c, "Status")) || stock.get(id) <= 0) return m("result", "nomorecard", "msg", "No more cards", "data", m("point", balance));
		int cost = Integer.parseInt(s(c, "CostPoint"));
		if ("ReadOnly".equals(u.status) || sum(u, "Approved", 0) < cost)
			return m("result", "fail", "msg", "ReadOnly".equals(u.status) ? "Your account is read-only" : "Not enough points", "data", m("point", balance));
		award(u, "exchange", "Approved", -cost, "$" + s(c, "Amount") + " " + s(c, "Store") + " gift card");
		stock.merge(id, -1, Integer::sum);
		String code = String.format("%04X-%04X-%04X", random.nextInt(0x10000), random.nextInt(0x10000), random.nextInt(0x10000));
		u.cards.add(0, m("ID", String.valueOf(nextCard++), "Code", code, "Store", s(c, "Store"), "Img", logo("giftcards", id), "Amount", s(c, "Amount"),
				"CostPoint", s(c, "CostPoint"), "StoreUrl", WEB + "/giftcards/" + id + ".html", "AddTime", day(now()),
				"ExpireTime", day(now() + c.get("expiresDays").getAsLong() * DAY), "Restriction", s(c, "Restriction")));
		return m("result", "success", "msg", "Exchanged! Your code is in My Gift Cards.", "data", m("point", String.valueOf(sum(u, "Approved", 0))));
	}

	// ---------------------------------------------------------------- /mobile/login/login_v4.php

	Object login(String loginaction, Map<String, String> q) {
		String email = p(q, "email"), pass = p(q, "pass");
		if ("communityreg".equals(loginaction)) {
			if (!email.contains("@") || pass.isEmpty()) return m("result", "fail", "msg", "Please enter your e-mail and password");
			if (byEmail(email) != null) return m("result", "fail", "msg", "This e-mail is already registered");
			return loggedIn(newUser(email, pass, email, "email"), q, "true");
		}
		if (!"communitylogin".equals(loginaction)) return null;
		if ("facebook".equals(p(q, "source"))) {
			String openid = p(q, "openid");
			if (openid.isEmpty()) return m("result", "false", "msg", "Facebook login failed");
			User u = null;
			for (User x : users.values()) if ("facebook".equals(x.source) && openid.equals(x.openid)) u = x;
			if (u == null) {
				String name = (p(q, "firstname") + " " + p(q, "lastname")).trim();
				u = newUser(email, "", name.isEmpty() ? (email.isEmpty() ? "Facebook user" : email) : name, "facebook");
				u.openid = openid;
			}
			return loggedIn(u, q, "success");
		}
		User u = byEmail(email);
		if (u == null || pass.isEmpty() || !pass.equalsIgnoreCase(u.pass)) return m("result", "false", "msg", "Wrong e-mail or password");
		return loggedIn(u, q, "success");
	}

	User byEmail(String email) {
		for (User u : users.values()) if (!email.isEmpty() && "email".equals(u.source) && email.equalsIgnoreCase(u.email)) return u;
		return null;
	}

	Map<String, Object> loggedIn(User u, Map<String, String> q, String result) {
		if (!p(q, "uid").isEmpty()) deviceUser.put(p(q, "uid"), u.id);
		int point = 0;
		if ("Active".equals(u.status) && !u.loginBonus) {
			u.loginBonus = true;
			point = rule("Login");
			award(u, "login", "Approved", point, "First sign in");
		}
		return m("result", result, "userId", userId(u), "msg", "", "userName", u.name, "userimg", logo("avatars", String.valueOf(u.id)),
				"point", String.valueOf(point), "userstatus", u.status);
	}

	// Web sign-in page (login_with_google.php and its siblings): a small form, then the app's JS bridge updays.putSession("<id|name>").
	String webLogin(String source, Map<String, String> q) {
		String email = p(q, "email");
		if (email.isEmpty())
			return "<html><head><title>Sign in</title></head><body><h3>Sign in with " + source + "</h3><form method=\"get\">"
					+ "<input name=\"name\" placeholder=\"Name\"><input name=\"email\" placeholder=\"E-mail\"><button type=\"submit\">Sign in</button>"
					+ "</form></body></html>";
		User u = null;
		for (User x : users.values()) if (source.equals(x.source) && email.equalsIgnoreCase(x.email)) u = x;
		if (u == null) u = newUser(email, "", p(q, "name").isEmpty() ? email : p(q, "name"), source);
		String session = "login error";
		if (!"Inactive".equals(u.status)) {
			loggedIn(u, q, "success");
			session = "<" + userId(u) + "|" + u.name + ">";
		} else session = "inactive user";
		return "<html><body><script>updays.putSession(" + new Gson().toJson(session) + ");</script></body></html>";
	}
}
