/*
 * Stand-in for the court servers (see CourtServer): part of the small replacement written from the app's callers.
 */
package courtstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory data of the stand-in court servers, read from the seed file at each start. The records
 * stay org.json objects and are changed in place by the requests; times in the seed are
 * "yyyy-MM-dd HH:mm:ss" text, times written later are epoch milliseconds.
 */
final class Store {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final JSONObject root;

	private Store(JSONObject root) {
		this.root = root;
	}

	static Store load(Path seed) throws IOException {
		try {
			return new Store(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seed + ": " + e.getMessage(), e);
		}
	}

	JSONObject root() {
		return root;
	}

	JSONArray arr(String name) {
		JSONArray a = root.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				root.put(name, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	List<JSONObject> all(String name) {
		JSONArray a = arr(name);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	List<JSONObject> where(String name, Predicate<JSONObject> test) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all(name)) {
			if (test.test(o)) {
				list.add(o);
			}
		}
		return list;
	}

	JSONObject find(String name, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JSONObject o : all(name)) {
			if (value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	JSONObject byId(String name, String id) {
		return find(name, "id", id);
	}

	void remove(String name, JSONObject record) {
		JSONArray a = arr(name);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == record) {
				a.remove(i);
				return;
			}
		}
	}

	/** A new id: prefix plus one more than the largest number used after that prefix. */
	String nextId(String name, String prefix) {
		long max = 0;
		for (JSONObject o : all(name)) {
			String id = o.optString("id");
			if (id.startsWith(prefix)) {
				try {
					max = Math.max(max, Long.parseLong(id.substring(prefix.length())));
				} catch (NumberFormatException ignored) {
					// other id forms do not count
				}
			}
		}
		return prefix + (max + 1);
	}

	// ---- domain look-ups -------------------------------------------------------------

	JSONObject userByCard(String cardID) {
		for (JSONObject u : all("users")) {
			if (cardID != null && cardID.trim().equalsIgnoreCase(u.optString("cardID"))) {
				return u;
			}
		}
		return null;
	}

	JSONObject userByName(String username) {
		return find("users", "username", username);
	}

	/** The party entry of the case that carries this ID number, or null. */
	static JSONObject partyOf(JSONObject aj, String cardID) {
		JSONArray dsr = aj.optJSONArray("dsr");
		for (int i = 0; dsr != null && cardID != null && i < dsr.length(); i++) {
			if (cardID.equalsIgnoreCase(dsr.optJSONObject(i).optString("zjhm"))) {
				return dsr.optJSONObject(i);
			}
		}
		return null;
	}

	/** The cases in which the user is a party, last changed first. */
	List<JSONObject> casesOf(JSONObject user) {
		String card = user.optString("cardID");
		List<JSONObject> list = where("cases", aj -> partyOf(aj, card) != null);
		list.sort(Comparator.comparingLong((JSONObject aj) -> ms(aj.opt("gxsj"))).reversed()
				.thenComparing(aj -> aj.optString("id")));
		return list;
	}

	JSONObject caseOf(JSONObject user, String caseId) {
		JSONObject aj = byId("cases", caseId);
		return (aj != null && partyOf(aj, user.optString("cardID")) != null) ? aj : null;
	}

	/** A user counts as verified when his ID number is a party of a case or the addressee of a writ. */
	boolean verified(JSONObject user) {
		String card = user.optString("cardID");
		return !where("cases", aj -> partyOf(aj, card) != null).isEmpty()
				|| !where("writs", w -> card.equalsIgnoreCase(w.optString("to"))).isEmpty();
	}

	// ---- helpers ----------------------------------------------------------------------

	/** Query and signature codes compare without dashes, spaces and case. */
	static String code(String s) {
		return s == null ? "" : s.replace("-", "").replace(" ", "").trim().toLowerCase();
	}

	/** Epoch milliseconds of a seed time (text) or of a stored number; 0 for none. */
	static long ms(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v == null || v == JSONObject.NULL || v.toString().isEmpty()) {
			return 0;
		}
		String s = v.toString();
		try {
			return new SimpleDateFormat(s.length() > 10 ? TIME : "yyyy-MM-dd").parse(s).getTime();
		} catch (ParseException e) {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	static String fmt(Object v, String pattern) {
		long t = ms(v);
		return t == 0 ? null : new SimpleDateFormat(pattern).format(new java.util.Date(t));
	}

	/** The text of a field, or null when it is missing or JSON null (optString would give "null"). */
	static String str(JSONObject o, String key) {
		Object v = o == null ? null : o.opt(key);
		return (v == null || v == JSONObject.NULL) ? null : v.toString();
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * org.json's put without the checked exception. A null value leaves the key out: the app reads
	 * optional fields with optString(key, null), which would turn a JSON null into the text "null".
	 */
	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == JSONObject.NULL ? null : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
		return o;
	}

	/** Builds an object from key, value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static <T> List<T> page(List<T> list, int page, int rows) {
		int from = Math.max(0, (page - 1) * rows);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + rows)));
	}
}
