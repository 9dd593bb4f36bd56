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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main server, http://host:port/splcgk/...: login and account, the user's cases (ajxx, ajcx),
 * filing appointments (layy), messages to the judge (lxfg), the message centre, courts, news and
 * guides (xxfb), published judgements (cpws), tools, and the pages and attachments it serves.
 * Paths under mobile/pro/ need a session ("sid"); without one the answer is the body "needlogin".
 */
final class MainApi {

	private static final int PAGE = 10;

	private final CourtServer server;
	private final Store store;

	MainApi(CourtServer server) {
		this.server = server;
		this.store = server.store;
	}

	Resp handle(Req req) {
		String path = req.path;
		switch (path) {
		case "mobile/login.htm":
			return login(req);
		case "mobile/loginBySjyzm.htm":
			return loginBySms(req);
		case "mobile/sendSjyzm.htm":
			return sendSms(req);
		case "mobile/sendCheckCode.htm":
			return sendCheckCode(req);
		case "mobile/doRegister.htm":
			return register(req);
		case "mobile/getOpenedFyList.htm":
			return courts(req);
		case "mobile/pro/ajcx/findAjByCxm.htm":
			// checked by the query code itself, so it works before login as well
			return findAjByCxm(req);
		case "mobile/pro/ajcx/ajDetail.htm":
			// one of the user's cases, or one the requester found by its query code (also before login)
			return ajcxDetail(server.sessionUser(req), req);
		case "mobile/xxfb/channelList.htm":
			return channelList(req);
		case "mobile/xxfb/courtChannelList.htm":
			return courtChannelList(req);
		case "mobile/xxfb/getGuideList.htm":
			return guideList(req);
		case "mobile/xxfb/infoList.htm":
			return infoList(req, false);
		case "mobile/xxfb/moreInfoList.htm":
			return infoList(req, true);
		case "mobile/xxfb/newsList.htm":
			return newsList(req, false);
		case "mobile/xxfb/moreNewsList.htm":
			return newsList(req, true);
		case "mobile/xxfb/newsDetail.htm":
			return newsDetail(req);
		case "mobile/cpws/search.htm":
			return searchJudgements(req);
		case "mobile/tool/toolList.htm":
			return toolList();
		case "cpws/paperView.htm":
			return judgementPage(req);
		default:
			break;
		}
		if (path.startsWith("mobile/pro/")) {
			JSONObject user = server.sessionUser(req);
			if (user == null) {
				return Resp.needLogin();
			}
			return pro(req, user);
		}
		if (path.startsWith("tools/")) {
			return toolFile(path);
		}
		if (path.startsWith("fymh/") && path.endsWith("/newsDetail.htm")) {
			return newsPage(req, path.substring(5, path.length() - "/newsDetail.htm".length()));
		}
		if (path.startsWith("store/")) {
			return storeFile(path.substring("store".length()));
		}
		return Resp.notFound();
	}

	private Resp pro(Req req, JSONObject user) {
		switch (req.path) {
		case "mobile/pro/ajxx/zb.htm":
			return myCases(user, true, 1, PAGE, null);
		case "mobile/pro/ajxx/ls.htm":
			return myCases(user, false, 1, PAGE, req.get("mhValue"));
		case "mobile/pro/ajxx/moreZb.htm":
			return myCases(user, true, req.getInt("page", 1), req.getInt("rows", PAGE), null);
		case "mobile/pro/ajxx/moreLs.htm":
			return myCases(user, false, req.getInt("page", 1), req.getInt("rows", PAGE), req.get("mhValue"));
		case "mobile/pro/ajxx/detail.htm":
			return caseOverview(user, req.get("CId"));
		case "mobile/pro/ajxx/specificDetail.htm":
			return caseSection(user, req.get("CId"), req.get("tablename"));
		case "mobile/pro/ajxx/downloadWs.htm":
			return caseDocument(user, req.get("wsId"));
		case "mobile/pro/ajcx/ajList.htm":
			return ajcxList(user, req.p(), false);
		case "mobile/pro/ajcx/moreAjList.htm":
			return ajcxList(user, req.p(), true);
		case "mobile/pro/layy/refreshLayyList.htm":
			return layyList(user, req.p(), false);
		case "mobile/pro/layy/moreLayyList.htm":
			return layyList(user, req.p(), true);
		case "mobile/pro/layy/layyDetail.htm":
			return layyDetail(user, req.p());
		case "mobile/pro/lxfg/loadLxfgList.htm":
			return lxfgList(user, req);
		case "mobile/pro/lxfg/loadAjList.htm":
			return lxfgCases(user, req);
		case "mobile/pro/lxfg/doCreateLxfg.htm":
			return lxfgSave(user, null, req);
		case "mobile/pro/lxfg/doEditLxfg.htm":
			return lxfgSave(user, req.get("id"), req);
		case "mobile/pro/lxfg/deleteLxfg.htm":
			return lxfgDelete(user, req.get("id"));
		case "mobile/pro/lxfg/detail.htm":
			return lxfgDetail(user, req.get("id"));
		case "mobile/pro/message/messageCount.htm":
			return messageCount(user);
		case "mobile/pro/message/messageList.htm":
			return messageList(user, Long.MAX_VALUE);
		case "mobile/pro/message/moreMessageList.htm":
			return messageList(user, req.p().optLong("msgId", Long.MAX_VALUE));
		case "mobile/pro/message/updateMessageStatus.htm":
			return messageStatus(user, req.p());
		case "mobile/pro/loadPersonalInfo.htm":
			return personalInfo(user);
		case "mobile/pro/changePwd.htm":
			return changePassword(user, req);
		default:
			return Resp.notFound();
		}
	}

	// ---- answers ---------------------------------------------------------------------------

	private static Resp ok(Object... kv) {
		JSONObject o = obj(kv);
		put(o, "success", true);
		return Resp.json(o);
	}

