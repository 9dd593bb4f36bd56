/*
 * Stand-in for the court servers (see CourtServer): part of the small replacement written from the app's callers.
 */
package courtstub;

import static courtstub.Store.blank;
import static courtstub.Store.code;
import static courtstub.Store.fmt;
import static courtstub.Store.ms;
import static courtstub.Store.obj;
import static courtstub.Store.page;
import static courtstub.Store.put;
import static courtstub.Store.str;

import courtstub.CourtServer.Req;
import courtstub.CourtServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The delivery server, http://host:port/splcgk-dzsd/...: the writs sent to a party, signing them
 * with ID number and signature code (which hands out the zip of their files and records the
 * receipt), downloading a signed writ again, and the office viewer package.
 * The writ list and the download by writ id use the main server's session ("sid"); signing is
 * checked by the signature code alone.
 */
final class DeliveryApi {

	static final int UNSIGNED = 3;
	static final int SIGNED = 4;
	static final int FAILED = 5;

	private final CourtServer server;
	private final Store store;

	DeliveryApi(CourtServer server) {
		this.server = server;
		this.store = server.store;
	}

	Resp handle(Req req) {
		switch (req.path) {
		case "downWritList.do":
			return writList(req);
		case "downAWritZipFormSId.do":
			return writById(req);
		case "downWritZip.do":
			return signWrit(req);
		case "dzsd/app/moffice.apk":
			// a package that can't be had here: a small zip holding a note
			return Resp.file("moffice.apk", Render.zip(Collections.singletonMap("README.txt",
					"The office viewer package is not available from this stand-in server.".getBytes(StandardCharsets.UTF_8))));
		default:
			return Resp.notFound();
		}
	}

	// ---- JSON: the writ list and the download by writ id -----------------------------------------

	private List<JSONObject> writsOf(JSONObject user) {
		String card = user.optString("cardID");
		List<JSONObject> list = store.where("writs", w -> card.equalsIgnoreCase(w.optString("to")));
		list.sort(Comparator.comparingLong((JSONObject w) -> ms(w.opt("sendTime"))).reversed());
		return list;
	}