	/** A refusal; the app reads the text under "message" or, for some calls, "msg". */
	private static Resp fail(String key, String text) {
		return Resp.json(obj("success", false, key, text));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** Whether a record kept per user (a message, filing appointment or note to the judge) is this user's. */
	private static boolean owns(JSONObject user, JSONObject record) {
		return record != null && user.optString("id").equals(record.optString("user"));
	}

	// ---- login and account -----------------------------------------------------------------

	/**
	 * j_username / j_password (encrypted): an account name or ID number with its password, an ID
	 * number with the query code of one of its cases, or an ID number with a fresh SMS code (the app
	 * logs in again this way when a session has ended).
	 */
	private Resp login(Req req) {
		String name = req.decrypted("j_username");
		String pwd = req.decrypted("j_password");
		if (blank(name) || blank(pwd)) {
			return fail("message", "证件号码和查询码不能为空");
		}
		name = name.trim();
		JSONObject user = store.userByName(name);
		if (user == null) {
			user = store.userByCard(name);
		}
		if (user != null && pwd.equals(str(user, "password"))) {
			return loggedIn(user);
		}
		if (caseByCxm(name, pwd) != null) {
			return loggedIn(userOf(name));
		}
		user = server.checkCode(name, pwd.trim()) == null ? userOf(name) : null;
		return user != null ? loggedIn(user) : fail("message", "证件号码或查询码错误");
	}

	/** j_username = ID number, j_password = the SMS code sent for it (both encrypted). */
	private Resp loginBySms(Req req) {
		String card = req.decrypted("j_username");
		String smsCode = req.decrypted("j_password");
		if (blank(card) || blank(smsCode)) {
			return fail("message", "证件号码和短信验证码不能为空");
		}
		String error = server.checkCode(card.trim(), smsCode);
		if (error != null) {
			return fail("message", error);
		}
		JSONObject user = userOf(card.trim());
		return user == null ? fail("message", "未找到该证件号码的诉讼参与人") : loggedIn(user);
	}

	private Resp loggedIn(JSONObject user) {
		String sid = server.openSession(user.optString("id"));
		return ok("sid", sid, "userId", user.optString("id"), "verify", store.verified(user));
	}

	/** The account of an ID number; a party of a case without an account gets one made from its party data. */
	private JSONObject userOf(String card) {
		JSONObject user = store.userByCard(card);
		if (user != null) {
			return user;
		}
		for (JSONObject aj : store.all("cases")) {
			JSONObject party = Store.partyOf(aj, card);
			if (party != null) {
				user = obj("id", store.nextId("users", "u"), "realName", str(party, "name"),
						"cardType", "GF2009_00015_1", "cardID", str(party, "zjhm"), "mobile", str(party, "lxdh"));
				store.arr("users").put(user);
				return user;
			}
		}
		return null;
	}

	/** sfzjhm / sjhm (encrypted): the phone must be the one on record for the ID number. */
	private Resp sendSms(Req req) {
		String card = req.decrypted("sfzjhm");
		String phone = req.decrypted("sjhm");
		if (blank(card) || blank(phone)) {
			return fail("msg", "证件号码和手机号码不能为空");
		}
		card = card.trim();
		phone = phone.trim();
		Set<String> phones = new HashSet<String>();
		JSONObject user = store.userByCard(card);
		if (user != null && str(user, "mobile") != null) {
			phones.add(str(user, "mobile"));
		}
		for (JSONObject aj : store.all("cases")) {
			JSONObject party = Store.partyOf(aj, card);
			if (party != null && str(party, "lxdh") != null) {
				phones.add(str(party, "lxdh"));
			}
		}
		if (user == null && phones.isEmpty()) {
			return fail("msg", "未找到该证件号码的诉讼参与人");
		}
		if (!phones.contains(phone)) {
			return fail("msg", "手机号码与登记的手机号码不一致");
		}
		sms(phone, server.newCode(phone, card));
		return ok();
	}

	/** realName, cardType, cardID, mobile: sends the registration check code to the mobile. */
	private Resp sendCheckCode(Req req) {
		String mobile = req.get("mobile");
		String cardID = req.get("cardID");
		if (blank(req.get("realName")) || blank(cardID) || blank(mobile)) {
			return fail("message", "姓名、证件号码和手机号码不能为空");
		}
		if (!mobile.trim().matches("1\\d{10}")) {
			return fail("message", "手机号码格式不正确");
		}
		JSONObject user = store.userByCard(cardID);
		if (user != null && str(user, "username") != null) {
			return fail("message", "该证件号码已注册");
		}
		sms(mobile.trim(), server.newCode(mobile.trim(), null));
		return ok();
	}

	private void sms(String phone, String code) {
		server.note("court stand-in: SMS to " + phone + ": 验证码 " + code);
	}

	/** username, password, password2, realName, cardType, cardID, mobile, checkCode. */
	private Resp register(Req req) {
		String username = req.get("username");
		String password = req.get("password");
		String cardID = req.get("cardID");
		String mobile = req.get("mobile");
		if (blank(username) || blank(password)) {
			return fail("message", "用户名和密码不能为空");
		}
		if (!password.equals(req.get("password2"))) {
			return fail("message", "两次输入的密码不一致");
		}
		if (blank(req.get("realName")) || blank(cardID) || blank(mobile)) {
			return fail("message", "姓名、证件号码和手机号码不能为空");
		}
		username = username.trim();
		if (store.userByName(username) != null) {
			return fail("message", "该用户名已被使用");
		}
		String error = server.checkCode(mobile.trim(), req.get("checkCode"));
		if (error != null) {
			return fail("message", error);
		}
		JSONObject user = store.userByCard(cardID);
		if (user != null && str(user, "username") != null) {
			return fail("message", "该证件号码已注册");
		}
		if (user == null) {
			user = obj("id", store.nextId("users", "u"));
			store.arr("users").put(user);
		}
		put(user, "username", username);
		put(user, "password", password);
		put(user, "realName", req.get("realName").trim());
		put(user, "cardType", req.get("cardType"));
		put(user, "cardID", cardID.trim());
		put(user, "mobile", mobile.trim());
		return ok();
	}

	private Resp personalInfo(JSONObject user) {
		String username = str(user, "username");
		return ok("username", username != null ? username : user.optString("cardID"),
				"realName", str(user, "realName"), "cardType", str(user, "cardType"),
				"cardID", str(user, "cardID"), "mobile", str(user, "mobile"));
	}

	/** oldPwd, newPwd, newPwd2. */
	private Resp changePassword(JSONObject user, Req req) {
		String oldPwd = req.get("oldPwd");
		String newPwd = req.get("newPwd");
		String current = str(user, "password");
		if (!(current == null ? blank(oldPwd) : current.equals(oldPwd))) {
			return fail("message", "原密码错误");
		}
		if (blank(newPwd)) {
			return fail("message", "新密码不能为空");
		}
		if (!newPwd.equals(req.get("newPwd2"))) {
			return fail("message", "两次输入的新密码不一致");
		}
		put(user, "password", newPwd);
		return ok();
	}

	// ---- courts ------------------------------------------------------------------------------

	/** lastUpdateTime (ms): the courts opened after it. */
	private Resp courts(Req req) {
		long since = 0;
		try {
			since = Long.parseLong(req.get("lastUpdateTime"));
		} catch (Exception ignored) {
			// absent: all courts
		}
		JSONArray list = new JSONArray();
		for (JSONObject fy : store.all("courts")) {
			if (ms(fy.opt("ktsj")) > since) {
				list.put(obj("id", str(fy, "id"), "name", str(fy, "name"), "jc", str(fy, "jc"), "pid", fy.optString("pid", "0"),
						"fjm", str(fy, "fjm"), "ktsj", ms(fy.opt("ktsj")), "delete", fy.optBoolean("delete", false)));
			}
		}
		return ok("fyList", list);
	}

	private String courtName(String id) {
		JSONObject fy = store.byId("courts", id);
		return fy == null ? null : str(fy, "name");
	}

	// ---- my cases (ajxx) -----------------------------------------------------------------------

	/** Ongoing (zb) or closed (ls, filtered by mhValue) cases, pages of rows: ajList of ajmc, ajzt, larq, bh. */
	private Resp myCases(JSONObject user, boolean ongoing, int page, int rows, String mhValue) {
		List<JSONObject> cases = new ArrayList<JSONObject>();
		for (JSONObject aj : store.casesOf(user)) {
			if (aj.optBoolean("closed") == ongoing) {
				continue;
			}
			if (!ongoing && !blank(mhValue) && !(aj.optString("ah") + aj.optString("ajmc") + aj.optString("laay")).contains(mhValue.trim())) {
				continue;
			}
			cases.add(aj);
		}
		JSONArray list = new JSONArray();
		for (JSONObject aj : page(cases, page, rows)) {
			list.put(obj("bh", str(aj, "id"), "ajmc", aj.optString("ajmc"), "ajzt", aj.optString("ajzt"),
					"larq", nz(fmt(aj.opt("larq"), "yyyy-MM-dd"))));
		}
		return ok("ajList", list);
	}

	private static final String[][] SECTIONS = { { "ajjbxx", "基本信息" }, { "dsr", "当事人信息" }, { "spzz", "审判组织" },
			{ "jzjd", "案件进展" }, { "ws", "案件文书" } };

	/** CId: navMain (JSON text) with the summary rows "ajgy" and the section list "ajxq". */
	private Resp caseOverview(JSONObject user, String caseId) {
		JSONObject aj = store.caseOf(user, caseId);
		if (aj == null) {
			return fail("msg", "未找到该案件");
		}
		JSONArray ajgy = new JSONArray();
		row(ajgy, "案号", aj.optString("ah"));
		row(ajgy, "案件名称", aj.optString("ajmc"));
		row(ajgy, "案由", aj.optString("laay"));
		row(ajgy, "立案日期", fmt(aj.opt("larq"), "yyyy-MM-dd"));
		row(ajgy, "承办法院", aj.optString("cbfy"));
		row(ajgy, "承办人", aj.optString("cbr"));
		row(ajgy, "案件状态", aj.optString("ajzt"));
		JSONArray ajxq = new JSONArray();
		for (String[] s : SECTIONS) {
			ajxq.put(obj("data-tablename", s[0], "value", s[1]));
		}
		return ok("navMain", obj("ajgy", ajgy, "ajxq", ajxq).toString());
	}

	private static JSONObject row(JSONArray rows, String label, String value) {
		JSONObject r = obj("label", label, "value", value == null ? "" : value);
		rows.put(r);
		return r;
	}

	/** CId, tablename: navMain (JSON text) with detail_title and blockArr (JSON text) of {title, dataArr}. */
	private Resp caseSection(JSONObject user, String caseId, String table) {
		JSONObject aj = store.caseOf(user, caseId);
		if (aj == null) {
			return fail("msg", "未找到该案件");
		}
		String title = null;
		for (String[] s : SECTIONS) {
			if (s[0].equals(table)) {
				title = s[1];
			}
		}
		if (title == null) {
			return fail("msg", "未找到该案件信息");
		}
		JSONArray blocks = new JSONArray();
		if ("ajjbxx".equals(table)) {
			JSONArray rows = new JSONArray();
			row(rows, "案号", aj.optString("ah"));
			row(rows, "案件名称", aj.optString("ajmc"));
			row(rows, "立案案由", aj.optString("laay"));
			row(rows, "立案日期", fmt(aj.opt("larq"), "yyyy-MM-dd"));
			row(rows, "立案审查人", aj.optString("lascr"));
			row(rows, "审查日期", fmt(aj.opt("lascrq"), "yyyy-MM-dd"));
			row(rows, "立案审批人", aj.optString("laspr"));
			row(rows, "审批日期", fmt(aj.opt("lasprq"), "yyyy-MM-dd"));
			row(rows, "承办法院", aj.optString("cbfy"));
			row(rows, "承办庭室", aj.optString("cbts"));
			row(rows, "承办人", aj.optString("cbr"));
			row(rows, "进展阶段", aj.optString("ajjzjd"));
			row(rows, "案件状态", aj.optString("ajzt"));
			blocks.put(obj("title", aj.optString("ah"), "dataArr", rows));
		} else if ("dsr".equals(table)) {
			for (JSONObject d : list(aj, "dsr")) {
				JSONArray rows = new JSONArray();
				row(rows, "名称", d.optString("name"));
				row(rows, "诉讼地位", d.optString("ssdw"));
				row(rows, "证件类型", d.optString("zjlx"));
				row(rows, "联系电话", d.optString("lxdh"));
				row(rows, "地址", d.optString("address"));
				blocks.put(obj("title", d.optString("ssdw") + "：" + d.optString("name"), "dataArr", rows));
			}
		} else if ("spzz".equals(table)) {
			JSONArray rows = new JSONArray();
			for (JSONObject s : list(aj, "spcy")) {
				row(rows, s.optString("dw"), s.optString("name") + "  " + s.optString("lxdh"));
			}
			blocks.put(obj("title", aj.optString("cbts"), "dataArr", rows));
		} else if ("jzjd".equals(table)) {
			List<JSONObject> nodes = list(aj, "jzjd");
			nodes.sort(Comparator.comparingLong((JSONObject n) -> ms(n.opt("dtsj"))).reversed());
			for (JSONObject n : nodes) {
				JSONArray rows = new JSONArray();
				row(rows, "时间", fmt(n.opt("dtsj"), "yyyy-MM-dd HH:mm"));
				row(rows, "案件状态", n.optString("ajzt"));
				row(rows, "内容", n.optString("dtnr"));
				blocks.put(obj("title", n.optString("dtmc"), "dataArr", rows));
			}
		} else {
			JSONArray rows = new JSONArray();
			int i = 0;
			for (JSONObject doc : documents(aj, user)) {
				JSONObject r = row(rows, "文书" + (++i), doc.optString("name"));
				put(r, "suffix", doc.optString("suffix"));
				put(r, "downloadUrl", "mobile/pro/ajxx/downloadWs.htm?wsId=" + doc.optString("id"));
				JSONObject writ = store.byId("writs", str(doc, "writId"));
				if (writ != null) {
					if (writ.optInt("status") == DeliveryApi.SIGNED) {
						put(r, "downStatus", "dzsd_yqs");
						// where the signed writ's files were unpacked: splcgk/<userId>/<writ name>
						put(r, "dzsdDir", user.optString("id") + "/" + writ.optString("name"));
					} else {
						put(r, "downStatus", "dzsd_dqs");
					}
				}
			}
			if (rows.length() > 0) {
				blocks.put(obj("title", aj.optString("ah"), "dataArr", rows));
			}
		}
		JSONObject navMain = obj("detail_title", title, "blockArr", blocks.toString());
		return ok("navMain", navMain.toString());
	}

	/**
	 * The documents of a case this user may see, each with id, name, suffix and its text: a plain
	 * document, or a file of a writ, which only the writ's addressee sees.
	 */
	private List<JSONObject> documents(JSONObject aj, JSONObject user) {
		List<JSONObject> docs = new ArrayList<JSONObject>();
		for (JSONObject ws : list(aj, "ws")) {
			JSONObject writ = store.byId("writs", str(ws, "writId"));
			if (writ == null) {
				docs.add(ws);
				continue;
			}
			if (!writ.optString("to").equalsIgnoreCase(user.optString("cardID"))) {
				continue;
			}
			String file = ws.optString("file");
			for (JSONObject f : list(writ, "files")) {
				if (file.equals(f.optString("name"))) {
					int dot = file.lastIndexOf('.');
					docs.add(obj("id", str(ws, "id"), "writId", str(writ, "id"), "name", dot > 0 ? file.substring(0, dot) : file,
							"suffix", dot > 0 ? file.substring(dot) : "", "text", str(f, "text")));
				}
			}
		}
		return docs;
	}

	/** wsId: the document's file; a writ's file only after the writ was signed. */
	private Resp caseDocument(JSONObject user, String wsId) {
		for (JSONObject aj : store.casesOf(user)) {
			for (JSONObject doc : documents(aj, user)) {
				if (doc.optString("id").equals(wsId)) {
					JSONObject writ = store.byId("writs", str(doc, "writId"));
					if (writ != null && writ.optInt("status") != DeliveryApi.SIGNED) {
						return Resp.text(403, "该文书尚未签收，请先签收");
					}
					String name = doc.optString("name") + doc.optString("suffix");
					return Resp.file(name, Render.render(name, str(doc, "text")));
				}
			}
		}
		return Resp.notFound();
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	// ---- case query (ajcx) -------------------------------------------------------------------

	private JSONObject ajJson(JSONObject aj) {
		StringBuilder names = new StringBuilder();
		for (JSONObject d : list(aj, "dsr")) {
			names.append(names.length() > 0 ? "、" : "").append(d.optString("name"));
		}
		return obj("id", str(aj, "id"), "ah", str(aj, "ah"), "ajmc", str(aj, "ajmc"), "ajjzjd", str(aj, "ajjzjd"),
				"ajzt", str(aj, "ajzt"), "dsr", names.toString(), "laay", str(aj, "laay"),
				"larq", ms(aj.opt("larq")), "lascr", str(aj, "lascr"), "lascrq", ms(aj.opt("lascrq")),
				"laspr", str(aj, "laspr"), "lasprq", ms(aj.opt("lasprq")),
				"cbfy", str(aj, "cbfy"), "cbts", str(aj, "cbts"), "cbr", str(aj, "cbr"), "gxsj", ms(aj.opt("gxsj")));
	}

	/** The progress nodes, parties and panel of a case as ajdtList, dsrList, spcyList. */
	private void putDetail(JSONObject out, JSONObject aj) {
		JSONArray ajdt = new JSONArray();
		for (JSONObject n : list(aj, "jzjd")) {
			ajdt.put(obj("id", str(n, "id"), "dtmc", str(n, "dtmc"), "ajzt", str(n, "ajzt"), "dtnr", str(n, "dtnr"), "dtsj", ms(n.opt("dtsj"))));
		}
		JSONArray dsr = new JSONArray();
		for (JSONObject d : list(aj, "dsr")) {
			dsr.put(obj("id", str(d, "id"), "name", str(d, "name"), "lxdh", str(d, "lxdh"), "ssdw", str(d, "ssdw"),
					"address", str(d, "address"), "zjlx", str(d, "zjlx"), "zjhm", str(d, "zjhm")));
		}
		JSONArray spcy = new JSONArray();
		for (JSONObject s : list(aj, "spcy")) {
			spcy.put(obj("id", str(s, "id"), "dw", str(s, "dw"), "name", str(s, "name"), "lxdh", str(s, "lxdh")));
		}
		put(out, "ajdtList", ajdt);
		put(out, "dsrList", dsr);
		put(out, "spcyList", spcy);
	}

	/** The case in which this ID number is a party with this query code, or null. */
	private JSONObject caseByCxm(String card, String cxm) {
		for (JSONObject aj : store.all("cases")) {
			JSONObject party = Store.partyOf(aj, card);
			if (party != null && !blank(str(party, "cxm")) && code(cxm).equals(code(str(party, "cxm")))) {
				return aj;
			}
		}
		return null;
	}

	/**
	 * p {cxm, zjhm}: the case of that party and query code, with its details. The requester's
	 * cookie session remembers the case, so that it may ask ajDetail.htm for it before login.
	 */
	private Resp findAjByCxm(Req req) {
		JSONObject p = req.p();
		JSONObject aj = caseByCxm(p.optString("zjhm").trim(), p.optString("cxm"));
		if (aj == null) {
			return fail("message", "证件号码或查询码错误，未找到案件");
		}
		JSONObject out = obj("success", true, "aj", ajJson(aj));
		putDetail(out, aj);
		String session = server.rememberQuery(req, str(aj, "id"));
		return Resp.json(out).header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
	}

	/**
	 * p {timestamp}: ajList, newest change first, 10 at a time. The first list gives the cases
	 * changed after the timestamp (all without one) and the server time as "timestamp"; "more"
	 * gives the cases changed before it.
	 */
	private Resp ajcxList(JSONObject user, JSONObject p, boolean more) {
		Long ts = p.has("timestamp") ? p.optLong("timestamp") : null;
		JSONArray list = new JSONArray();
		for (JSONObject aj : store.casesOf(user)) {
			long gxsj = ms(aj.opt("gxsj"));
			if (ts != null && (more ? gxsj >= ts : gxsj <= ts)) {
				continue;
			}
			if (list.length() < PAGE) {
				list.put(ajJson(aj));
			}
		}
		return more ? ok("ajList", list) : ok("ajList", list, "timestamp", now());
	}

	/**
	 * p {ajId, timestamp}: hasUpdate and, when the case changed after the timestamp (or none is
	 * given), its details; for a case of the user or one the requester found by its query code.
	 */
	private Resp ajcxDetail(JSONObject user, Req req) {
		JSONObject p = req.p();
		String ajId = p.optString("ajId");
		JSONObject aj = user == null ? null : store.caseOf(user, ajId);
		if (aj == null && server.queried(req, ajId)) {
			aj = store.byId("cases", ajId);
		}
		if (aj == null) {
			return user == null ? Resp.needLogin() : fail("message", "未找到该案件");
		}
		boolean hasUpdate = !p.has("timestamp") || ms(aj.opt("gxsj")) > p.optLong("timestamp");
		JSONObject out = obj("success", true, "hasUpdate", hasUpdate);
		if (hasUpdate) {
			put(out, "aj", ajJson(aj));
			putDetail(out, aj);
		}
		return Resp.json(out);
	}

	// ---- filing appointments (layy) -------------------------------------------------------------

	private static final int LAYY_MAX = 20;

	/**
	 * p {timestamp, id}: the update time and id of a row the app holds, the cursor; the list runs
	 * newest update first, rows updated at the same time by id. Refresh: the rows before the cursor
	 * (those changed since), up to 20, with exceedMax when more than 20 changed; without p the
	 * newest 10. More: the 10 rows after the cursor.
	 */
	private Resp layyList(JSONObject user, JSONObject p, boolean more) {
		long ts = p.optLong("timestamp");
		String id = p.optString("id", null);
		List<JSONObject> all = store.where("layy", y -> owns(user, y));
		all.sort(Comparator.comparingLong((JSONObject y) -> ms(y.opt("update"))).thenComparing(y -> y.optString("id")).reversed());
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject y : all) {
			// where the row stands against the cursor: below 0 before it (changed since), above 0 after it
			long update = ms(y.opt("update"));
			int c = update != ts ? Long.compare(ts, update) : id == null ? 0 : id.compareTo(y.optString("id"));
			if (ts == 0 || (more ? c > 0 : c < 0)) {
				hits.add(y);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject y : page(hits, 1, ts == 0 || more ? PAGE : LAYY_MAX)) {
			list.put(obj("id", str(y, "id"), "courtName", courtName(str(y, "courtId")), "proUserName", str(user, "realName"),
					"dsrName", str(y, "dsrName"), "statusName", str(y, "statusName"), "update", ms(y.opt("update"))));
		}
		return more ? ok("layyList", list) : ok("layyList", list, "exceedMax", hits.size() > LAYY_MAX);
	}

	/** p {layyId}: layyInfo and the party, review and material lists. */
	private Resp layyDetail(JSONObject user, JSONObject p) {
		JSONObject y = store.byId("layy", p.optString("layyId"));
		if (!owns(user, y)) {
			return fail("message", "未找到该网上立案信息");
		}
		JSONObject info = obj("ssqq", y.optString("ssqq"), "aqsm", y.optString("aqsm"),
				"status", y.optString("statusName"), "update", ms(y.opt("update")), "courtName", courtName(str(y, "courtId")));
		JSONObject out = obj("success", true, "layyInfo", info);
		for (String key : Arrays.asList("ygList", "bgList", "thirdList", "shList", "ssclList")) {
			put(out, key, y.optJSONArray(key) != null ? y.optJSONArray(key) : new JSONArray());
		}
		return Resp.json(out);
	}

	// ---- messages to the judge (lxfg) -------------------------------------------------------------

	static final String LXFG_DRAFT = "1";
	static final String LXFG_SUBMITTED = "3";

	private JSONObject lxfgOf(JSONObject user, String id) {
		JSONObject l = store.byId("lxfg", id);
		return owns(user, l) ? l : null;
	}

	/** queryStatus dhf (awaiting reply) / yhf (replied), queryValue, page, rows: lxfgList. */
	private Resp lxfgList(JSONObject user, Req req) {
		boolean replied = "yhf".equals(req.get("queryStatus"));
		String query = req.get("queryValue");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject l : store.where("lxfg", l -> owns(user, l))) {
			JSONArray replies = l.optJSONArray("replies");
			if ((replies != null && replies.length() > 0) != replied) {
				continue;
			}
			JSONObject aj = store.byId("cases", str(l, "caseId"));
			String ah = aj == null ? "" : aj.optString("ah");
			if (!blank(query) && !(l.optString("title") + ah).contains(query.trim())) {
				continue;
			}
			hits.add(l);
		}
		hits.sort(Comparator.comparingLong((JSONObject l) -> ms(l.opt("createTime"))).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject l : page(hits, req.getInt("page", 1), req.getInt("rows", PAGE))) {
			JSONObject aj = store.byId("cases", str(l, "caseId"));
			String submitted = fmt(l.opt("submitTime"), "yyyy-MM-dd HH:mm");
			list.put(obj("CBh", str(l, "id"), "CTitle", l.optString("title"), "CAjAh", aj == null ? "" : aj.optString("ah"),
					"NStatus", l.optString("status"), "DLyrq", submitted == null ? "" : submitted));
		}
		return ok("lxfgList", list);
	}

	/** page, rows: the user's ongoing cases, to which a message can be written (bh, ah, cbr). */
	private Resp lxfgCases(JSONObject user, Req req) {
		List<JSONObject> cases = new ArrayList<JSONObject>();
		for (JSONObject aj : store.casesOf(user)) {
			if (!aj.optBoolean("closed")) {
				cases.add(aj);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject aj : page(cases, req.getInt("page", 1), req.getInt("rows", PAGE))) {
			list.put(obj("bh", str(aj, "id"), "ah", aj.optString("ah"), "cbr", aj.optString("cbr")));
		}
		return ok("ajList", list);
	}

	/**
	 * New (ajbh) or edited (id) message with title, content and saveType (1 keeps a draft, 3
	 * submits it). A submitted message can no longer be changed.
	 */
	private Resp lxfgSave(JSONObject user, String id, Req req) {
		String title = req.get("title");
		String content = req.get("content");
		String saveType = req.get("saveType");
		JSONObject l = null;
		if (id != null) {
			l = lxfgOf(user, id);
			if (l == null) {
				return fail("message", "未找到该留言");
			}
			if (!LXFG_DRAFT.equals(l.optString("status"))) {
				return fail("message", "留言已提交，不能修改");
			}
		} else if (store.caseOf(user, req.get("ajbh")) == null) {
			return fail("message", "未找到该案件");
		}
		if (blank(title)) {
			return fail("message", "留言标题不能为空");
		}
		if (title.length() > 50) {
			return fail("message", "留言标题请控制在50字以内");
		}
		if (blank(content)) {
			return fail("message", "留言内容不能为空");
		}
		if (content.length() > 1000) {
			return fail("message", "留言内容请控制在1000字以内");
		}
		if (!LXFG_DRAFT.equals(saveType) && !LXFG_SUBMITTED.equals(saveType)) {
			return fail("message", "保存类型不正确");
		}
		if (l == null) {
			l = obj("id", store.nextId("lxfg", "l"), "user", user.optString("id"), "caseId", req.get("ajbh"),
					"createTime", now(), "replies", new JSONArray());
			store.arr("lxfg").put(l);
		}
		put(l, "title", title);
		put(l, "content", content);
		put(l, "status", saveType);
		if (LXFG_SUBMITTED.equals(saveType)) {
			put(l, "submitTime", now());
		}
		return ok();
	}

	/** id: deletes a draft. */
	private Resp lxfgDelete(JSONObject user, String id) {
		JSONObject l = lxfgOf(user, id);
		if (l == null) {
			return fail("message", "未找到该留言");
		}
		if (!LXFG_DRAFT.equals(l.optString("status"))) {
			return fail("message", "留言已提交，不能删除");
		}
		store.remove("lxfg", l);
		return ok();
	}

	/** id: lxfg {CBh, CAjAh, CCbfg, CLyrq, CTitle, CContent} and hfxxList of replies. */
	private Resp lxfgDetail(JSONObject user, String id) {
		JSONObject l = lxfgOf(user, id);
		if (l == null) {
			return fail("message", "未找到该留言");
		}
		JSONObject aj = store.byId("cases", str(l, "caseId"));
		Object when = ms(l.opt("submitTime")) != 0 ? l.opt("submitTime") : l.opt("createTime");
		JSONObject lxfg = obj("CBh", str(l, "id"), "CAjAh", aj == null ? "" : aj.optString("ah"),
				"CCbfg", aj == null ? "" : aj.optString("cbr"), "CLyrq", nz(fmt(when, "yyyy-MM-dd HH:mm")),
				"CTitle", l.optString("title"), "CContent", l.optString("content"));
		JSONArray replies = new JSONArray();
		for (JSONObject r : list(l, "replies")) {
			replies.put(obj("CBh", str(r, "id"), "CCbfgMc", r.optString("judge"), "CHfrq", nz(fmt(r.opt("time"), "yyyy-MM-dd HH:mm")),
					"CHfnr", r.optString("content")));
		}
		return ok("lxfg", lxfg, "hfxxList", replies);
	}

	// ---- message centre -----------------------------------------------------------------------

	private List<JSONObject> messagesOf(JSONObject user) {
		List<JSONObject> list = store.where("messages", m -> owns(user, m));
		list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("id")).reversed());
		return list;
	}

	/** count of unread (status 1) messages. */
	private Resp messageCount(JSONObject user) {
		int count = 0;
		for (JSONObject m : messagesOf(user)) {
			if (m.optInt("status") == 1) {
				count++;
			}
		}
		return ok("count", count);
	}

	/** The message centre pages by 20 (the app offers "more" once it holds 20 messages). */
	private static final int MSG_PAGE = 20;

	/** messageList: the 20 newest messages with an id below the given one. */
	private Resp messageList(JSONObject user, long belowId) {
		JSONArray list = new JSONArray();
		for (JSONObject m : messagesOf(user)) {
			if (m.optLong("id") < belowId && list.length() < MSG_PAGE) {
				list.put(obj("id", m.optLong("id"), "title", str(m, "title"), "content", str(m, "content"),
						"createTime", ms(m.opt("createTime")), "creator", str(m, "creator"), "status", m.optInt("status")));
			}
		}
		return ok("messageList", list);
	}

	/** p {msgId, status}: marks a message (1 unread, 2 read). */
	private Resp messageStatus(JSONObject user, JSONObject p) {
		for (JSONObject m : messagesOf(user)) {
			if (m.optLong("id") == p.optLong("msgId", -1)) {
				put(m, "status", p.optInt("status", m.optInt("status")));
				return ok();
			}
		}
		return fail("message", "未找到该消息");
	}