	private String writNames(JSONObject writ) {
		StringBuilder sb = new StringBuilder();
		JSONArray files = writ.optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++) {
			String name = files.optJSONObject(i).optString("name");
			int dot = name.lastIndexOf('.');
			sb.append(sb.length() > 0 ? "、" : "").append(dot > 0 ? name.substring(0, dot) : name);
		}
		return sb.toString();
	}

	private JSONObject writJson(JSONObject w) {
		JSONObject aj = store.byId("cases", str(w, "caseId"));
		return obj("id", str(w, "id"), "name", str(w, "name"), "icon", str(w, "icon"),
				"ah", aj == null ? null : str(aj, "ah"), "ay", aj == null ? null : str(aj, "laay"),
				"sdrmc", str(w, "sdrmc"), "sdrbgdh", str(w, "sdrbgdh"), "sdrts", str(w, "sdrts"), "sdrfy", str(w, "sdrfy"),
				"sendTime", fmt(w.opt("sendTime"), Store.TIME), "reachTime", fmt(w.opt("reachTime"), Store.TIME),
				"writName", writNames(w), "status", w.optInt("status"));
	}

	/** page, rows, status (3 unsigned, 4 signed), queryValue (case number, name or writ names): sdList. */
	private Resp writList(Req req) {
		JSONObject user = server.sessionUser(req);
		if (user == null) {
			return Resp.needLogin();
		}
		int status = req.getInt("status", UNSIGNED);
		String query = req.get("queryValue");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject w : writsOf(user)) {
			if (w.optInt("status") != status) {
				continue;
			}
			JSONObject json = writJson(w);
			if (!blank(query) && !(json.optString("ah") + json.optString("name") + json.optString("writName")).contains(query.trim())) {
				continue;
			}
			hits.add(json);
		}
		JSONArray list = new JSONArray();
		for (JSONObject json : page(hits, req.getInt("page", 1), req.getInt("rows", 20))) {
			list.put(json);
		}
		return Resp.json(obj("success", true, "sdList", list));
	}

	/**
	 * sdId (encrypted), c, and r (encrypted receipt time, optional): a signed writ of the session's
	 * user again as sdInfo with its zip (Base64) under "data"; with r only the receipt is confirmed.
	 */
	private Resp writById(Req req) {
		JSONObject user = server.sessionUser(req);
		if (user == null) {
			return Resp.needLogin();
		}
		JSONObject w = store.byId("writs", req.decrypted("sdId"));
		if (w == null || !w.optString("to").equalsIgnoreCase(user.optString("cardID"))) {
			return Resp.json(obj("success", false, "message", "未找到该送达文书"));
		}
		if (w.optInt("status") != SIGNED) {
			return Resp.json(obj("success", false, "message", "该文书尚未签收，请用电子签名码签收"));
		}
		if (req.get("r") != null) {
			confirm(w, req.decrypted("r"));
			return Resp.json(obj("success", true));
		}
		JSONObject info = writJson(w);
		put(info, "data", Base64.getEncoder().encodeToString(zip(w)));
		return Resp.json(obj("success", true, "sdInfo", info));
	}

	// ---- XML: signing with ID number and signature code -----------------------------------------

	/**
	 * v, c, p = encrypted "ID number_signature code", r (encrypted timestamp, optional). Without r
	 * the writ is signed (receipt time recorded once) and its zip returned; with r the client
	 * confirms it saved the files.
	 */
	private Resp signWrit(Req req) {
		String p = req.decrypted("p");
		int cut = p == null ? -1 : p.lastIndexOf('_');
		if (cut <= 0) {
			return xmlError("请求参数不正确");
		}
		String card = p.substring(0, cut).trim();
		String dzqmm = code(p.substring(cut + 1));
		JSONObject w = null;
		for (JSONObject candidate : store.all("writs")) {
			if (!dzqmm.isEmpty() && dzqmm.equals(code(str(candidate, "dzqmm")))) {
				w = candidate;
			}
		}
		if (w == null) {
			return xmlError("电子签名码错误");
		}
		if (!w.optString("to").equalsIgnoreCase(card)) {
			return xmlError("证件号码与电子签名码不匹配");
		}
		if (w.optInt("status") == FAILED) {
			return xmlError("该文书送达已失效，请与承办法官联系");
		}
		if (req.get("r") != null) {
			if (w.optInt("status") != SIGNED) {
				return xmlError("该文书尚未签收");
			}
			confirm(w, req.decrypted("r"));
			return xml(el("result", "success"));
		}
		sign(w);
		JSONObject aj = store.byId("cases", str(w, "caseId"));
		StringBuilder x = new StringBuilder(el("result", "success"));
		x.append(el("timestamp", String.valueOf(ms(w.opt("reachTime")))));
		x.append("<sd>").append(el("id", str(w, "id"))).append(el("name", str(w, "name")))
				.append(el("ah", aj == null ? null : str(aj, "ah"))).append(el("ay", aj == null ? null : str(aj, "laay")))
				.append(el("writs", writNames(w))).append(el("sdrmc", str(w, "sdrmc"))).append(el("sdrts", str(w, "sdrts")))
				.append(el("sdrfy", str(w, "sdrfy"))).append(el("sdrbgdh", str(w, "sdrbgdh")))
				.append(el("qssj", fmt(w.opt("reachTime"), Store.TIME))).append(el("sdsj", fmt(w.opt("sendTime"), Store.TIME)))
				.append(el("icon", str(w, "icon"))).append("</sd>");
		x.append(el("zipData", Base64.getEncoder().encodeToString(zip(w))));
		return xml(x.toString());
	}

	/** Records the receipt once: status signed, receipt time, and a progress node on the case. */
	private void sign(JSONObject w) {
		if (w.optInt("status") == SIGNED) {
			return;
		}
		long now = System.currentTimeMillis();
		put(w, "status", SIGNED);
		put(w, "reachTime", now);
		JSONObject aj = store.byId("cases", str(w, "caseId"));
		if (aj != null) {
			JSONObject party = Store.partyOf(aj, str(w, "to"));
			String who = party == null ? w.optString("to") : party.optString("name");
			// a node's ajzt is its stage (立案, 审理, 结案, 上诉): the stage of the case's latest node
			JSONArray nodes = aj.optJSONArray("jzjd");
			String stage = nodes.length() > 0 ? nodes.optJSONObject(nodes.length() - 1).optString("ajzt") : "";
			nodes.put(obj("id", str(w, "id") + "-qs", "dtmc", "文书签收", "ajzt", stage,
					"dtnr", who + "签收了" + writNames(w), "dtsj", now));
			put(aj, "gxsj", now);
		}
	}

	private void confirm(JSONObject w, String time) {
		long t = System.currentTimeMillis();
		try {
			t = Long.parseLong(time.trim());
		} catch (Exception ignored) {
			// keep the server time
		}
		put(w, "confirmTime", t);
	}

	private byte[] zip(JSONObject w) {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		JSONArray files = w.optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.optJSONObject(i);
			entries.put(f.optString("name"), Render.render(f.optString("name"), str(f, "text")));
		}
		return Render.zip(entries);
	}

	// ---- XML -----------------------------------------------------------------------------------------

	/** The answer of the XML calls: a response element holding these elements. */
	private static Resp xml(String elements) {
		return Resp.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + elements + "</response>");
	}

	private static Resp xmlError(String message) {
		return xml(el("result", "error") + el("message", message));
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + (text == null ? "" : Render.esc(text)) + "</" + name + ">";
	}
}