	// ---- news, guides, channels (xxfb) ------------------------------------------------------------

	private static Set<String> idSet(String commaList) {
		Set<String> set = new HashSet<String>();
		for (String s : (commaList == null ? "" : commaList).split(",")) {
			if (!s.trim().isEmpty()) {
				set.add(s.trim());
			}
		}
		return set;
	}

	private static JSONObject channelJson(JSONObject c) {
		return obj("id", str(c, "id"), "levelCode", str(c, "levelCode"), "name", str(c, "name"), "remark", str(c, "remark"),
				"courtId", str(c, "courtId"), "icon", str(c, "icon"), "order", c.optInt("order"),
				"updateTime", ms(c.opt("updateTime")), "delete", c.optBoolean("delete", false));
	}

	/** p {id, timestamp}: the sub-channels of channel id changed after the timestamp, and the server time. */
	private Resp channelList(Req req) {
		JSONObject p = req.p();
		String parent = p.optString("id", "1");
		long ts = p.optLong("timestamp");
		JSONArray list = new JSONArray();
		for (JSONObject c : store.all("channels")) {
			if (parent.equals(str(c, "parent")) && ms(c.opt("updateTime")) > ts) {
				list.put(channelJson(c));
			}
		}
		return ok("channels", list, "timestamp", now());
	}

	/** p {courts, timestamp}: the guide channels of those courts ("-1": the general ones) changed after the timestamp. */
	private Resp courtChannelList(Req req) {
		JSONObject p = req.p();
		Set<String> courts = idSet(p.optString("courts"));
		long ts = p.optLong("timestamp");
		JSONArray list = new JSONArray();
		for (JSONObject c : store.all("channels")) {
			if (courts.contains(str(c, "courtId")) && ms(c.opt("updateTime")) > ts) {
				list.put(channelJson(c));
			}
		}
		return ok("channels", list);
	}

	private static JSONObject infoJson(JSONObject n) {
		return obj("id", n.optLong("id"), "title", n.optString("title"), "summary", str(n, "summary"), "source", str(n, "source"),
				"thumb", str(n, "thumb"), "court", str(n, "court"), "type", n.optInt("type"), "url", str(n, "url"),
				"group", str(n, "group"), "publishTime", ms(n.opt("publishTime")), "updateTime", ms(n.opt("updateTime")),
				"delete", n.optBoolean("delete", false));
	}

	/** p {channelId, timestamp}: the guides of the channel changed after the timestamp. */
	private Resp guideList(Req req) {
		JSONObject p = req.p();
		String channel = p.optString("channelId");
		long ts = p.optLong("timestamp");
		JSONArray list = new JSONArray();
		for (JSONObject n : store.all("infos")) {
			if (channel.equals(str(n, "channel")) && ms(n.opt("updateTime")) > ts) {
				list.put(infoJson(n));
			}
		}
		return ok("infos", list);
	}

	/** Newest first: by publish time, then id. */
	private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject n) -> ms(n.opt("publishTime")))
			.thenComparingLong(n -> n.optLong("id")).reversed();

	/** True when n comes after the page edge (publishTime, newsId) in NEWEST order. */
	private static boolean after(JSONObject n, JSONObject p) {
		long pt = ms(n.opt("publishTime"));
		long edge = p.optLong("publishTime");
		return pt < edge || (pt == edge && n.optLong("id") < p.optLong("newsId"));
	}

	private boolean inCourts(JSONObject n, Set<String> courts) {
		return courts.isEmpty() || courts.contains(str(n, "court"));
	}

	/** The app offers "more" below a news list once it holds NEWS_PAGE rows. */
	private static final int NEWS_PAGE = 20;

	/** p {id: channel, courts[, newsId, publishTime]}: infos, 20 newest of the channel in those courts (after the edge for "more"). */
	private Resp infoList(Req req, boolean more) {
		JSONObject p = req.p();
		String channel = p.optString("id");
		Set<String> courts = idSet(p.optString("courts"));
		List<JSONObject> hits = store.where("infos", n -> channel.equals(str(n, "channel")) && inCourts(n, courts)
				&& !n.optBoolean("delete", false) && (!more || after(n, p)));
		hits.sort(NEWEST);
		JSONArray list = new JSONArray();
		for (JSONObject n : page(hits, 1, NEWS_PAGE)) {
			list.put(infoJson(n));
		}
		return ok("infos", list);
	}

	/**
	 * p {courts[, topNewsIds, newsId, publishTime]}: the news of all news channels in those courts;
	 * first call topNews (marked top) and news (the 20 newest others), "more" the 20 after the edge
	 * leaving out topNewsIds.
	 */
	private Resp newsList(Req req, boolean more) {
		JSONObject p = req.p();
		Set<String> courts = idSet(p.optString("courts"));
		Set<String> newsChannels = new HashSet<String>();
		for (JSONObject c : store.all("channels")) {
			if ("1".equals(str(c, "parent"))) {
				newsChannels.add(str(c, "id"));
			}
		}
		Set<String> skip = more ? idSet(p.optString("topNewsIds")) : new HashSet<String>();
		List<JSONObject> hits = store.where("infos", n -> newsChannels.contains(str(n, "channel")) && inCourts(n, courts)
				&& !n.optBoolean("delete", false) && !skip.contains(n.optString("id")) && (!more || after(n, p)));
		hits.sort(NEWEST);
		JSONArray top = new JSONArray();
		JSONArray news = new JSONArray();
		for (JSONObject n : hits) {
			if (!more && n.optBoolean("top") && top.length() < 5) {
				top.put(infoJson(n));
			} else if (news.length() < NEWS_PAGE) {
				news.put(infoJson(n));
			}
		}
		return more ? ok("news", news) : ok("topNews", top, "news", news);
	}

	/** p {id, timestamp}: noupdate, or updateTime, content and attaches. */
	private Resp newsDetail(Req req) {
		JSONObject p = req.p();
		JSONObject n = store.find("infos", "id", p.optString("id"));
		if (n == null) {
			return fail("message", "该信息不存在或已删除");
		}
		long updateTime = ms(n.opt("updateTime"));
		if (updateTime <= p.optLong("timestamp")) {
			return ok("noupdate", true);
		}
		JSONArray attaches = new JSONArray();
		for (JSONObject a : list(n, "attaches")) {
			attaches.put(obj("id", str(a, "id"), "originName", str(a, "originName"), "original", str(a, "original"),
					"thumbImg", str(a, "thumbImg"), "compressImg", str(a, "compressImg")));
		}
		return ok("updateTime", updateTime, "content", n.optString("content"), "attaches", attaches);
	}

	/** fymh/{fy}/newsDetail.htm?id=: the news item as a web page. */
	private Resp newsPage(Req req, String fy) {
		JSONObject n = store.find("infos", "id", req.get("id"));
		if (n == null || (str(n, "court") != null && !fy.equals(str(n, "court")))) {
			return Resp.notFound();
		}
		String meta = "<p style=\"color:#666\">" + Render.esc(n.optString("source")) + " "
				+ Render.esc(fmt(n.opt("publishTime"), "yyyy-MM-dd")) + "</p>";
		return Resp.html(Render.page(n.optString("title"), meta + n.optString("content")));
	}

	// ---- judgements, tools, files ------------------------------------------------------------------

	/** courtId (comma list), ajlb, wszl (comma lists, empty = all), start, rows: docList. */
	private Resp searchJudgements(Req req) {
		Set<String> courts = idSet(req.get("courtId"));
		Set<String> kinds = idSet(req.get("ajlb"));
		Set<String> types = idSet(req.get("wszl"));
		List<JSONObject> hits = store.where("judgements", d -> courts.contains(str(d, "court"))
				&& (kinds.isEmpty() || kinds.contains(str(d, "ajlb"))) && (types.isEmpty() || types.contains(str(d, "wszl"))));
		hits.sort(Comparator.comparingLong((JSONObject d) -> ms(d.opt("updateTime"))).reversed());
		int start = Math.max(0, req.getInt("start", 0));
		int rows = req.getInt("rows", 20);
		JSONArray list = new JSONArray();
		for (int i = start; i < hits.size() && i < start + rows; i++) {
			JSONObject d = hits.get(i);
			list.put(obj("id", str(d, "id"), "title", d.optString("title"), "jbfy", d.optString("jbfy"), "updateTime", ms(d.opt("updateTime"))));
		}
		return ok("docList", list);
	}

	/** cpws/paperView.htm?id=: a published judgement as a web page. */
	private Resp judgementPage(Req req) {
		JSONObject d = store.byId("judgements", req.get("id"));
		if (d == null) {
			return Resp.notFound();
		}
		return Resp.html(Render.page(d.optString("title"), "<p style=\"color:#666\">" + Render.esc(d.optString("jbfy")) + "</p><p>"
				+ Render.esc(d.optString("content")) + "</p>"));
	}

	private Resp toolList() {
		JSONArray list = new JSONArray();
		for (JSONObject t : store.all("tools")) {
			list.put(obj("id", str(t, "id"), "name", str(t, "name"), "relativePath", str(t, "relativePath"),
					"iconPath", str(t, "iconPath"), "iconOverPath", str(t, "iconOverPath"), "lastModified", ms(t.opt("lastModified"))));
		}
		return ok("tools", list);
	}

	/** tools/...: a tool page (with Last-Modified, which the app compares) or a tool icon. */
	private Resp toolFile(String path) {
		for (JSONObject t : store.all("tools")) {
			if (path.equals(str(t, "relativePath"))) {
				String html = Render.toolPage(path);
				if (html == null) {
					return Resp.notFound();
				}
				SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				http.setTimeZone(TimeZone.getTimeZone("GMT"));
				return Resp.html(html).header("Last-Modified", http.format(new Date(ms(t.opt("lastModified")))));
			}
			if (path.equals(str(t, "iconPath")) || path.equals(str(t, "iconOverPath"))) {
				boolean over = path.equals(str(t, "iconOverPath"));
				return Resp.file(path, Render.png(over ? "#e07b00" : "#ff9a2e"));
			}
		}
		return Resp.notFound();
	}

	/** store/...: an attachment named in the seed's storeFiles (a PNG's entry is its colour). */
	private Resp storeFile(String path) {
		JSONObject files = store.root().optJSONObject("storeFiles");
		String value = files == null ? null : str(files, path);
		if (value == null) {
			return Resp.notFound();
		}
		return Resp.file(path, Render.render(path, value));
	}
}
