/*
 * Stand-in for the servers the app talks to and that cannot be had here: the mirrors that serve the university list
 * (m1/m2.mirror.example), each university's course-registration server (univ1/univ2.stub.example: login, menu
 * checks, lecture search and lists, basket, registration, timetable, local DB and resource packs, logo and the
 * WebView pages), the QuaviFen wait-room server (wait.stub.example, /ts.wseq) and the crash-report upload address.
 * One HTTP server routes by path (the Host header is not needed). Its data is stubs/data.xml; the contract is
 * ../shared/design/protocol.md. Start: java stubs.StandInServer [port] (default 80), or StandInServer.start(port).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class StandInServer {
	static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data.xml"));
	static final Path ASSETS = Paths.get(System.getProperty("stubs.assets", "src/main/assets"));
	static final String DAYS = "MoTuWeThFrSaSu";
	static final Object LOCK = new Object();
	static final SecureRandom RND = new SecureRandom();

	static Element root;
	static Map<String, Univ> univs = new LinkedHashMap<>();
	static Map<String, Sess> sessions = new HashMap<>();
	static List<Map<String, String>> crashes = new ArrayList<>();
	static Map<String, Long> waiting = new LinkedHashMap<>();
	static Map<String, Long> admitted = new HashMap<>();
	static int waitLimit, waitTtl, port, keySeq;
	static boolean macroCheck = true;
	static int loginCode = 200;
	static String loginMsg = "";
	static String logoutMsg = "You have been logged out.";

	private HttpServer server;
	private ExecutorService pool;

	static class Univ {
		Element el;
		String code, root, stat, pid, year, term;
		int creditLimit;
		boolean basketOpen, sugangOpen, gateClosed;
		Map<String, Element> depts = new LinkedHashMap<>(), profs = new LinkedHashMap<>();
		List<Lect> lects = new ArrayList<>();
		Map<String, Student> students = new LinkedHashMap<>();
		String a(String n) { return el.getAttribute(n); }
	}

	static class Lect {
		String code, ban, name, dept, prof, plan;
		int credit, cap;
		List<String> slots;
	}

	static class Student {
		String id, pwd, name, dept, grade;
		Set<String> taken;
		List<Entry> basket = new ArrayList<>(), regs = new ArrayList<>();
	}

	static class Entry {
		Lect l;
		boolean retake;
		Entry(Lect l, boolean retake) { this.l = l; this.retake = retake; }
	}

	static class Sess {
		Univ u;
		Student st;
		List<String> v;
		String ticket;
		boolean human;
	}

	static class Res {
		int code;
		String msg;
		Res(int code, String msg) { this.code = code; this.msg = msg; }
	}

	// ---------------------------------------------------------------- start, stop and hooks for tests

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("StandInServer listening on port " + port + ", data " + DATA.toAbsolutePath());
	}

	public static StandInServer start(int p) throws Exception {
		reset();
		StandInServer s = new StandInServer();
		s.server = HttpServer.create(new InetSocketAddress(p), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.createContext("/", StandInServer::handle);
		s.server.start();
		port = s.server.getAddress().getPort();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Reloads the data file and forgets sessions, queue, crash reports and all changes to baskets and registrations. */
	public static void reset() throws Exception {
		synchronized (LOCK) {
			load();
			sessions.clear();
			crashes.clear();
			waiting.clear();
			admitted.clear();
			macroCheck = true;
			loginCode = 200;
			loginMsg = "";
			logoutMsg = "You have been logged out.";
		}
	}

	/** Makes a correct login answer this code and message: 201 logs in after the notice, others (999...) refuse. */
	public static void setLoginReply(int code, String message) { synchronized (LOCK) { loginCode = code; loginMsg = message; } }

	/** Makes the logout answer 200 with this message. */
	public static void setLogoutReply(String message) { synchronized (LOCK) { logoutMsg = message; } }

	/** Closes (302 on opcode 5101) or opens the QuaviFen gate of a university. */
	public static void closeGate(String univCode, boolean closed) { synchronized (LOCK) { byCode(univCode).gateClosed = closed; } }

	/** Opens or closes the basket ("basket") or registration ("sugang") period of a university. */
	public static void setOpen(String univCode, String service, boolean open) {
		synchronized (LOCK) {
			if (service.equals("basket")) byCode(univCode).basketOpen = open; else byCode(univCode).sugangOpen = open;
		}
	}

	/** With the check on (default), the first registration of a session answers 118 with a ticket. */
	public static void setMacroCheck(boolean on) { macroCheck = on; }

	public static List<Map<String, String>> crashReports() { synchronized (LOCK) { return new ArrayList<>(crashes); } }

	public static int queueLength() { synchronized (LOCK) { return waiting.size(); } }

	/** The app's scheme: AES/ECB/PKCS5Padding, key univCode + "_", lower-case hex. */
	public static String encrypt(String univCode, String plain) throws Exception {
		return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, univCode).doFinal(plain.trim().getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String univCode, String hex) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, univCode).doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
	}

	static Cipher cipher(int mode, String univCode) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec((univCode + "_").getBytes(StandardCharsets.UTF_8), "AES"));
		return c;
	}

	// ---------------------------------------------------------------- data

	static void load() throws Exception {
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DATA.toFile()).getDocumentElement();
		Element w = kids(root, "wait").get(0);
		waitLimit = Integer.parseInt(w.getAttribute("limit"));
		waitTtl = Integer.parseInt(w.getAttribute("ttl"));
		univs.clear();
		for (Element e : kids(root, "univ")) {
			Univ u = new Univ();
			u.el = e;
			u.code = e.getAttribute("univCode");
			u.root = e.getAttribute("contextRoot");
			u.stat = e.getAttribute("contextRootStatic");
			u.pid = e.getAttribute("pid");
			u.year = e.getAttribute("year");
			u.term = e.getAttribute("term");
			u.creditLimit = Integer.parseInt(e.getAttribute("creditLimit"));
			u.basketOpen = "Y".equals(e.getAttribute("basketOpen"));
			u.sugangOpen = "Y".equals(e.getAttribute("sugangOpen"));
			for (Element d : kids(e, "dept")) u.depts.put(d.getAttribute("code"), d);
			for (Element d : kids(e, "prof")) u.profs.put(d.getAttribute("code"), d);
			for (Element d : kids(e, "lecture")) {
				Lect l = new Lect();
				l.code = d.getAttribute("code");
				l.ban = d.getAttribute("ban");
				l.name = d.getAttribute("name");
				l.dept = d.getAttribute("dept");
				l.prof = d.getAttribute("prof");
				l.plan = d.getAttribute("plan");
				l.credit = Integer.parseInt(d.getAttribute("credit"));
				l.cap = Integer.parseInt(d.getAttribute("cap"));
				l.slots = Arrays.asList(d.getAttribute("time").trim().split("\\s+"));
				u.lects.add(l);
			}
			for (Element d : kids(e, "student")) {
				Student s = new Student();
				s.id = d.getAttribute("id");
				s.pwd = d.getAttribute("pwd");
				s.name = d.getAttribute("name");
				s.dept = d.getAttribute("dept");
				s.grade = d.getAttribute("grade");
				s.taken = new HashSet<>(words(d.getAttribute("taken")));
				for (String cb : words(d.getAttribute("basket"))) s.basket.add(new Entry(lect(u, cb.split("-")[0], cb.split("-")[1]), false));
				for (String cb : words(d.getAttribute("registered"))) s.regs.add(new Entry(lect(u, cb.split("-")[0], cb.split("-")[1]), false));
				u.students.put(s.id, s);
			}
			univs.put(u.root, u);
		}
	}

	static List<Element> kids(Element e, String tag) {
		List<Element> r = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element && ((Element) nl.item(i)).getTagName().equals(tag)) r.add((Element) nl.item(i));
		return r;
	}

	static List<String> words(String s) { return s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s+")); }

	static Univ byCode(String code) {
		for (Univ u : univs.values()) if (u.code.equals(code)) return u;
		throw new IllegalArgumentException("unknown university " + code);
	}

	/** The section, or with no section given the first section of the lecture; null if there is none. */
	static Lect lect(Univ u, String code, String ban) {
		for (Lect l : u.lects)
			if (l.code.equalsIgnoreCase(code) && (ban == null || ban.isEmpty() || l.ban.equals(ban))) return l;
		return null;
	}

	static int seatsTaken(Univ u, Lect l) {
		int n = 0;
		for (Student s : u.students.values()) for (Entry e : s.regs) if (e.l == l) n++;
		return n;
	}

	static String profName(Univ u, Lect l) { return u.profs.get(l.prof).getAttribute("name"); }

	static String deptColor(Univ u, String dept) { return u.depts.get(dept).getAttribute("color"); }

	static Entry entry(List<Entry> list, String code) {
		for (Entry e : list) if (e.l.code.equals(code)) return e;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange x) {
		try {
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			if (x.getRequestMethod().equals("POST")) q.putAll(query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object[] r;
			synchronized (LOCK) {
				r = route(x.getRequestURI().getRawPath(), q);
			}
			byte[] body = r[1] instanceof byte[] ? (byte[]) r[1] : ((String) r[1]).getBytes(StandardCharsets.UTF_8);
			int status = r.length > 2 ? (Integer) r[2] : 200;
			x.getResponseHeaders().set("Content-Type", (String) r[0]);
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try { x.sendResponseHeaders(500, -1); } catch (Exception ignore) { }
		} finally {
			x.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			int i = part.indexOf('=');
			String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
			try { v = URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException ignore) { }
			q.putIfAbsent(k, v);
		}
		return q;
	}

	static final String XML = "text/xml; charset=UTF-8", HTML = "text/html; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";

	static Object[] route(String path, Map<String, String> q) throws Exception {
		if (path.endsWith("/univxml/campus/university_5.xml")) return new Object[] {XML, univList()};
		if (path.equals("/ts.wseq")) return new Object[] {TEXT, waitRoom(q)};
		if (path.equals("/crashlog")) {
			crashes.add(q);
			System.out.println("[stand-in] crash report " + q.get("PACKAGE") + " " + q.get("VERSION") + ": " + q.get("MESSAGE"));
			return new Object[] {TEXT, "OK"};
		}
		if (path.equals("/find")) return new Object[] {HTML, findPage(path, q)};
		for (Univ u : univs.values()) {
			if (path.startsWith("/" + u.stat + "/") || path.startsWith("/" + u.root + "/")) {
				String rest = path.substring(path.startsWith("/" + u.stat + "/") ? u.stat.length() + 1 : u.root.length() + 1);
				Object[] r = univRoute(u, rest, path, q);
				if (r != null) return r;
			}
		}
		return new Object[] {TEXT, "not found", 404};
	}

	static Object[] univRoute(Univ u, String rest, String path, Map<String, String> q) throws Exception {
		switch (rest) {
			case "/res/res.xml": return u.a("appImage").equals("Y") ? new Object[] {XML, xml(ret(200, crc(resourceZip())))} : null;
			case "/res/res.zip": return u.a("appImage").equals("Y") ? new Object[] {"application/zip", resourceZip()} : null;
			case "/db/db.xml": return new Object[] {XML, xml(ret(200, crc(dbZip(u))))};
			case "/db/db.zip": return new Object[] {"application/zip", dbZip(u)};
			case "/logo.png": return new Object[] {"image/png", logo(u)};
			case "/login": case "/core": case "/basket": case "/sugang": break;
			default: return null;
		}
		String op = q.getOrDefault("attribute", "");
		if (op.equals("loginCheck")) return new Object[] {XML, xml(login(u, q))};
		boolean page = op.startsWith("jsp_") || op.equals("notice") || op.equals("lectPlan") || op.equals("retake");
		Sess s = session(u, q);
		if (s == null) {
			String msg = "Your session has ended. Please log in again.";
			return page ? new Object[] {HTML, page("Session", "<p>" + esc(msg) + "</p>" + script("call('999'," + js(msg) + ")"))}
				: new Object[] {XML, xml(ret(999, msg))};
		}
		if (page) return new Object[] {HTML, webPage(s, rest, op, path, q)};
		return new Object[] {XML, xml(api(s, rest, op, q))};
	}

	// ---------------------------------------------------------------- university list, login, session

	static String univList() throws Exception {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<univList");
		attrs(b, root, null);
		b.append(">\n");
		for (Univ u : univs.values()) {
			b.append("  <univ");
			attrs(b, u.el, u.code);
			b.append("/>\n");
		}
		return b.append("</univList>\n").toString().replace("${port}", String.valueOf(port));
	}

	static void attrs(StringBuilder b, Element e, String univCode) throws Exception {
		NamedNodeMap m = e.getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			String n = m.item(i).getNodeName(), v = m.item(i).getNodeValue();
			if (n.equals("serviceURL")) v = encrypt(univCode, v);
			b.append(' ').append(n).append("=\"").append(esc(v)).append('"');
		}
	}

	static String login(Univ u, Map<String, String> q) throws Exception {
		Student st = u.students.get(q.getOrDefault("id", "").trim());
		String pwd;
		try { pwd = decrypt(u.code, q.getOrDefault("pwd", "")); } catch (Exception e) { pwd = null; }
		if (st == null || !st.pwd.equals(pwd)) return ret(400, "The student ID or the password is wrong.");
		if (loginCode != 200 && loginCode != 201) return ret(loginCode, loginMsg);
		Sess s = new Sess();
		s.u = u;
		s.st = st;
		// id is the university code: the app looks its university up with the id this reply gives (protocol.md 4.3).
		s.v = List.of(u.year, u.term, u.code, token(), token());
		sessions.put(s.v.get(3), s);
		return el("return", "code", String.valueOf(loginCode), "message", loginMsg, "id", u.code, "year", u.year, "term", u.term, "key", s.v.get(3),
			"nid", s.v.get(4), "pid", u.pid, "name", st.name, "info", u.depts.get(st.dept).getAttribute("name") + " / year " + st.grade,
			"stdInfo", st.id + " " + st.name, "tryCnt", "0", "menu_type", "0", "main_hybrid_type", "0", "main_type", "0",
			"prof_type", "%", "sbjt_type", "%", "hakgwa_type", "%", "stud_hakgwa", st.dept, "stud_prof", "%", "basketYN", "Y",
			"app_image_info", "/res/res.xml", "app_image_url", "/res/res.zip", "sqlite_info", "/db/db.xml", "sqlite_url", "/db/db.zip");
	}

	static String token() { return Long.toHexString(RND.nextLong() & Long.MAX_VALUE); }

	/** The session named by param= (AES of year@term@id@key@pid) or by the plain year, term, id, key, pid; null if unknown. */
	static Sess session(Univ u, Map<String, String> q) {
		List<String> v;
		if (q.containsKey("param")) {
			try {
				String[] p = decrypt(u.code, q.get("param")).split("@", -1);
				v = p.length < 5 ? null : Arrays.asList(p).subList(p.length - 5, p.length);
			} catch (Exception e) { return null; }
		} else {
			v = Arrays.asList(q.get("year"), q.get("term"), q.get("id"), q.get("key"), q.get("pid"));
		}
		Sess s = v == null ? null : sessions.get(v.get(3));
		return s != null && s.u == u && s.v.equals(v) ? s : null;
	}

	// ---------------------------------------------------------------- XML API

	static String api(Sess s, String svc, String op, Map<String, String> q) throws Exception {
		Univ u = s.u;
		Student st = s.st;
		switch (svc + "?" + op) {
			case "/login?logout":
				sessions.remove(s.v.get(3));
				return ret(200, logoutMsg);
			case "/core?sugangCheck": return ret(200, "");
			case "/basket?sugangCheck": return u.basketOpen ? ret(200, "") : ret(400, "The basket period is closed.");
			case "/sugang?sugangCheck": case "/core?spareCheck":
				return u.sugangOpen ? ret(200, "") : ret(400, "Registration is closed.");
			case "/core?outerDBMSCall": return ret(200, "") + search(u, q.getOrDefault("mode", "0"), q.getOrDefault("equals", "").trim());
			case "/core?lectureDetail": {
				StringBuilder b = new StringBuilder(ret(200, ""));
				for (Lect l : sections(u, q)) {
					if (!"S".equals(q.get("sugangGbn"))) { b.append(row(u, l)); continue; }
					String why = entry(st.regs, l.code) != null ? "Already registered." : seatsTaken(u, l) >= l.cap ? "No seats left." : null;
					b.append(row(u, l, "btn_first", why == null ? "E" : "D", "msg_first", why == null ? "" : why,
						"message", "Register for " + l.name + " (" + l.ban + ")?"));
				}
				return b.toString();
			}
			case "/basket?sugangList": {
				StringBuilder b = new StringBuilder(ret(200, ""));
				String gbn = q.getOrDefault("sugangGbn", "");
				for (Entry e : st.basket) {
					Lect l = e.l;
					if (gbn.equals("B"))
						b.append(row(u, l, "btn_first", entry(st.regs, l.code) != null ? "D" : "E", "msg_first", "Registered lectures stay in the basket.",
							"btn_second", sections(u, l.code).size() > 1 ? "E" : "",
							"param_second", "&curBan=" + l.ban, "message", "Remove " + l.name + " from your basket?"));
					else if (gbn.equals("S"))
						b.append(row(u, l, "btn_first", entry(st.regs, l.code) != null ? "D" : "E", "msg_first", "Already registered.",
							"param_first", e.retake ? "&retake=Y" : "", "message", "Register for " + l.name + " (" + l.ban + ")?"));
					else b.append(row(u, l, "btn_first", "R"));
				}
				return b.toString();
			}
			case "/sugang?sugangList": return ret(200, "") + rows(u, st.regs);
			case "/core?tempList": {
				StringBuilder b = new StringBuilder(ret(200, ""));
				for (String code : st.taken) b.append(row(u, lect(u, code, null), "btn_first", "R"));
				return b.toString();
			}
			case "/basket?sugangSave": case "/sugang?sugangSave": {
				Res r = save(s, svc.equals("/basket"), q.getOrDefault("lectCd", ""), q.get("bunban"), q);
				return ret(r.code, r.msg);
			}
			case "/basket?sugangDelete": {
				Res r = basketDelete(s, q.getOrDefault("lectCd", ""));
				return ret(r.code, r.msg);
			}
			case "/basket?timeMatrix": case "/sugang?timeMatrix": {
				StringBuilder b = new StringBuilder(ret(200, "") + el("lectures", "day", "5", "time", "9",
					"timeDisplay", "09:00,10:00,11:00,12:00,13:00,14:00,15:00,16:00,17:00"));
				for (Entry e : svc.equals("/basket") ? st.basket : st.regs)
					for (String t : e.l.slots)
						b.append(el("lecture", "lectCd", e.l.code, "contents", e.l.name + " (" + e.l.ban + ") / " + profName(u, e.l),
							"color", deptColor(u, e.l.dept), "day", t.substring(2), "time", String.valueOf(DAYS.indexOf(t.substring(0, 2)) / 2 + 1)));
				return b.toString();
			}
			default: return ret(404, "Unknown request " + op + ".");
		}
	}

	/** outerDBMSCall: mode 0 lectures by name or code, 1 departments, 2 professors, 3 lectures of a department, 4 of a professor. */
	static String search(Univ u, String mode, String word) {
		StringBuilder b = new StringBuilder();
		String w = word.toLowerCase();
		if (mode.equals("1") || mode.equals("2")) {
			for (Element d : (mode.equals("1") ? u.depts : u.profs).values()) {
				String name = d.getAttribute("name"), code = d.getAttribute("code");
				if (!(name + " " + code).toLowerCase().contains(w)) continue;
				b.append(el("lecture", "lectCd", code, "lectCd_disp", code, "lectName", name, "contents", name,
					"fgColor", deptColor(u, mode.equals("1") ? code : d.getAttribute("dept")), "bgColor", "#FFFFFF", "skip_subject", "N"));
			}
			return b.toString();
		}
		Set<String> seen = new HashSet<>();
		for (Lect l : u.lects) {
			boolean hit = mode.equals("3") ? l.dept.equals(word) : mode.equals("4") ? l.prof.equals(word)
				: (l.name + " " + l.code).toLowerCase().contains(w);
			if (hit && seen.add(l.code))
				b.append(el("lecture", "lectCd", l.code, "lectCd_disp", l.code, "lectName", l.name, "contents", l.name,
					"fgColor", deptColor(u, l.dept), "bgColor", "#FFFFFF", "skip_subject", "N"));
		}
		return b.toString();
	}

	static List<Lect> sections(Univ u, String code) {
		List<Lect> r = new ArrayList<>();
		for (Lect l : u.lects) if (l.code.equalsIgnoreCase(code)) r.add(l);
		return r;
	}

	/** Sections of lectCd, only those of profCd when one is given. */
	static List<Lect> sections(Univ u, Map<String, String> q) {
		List<Lect> r = new ArrayList<>();
		String prof = q.getOrDefault("profCd", "");
		for (Lect l : sections(u, q.getOrDefault("lectCd", ""))) if (prof.isEmpty() || !u.profs.containsKey(prof) || l.prof.equals(prof)) r.add(l);
		return r;
	}

	static String rows(Univ u, List<Entry> list) {
		StringBuilder b = new StringBuilder();
		for (Entry e : list) b.append(row(u, e.l, "btn_first", "R"));
		return b.toString();
	}

	static String row(Univ u, Lect l, String... more) {
		List<String> kv = new ArrayList<>(List.of("lectCd", l.code, "lectBan", l.ban, "lectCd_disp", l.code + "-" + l.ban,
			"lectName", l.name, "contents", info(u, l).replace("\n", "\\n"), "fgColor", deptColor(u, l.dept), "bgColor", "#FFFFFF",
			"credit", String.valueOf(l.credit), "unitCnt", "1", "lectPlanYN", "Y", "skip_subject", "N"));
		kv.addAll(List.of(more));
		return el("lecture", kv.toArray(new String[0]));
	}

	static String info(Univ u, Lect l) {
		return "Prof. " + profName(u, l) + " / " + String.join(" ", l.slots) + "\n" + l.credit + " credits / "
			+ seatsTaken(u, l) + " of " + l.cap + " seats taken";
	}

	// ---------------------------------------------------------------- the rules

	static Res save(Sess s, boolean basket, String code, String ban, Map<String, String> q) {
		Univ u = s.u;
		Lect l = lect(u, code, ban);
		if (l == null) return new Res(400, "There is no lecture " + code + (ban == null ? "" : "-" + ban) + ".");
		List<Entry> list = basket ? s.st.basket : s.st.regs;
		if (entry(list, l.code) != null) return new Res(400, l.name + " is already in your " + (basket ? "basket." : "registration."));
		if (!basket && macroCheck && !s.human) {
			if (s.ticket == null || !s.ticket.equals(q.get("ticket"))) {
				s.ticket = token();
				return new Res(118, s.ticket);
			}
			s.human = true;
			s.ticket = null;
		}
		boolean retake = "Y".equals(q.get("retake"));
		if (s.st.taken.contains(l.code) && !retake)
			return new Res(300, l.name + " was taken before; it can only be taken again as a retake.@RETAKE");
		if (!l.dept.equals(s.st.dept) && !"Y".equals(q.get("confirm")))
			return new Res(301, l.name + " is a lecture of " + u.depts.get(l.dept).getAttribute("name") + (basket ? ". Add it anyway?" : ". Register anyway?") + "@&confirm=Y");
		if (!basket) {
			if (seatsTaken(u, l) >= l.cap) return new Res(400, l.name + " (" + l.ban + ") is full.");
			int credits = l.credit;
			for (Entry e : list) credits += e.l.credit;
			if (credits > u.creditLimit) return new Res(400, "That would make " + credits + " credits; the limit is " + u.creditLimit + ".");
			for (Entry e : list)
				for (String t : l.slots)
					if (e.l.slots.contains(t)) return new Res(400, l.name + " clashes with " + e.l.name + " (" + e.l.ban + ") at " + t + ".");
		}
		list.add(new Entry(l, retake));
		return new Res(200, l.name + " (" + l.ban + ") " + (basket ? "is now in your basket." : "is registered."));
	}

	static Res basketDelete(Sess s, String code) {
		Entry e = entry(s.st.basket, code);
		if (e == null) return new Res(100, "That lecture is no longer in your basket. The list is reloaded.");
		s.st.basket.remove(e);
		return new Res(200, e.l.name + " was removed from your basket.");
	}

	// ---------------------------------------------------------------- WebView pages

	static String webPage(Sess s, String svc, String op, String path, Map<String, String> q) {
		Univ u = s.u;
		Student st = s.st;
		String self = link(path, q, "do", "c", "b", "retake", "confirm", "ticket");
		if (q.containsKey("do")) {
			String act = q.get("do"), c = q.getOrDefault("c", "");
			Res r;
			if (act.equals("basket") || act.equals("sugang")) r = save(s, act.equals("basket"), c, q.get("b"), q);
			else if (act.equals("delete")) r = basketDelete(s, c);
			else if (act.equals("cancel")) {
				Entry e = entry(st.regs, c);
				if (e != null) st.regs.remove(e);
				r = e == null ? new Res(400, "You are not registered for " + c + ".") : new Res(200, "Registration for " + e.l.name + " was cancelled.");
			} else {
				Entry e = entry(st.basket, c);
				Lect l = lect(u, c, q.get("b"));
				if (e != null && l != null) e.l = l;
				r = e == null || l == null ? new Res(400, "There is no such basket entry.") : new Res(100, l.name + " is now section " + l.ban + ".");
			}
			return outcome(r, link(path, q, "ticket"), self);
		}
		String gbn = q.getOrDefault("sugangGbn", "");
		switch (svc + "?" + op) {
			case "/core?notice": return notices(u);
			case "/core?lectPlan": {
				Lect l = lect(u, q.getOrDefault("lectCd", ""), q.get("bunban"));
				if (l == null) return page("Lecture plan", "<p>There is no such lecture.</p>");
				return page(l.name + " (" + l.code + "-" + l.ban + ")", "<p>" + esc(info(u, l)).replace("\n", "<br>") + "</p><p>"
					+ esc(l.plan.isEmpty() ? "No plan has been published for this lecture yet." : l.plan) + "</p>");
			}
			case "/core?retake": {
				List<Lect> ls = new ArrayList<>();
				for (String code : st.taken) ls.addAll(sections(u, code));
				String p = q.getOrDefault("page", "0"), act = p.equals("1") ? "basket" : p.equals("2") ? "sugang" : null;
				return page("Retake", table(u, ls, l -> act == null ? "" : btn(act.equals("basket") ? "Add as retake" : "Register as retake",
					action(self, act, l, "&retake=Y"))));
			}
			case "/core?jsp_lectureDetail": case "/sugang?jsp_lectureDetail":
				return page("Sections", table(u, sections(u, q), l -> gbn.equals("S") ? btn("Register", action(self, "sugang", l, ""))
					: btn("Add to basket", action(self, "basket", l, ""))));
			case "/core?jsp_basketList": return page("My basket", table(u, lects(st.basket), l -> ""));
			case "/sugang?jsp_basketList": return basketForRegistration(s, self);
			case "/core?jsp_sugangList": return page("Registered lectures", table(u, lects(st.regs), l -> ""));
			case "/basket?jsp_sugangList": return page("My basket", table(u, lects(st.basket), l -> btn("Remove", action(self, "delete", l, ""))));
			case "/sugang?jsp_sugangList": return page("Registered lectures", table(u, lects(st.regs), l -> btn("Cancel", action(self, "cancel", l, ""))));
			case "/core?jsp_tempList": {
				List<Lect> ls = new ArrayList<>();
				for (String code : st.taken) ls.add(lect(u, code, null));
				return page("Lectures taken before", table(u, ls, l -> ""));
			}
			case "/core?jsp_mainList":
				switch (q.getOrDefault("search_idx", "1")) {
					case "2": return page("Lectures", table(u, u.lects, l -> btn("Add to basket", action(self, "basket", l, ""))));
					case "3": return page("My basket", table(u, lects(st.basket), l -> btn("Remove", action(self, "delete", l, ""))));
					case "4": return basketForRegistration(s, self);
					case "5": return spare(s, self);
					default: return notices(u);
				}
			case "/core?jsp_spareList": return spare(s, self);
			case "/basket?jsp_fastInput": case "/sugang?jsp_fastInput": {
				String act = svc.equals("/basket") ? "basket" : "sugang";
				return page(act.equals("basket") ? "Quick add to basket" : "Quick registration",
					"<p>Lecture code <input id=\"c\" size=\"10\"> Section <input id=\"b\" size=\"3\"></p>"
					+ btn(act.equals("basket") ? "Add" : "Register", "go(" + js(self + "&do=" + act) + "+'&c='+encodeURIComponent(document.getElementById('c').value)"
						+ "+'&b='+encodeURIComponent(document.getElementById('b').value))"));
			}
			case "/basket?jsp_modifySugang": {
				String cur = q.getOrDefault("curBan", q.getOrDefault("bunban", ""));
				List<Lect> ls = new ArrayList<>(sections(u, q.getOrDefault("lectCd", "")));
				ls.removeIf(l -> l.ban.equals(cur));
				return page("Change section", table(u, ls, l -> btn("Change to this section", action(self, "modify", l, ""))));
			}
			case "/basket?jsp_reSugang": case "/sugang?jsp_reSugang": {
				Lect l = lect(u, q.getOrDefault("lectCd", ""), q.get("bunban"));
				String act = svc.equals("/basket") ? "basket" : "sugang";
				return page("Retake", "<p>" + esc(l == null ? "There is no such lecture." : l.name + " was taken before. Take it again as a retake?")
					+ "</p>" + (l == null ? "" : table(u, List.of(l), x -> btn("Take as retake", action(self, act, x, "&retake=Y")))));
			}
			case "/basket?jsp_timeTable": case "/sugang?jsp_timeTable": return timeTable(u, lects(svc.equals("/basket") || gbn.equals("B") ? st.basket : st.regs));
			default: return page("Not found", "<p>There is no page " + esc(op) + ".</p>");
		}
	}

	static List<Lect> lects(List<Entry> list) {
		List<Lect> r = new ArrayList<>();
		for (Entry e : list) r.add(e.l);
		return r;
	}

	static String notices(Univ u) {
		StringBuilder b = new StringBuilder();
		for (Element n : kids(u.el, "notice")) b.append("<h4>").append(esc(n.getAttribute("title"))).append("</h4><p>").append(esc(n.getAttribute("text"))).append("</p>");
		return page("Notices", b + btn("Close", "call('200','')"));
	}

	static String basketForRegistration(Sess s, String self) {
		return page("Register from the basket", table(s.u, lects(s.st.basket), l -> entry(s.st.regs, l.code) != null ? "registered"
			: btn("Register", action(self, "sugang", l, entry(s.st.basket, l.code).retake ? "&retake=Y" : ""))));
	}

	static String spare(Sess s, String self) {
		List<Lect> ls = new ArrayList<>();
		for (Lect l : s.u.lects) if (seatsTaken(s.u, l) < l.cap && entry(s.st.regs, l.code) == null) ls.add(l);
		return page("Spare seats", table(s.u, ls, l -> btn("Register", action(self, "sugang", l, ""))));
	}

	static String timeTable(Univ u, List<Lect> ls) {
		StringBuilder b = new StringBuilder("<table><tr><th></th><th>Mon</th><th>Tue</th><th>Wed</th><th>Thu</th><th>Fri</th></tr>");
		for (int p = 1; p <= 9; p++) {
			b.append("<tr><th>").append(p + 8).append(":00</th>");
			for (int d = 0; d < 5; d++) {
				String slot = DAYS.substring(2 * d, 2 * d + 2) + p, cell = "";
				for (Lect l : ls) if (l.slots.contains(slot)) cell = "<td style=\"background:" + deptColor(u, l.dept) + ";color:#FFFFFF\">" + esc(l.name) + "</td>";
				b.append(cell.isEmpty() ? "<td></td>" : cell);
			}
			b.append("</tr>");
		}
		return page("Timetable", b + "</table>");
	}

	static String findPage(String path, Map<String, String> q) {
		Univ u = null;
		for (Univ x : univs.values()) if (x.code.equals(q.get("univ"))) u = x;
		if (u == null) u = univs.values().iterator().next();
		if ("find".equals(q.get("do"))) {
			Student st = u.students.get(q.getOrDefault("sid", "").trim());
			boolean ok = st != null && st.name.equalsIgnoreCase(q.getOrDefault("name", "").trim());
			String msg = ok ? "A password reset notice was sent to the address on file for " + st.name + "." : "No student matches that ID and name.";
			return page("Find ID / password", "<p>" + esc(msg) + "</p>" + script("call(" + js(ok ? "200" : "400") + "," + js(msg) + ")"));
		}
		String self = link(path, q, "do", "sid", "name");
		return page("Find ID / password", "<p>Student ID <input id=\"s\" size=\"10\"></p><p>Name <input id=\"n\" size=\"16\"></p>"
			+ btn("Send", "go(" + js(self + "&do=find") + "+'&sid='+encodeURIComponent(document.getElementById('s').value)"
				+ "+'&name='+encodeURIComponent(document.getElementById('n').value))"));
	}

	/** The page after an action: 118 asks the app for the anti-macro check and resends with the ticket, 300 offers the retake, 301 confirms. */
	static String outcome(Res r, String again, String back) {
		String m = r.msg, extra = "", body, js;
		int at = m.indexOf('@');
		if ((r.code == 300 || r.code == 301) && at >= 0) {
			extra = m.substring(at + 1);
			m = m.substring(0, at);
		}
		if (r.code == 118) {
			m = "Please pass the anti-macro check.";
			js = "pending=" + js(again + "&ticket=" + r.msg) + ";call('118'," + js(m) + ")";
		} else if (r.code == 301) {
			js = "if(confirm(" + js(m) + "))go(" + js(again + extra) + ")";
		} else {
			js = r.code == 300 ? "" : "call(" + js(String.valueOf(r.code)) + "," + js(m) + ")";
		}
		body = "<p>" + esc(m) + "</p>" + (r.code == 300 ? btn("Take as retake", "go(" + js(again + "&retake=Y") + ")") : "");
		return page("Result", body + btn("Back", "go(" + js(back) + ")") + script(js));
	}

	static String table(Univ u, List<Lect> ls, Function<Lect, String> buttons) {
		StringBuilder b = new StringBuilder("<table><tr><th>Code</th><th>Lecture</th><th>Professor</th><th>Time</th><th>Credits</th><th>Seats</th><th></th></tr>");
		for (Lect l : ls)
			b.append("<tr><td>").append(esc(l.code + "-" + l.ban)).append("</td><td style=\"color:").append(deptColor(u, l.dept)).append("\">")
				.append(esc(l.name)).append("</td><td>").append(esc(profName(u, l))).append("</td><td>").append(esc(String.join(" ", l.slots)))
				.append("</td><td>").append(l.credit).append("</td><td>").append(seatsTaken(u, l)).append('/').append(l.cap)
				.append("</td><td>").append(buttons.apply(l)).append("</td></tr>");
		return ls.isEmpty() ? "<p>Nothing to show.</p>" : b.append("</table>").toString();
	}

	static String action(String self, String act, Lect l, String extra) {
		return "go(" + js(self + "&do=" + act + "&c=" + enc(l.code) + "&b=" + enc(l.ban) + extra) + ")";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
			+ "</title><style>body{font-family:sans-serif;margin:8px}table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px}</style>"
			+ "<script>var pending=null;function call(c,m){if(window.swit)swit.onSwitCall(c,m);else alert(m);}function go(u){location.href=u;}"
			+ "function callBackSaveFunction(){if(pending)go(pending);}function callBackCancelFunction(){pending=null;}</script></head>\n<body><h3>"
			+ esc(title) + "</h3>\n" + body + "\n</body></html>\n";
	}

	static String script(String js) { return js.isEmpty() ? "" : "<script>" + js + "</script>"; }

	static String btn(String label, String js) { return "<button onclick=\"" + esc(js) + "\">" + esc(label) + "</button>"; }

	static String js(String s) { return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("<", "\\x3c") + "'"; }

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	/** The request's own URL (absolute path) without the named parameters. */
	static String link(String path, Map<String, String> q, String... drop) {
		StringBuilder b = new StringBuilder(path);
		char sep = '?';
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (Arrays.asList(drop).contains(e.getKey())) continue;
			b.append(sep).append(e.getKey()).append('=').append(enc(e.getValue()));
			sep = '&';
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- QuaviFen wait room

	/**
	 * 5101 enters (200 admitted or 201 waiting; 302 while the caller's university gate is closed), 5002 polls, 5004 leaves.
	 * At most waitLimit callers are admitted at once; a waiting caller that stops polling for 10 s and an admitted one
	 * that never leaves are dropped after 60 s.
	 */
	static String waitRoom(Map<String, String> q) {
		long now = System.currentTimeMillis();
		admitted.values().removeIf(t -> now - t > 60000);
		waiting.values().removeIf(t -> now - t > 10000);
		String op = q.getOrDefault("opcode", ""), key = q.getOrDefault("key", "");
		if (op.equals("5101")) {
			String aid = q.getOrDefault("aid", "");
			boolean named = false, closed = false, any = false;
			for (Univ u : univs.values()) {
				any |= u.gateClosed;
				if (aid.endsWith(u.pid)) { named = true; closed |= u.gateClosed; }
			}
			if (named ? closed : any) return "302:message=The wait room is closed.";
			key = "K" + (++keySeq) + "x" + token();
			waiting.put(key, now);
			return admit(key, now);
		}
		if (op.equals("5002")) return admitted.containsKey(key) || waiting.containsKey(key) ? admit(key, now) : "500:message=Unknown key.";
		if (op.equals("5004")) {
			admitted.remove(key);
			waiting.remove(key);
			return "200:key=" + key;
		}
		return "500:message=Unknown opcode.";
	}

	/** Each answer names the wait-room server (ip, port) that the 5004 leaving the room goes to. */
	static String admit(String key, long now) {
		String at = "&ip=wait.stub.example&port=" + port;
		if (admitted.containsKey(key)) return "200:key=" + key + at;
		List<String> line = new ArrayList<>(waiting.keySet());
		if (line.get(0).equals(key) && admitted.size() < waitLimit) {
			waiting.remove(key);
			admitted.put(key, now);
			return "200:key=" + key + at;
		}
		waiting.put(key, now);
		return "201:key=" + key + "&nwait=" + (line.indexOf(key) + 1) + "&ttl=" + waitTtl + at;
	}

	// ---------------------------------------------------------------- files: local DB, resource pack, logo

	/** sqlite.db with the tables config.xml's queries read, zipped. */
	static byte[] dbZip(Univ u) throws Exception {
		Path f = Files.createTempFile("stub", ".db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f)) {
			c.createStatement().executeUpdate("CREATE TABLE hakgwa(code TEXT, code_disp TEXT, name TEXT, fgcolor TEXT, bgcolor TEXT, skip_subject TEXT)");
			c.createStatement().executeUpdate("CREATE TABLE prof(code TEXT, code_disp TEXT, name TEXT, fgcolor TEXT, bgcolor TEXT, hakgwa_code TEXT)");
			c.createStatement().executeUpdate("CREATE TABLE sbjt(code TEXT, code_disp TEXT, name TEXT, fgcolor TEXT, bgcolor TEXT, hakgwa_code TEXT, prof_code TEXT)");
			PreparedStatement h = c.prepareStatement("INSERT INTO hakgwa VALUES(?,?,?,?,'#FFFFFF','N')");
			for (Element d : u.depts.values()) insert(h, d.getAttribute("code"), d.getAttribute("code"), d.getAttribute("name"), d.getAttribute("color"));
			PreparedStatement p = c.prepareStatement("INSERT INTO prof VALUES(?,?,?,?,'#FFFFFF',?)");
			for (Element d : u.profs.values())
				insert(p, d.getAttribute("code"), d.getAttribute("code"), d.getAttribute("name"), deptColor(u, d.getAttribute("dept")), d.getAttribute("dept"));
			PreparedStatement s = c.prepareStatement("INSERT INTO sbjt VALUES(?,?,?,?,'#FFFFFF',?,?)");
			Set<String> seen = new HashSet<>();
			for (Lect l : u.lects) if (seen.add(l.code)) insert(s, l.code, l.code, l.name, deptColor(u, l.dept), l.dept, l.prof);
		}
		byte[] db = Files.readAllBytes(f);
		Files.delete(f);
		return zip(Map.of("sqlite.db", db));
	}

	static void insert(PreparedStatement ps, String... v) throws Exception {
		for (int i = 0; i < v.length; i++) ps.setString(i + 1, v[i]);
		ps.executeUpdate();
	}

	/** images.xml, messages.xml and config.xml of the app's assets, the config selecting the web forms of the tabs, and the images of assets/image/. */
	static byte[] resourceZip() throws Exception {
		Map<String, byte[]> m = new TreeMap<>();
		for (String n : List.of("images.xml", "messages.xml")) m.put(n, Files.readAllBytes(ASSETS.resolve(n)));
		for (java.io.File f : ASSETS.resolve("image").toFile().listFiles()) m.put("image/" + f.getName(), Files.readAllBytes(f.toPath()));
		String cfg = Files.readString(ASSETS.resolve("config.xml"), StandardCharsets.UTF_8);
		for (String key : List.of("basketJSP", "searchJSP", "sugangJSP")) {
			String e = "<config id=\"" + key + "\" ko=\"YYYY\" en=\"YYYY\"/>";
			String re = "<config\\b[^>]*\\bid=\"" + key + "\"[^>]*/>";
			cfg = cfg.matches("(?s).*" + re + ".*") ? cfg.replaceAll(re, e) : cfg.replaceFirst("(</[^>]+>\\s*)$", e + "\n$1");
		}
		m.put("config.xml", cfg.getBytes(StandardCharsets.UTF_8));
		return zip(m);
	}

	static byte[] zip(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTime(0);
				z.putNextEntry(ze);
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** A version stamp that changes when the content does. */
	static String crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return Long.toHexString(c.getValue());
	}

	/** A plain placeholder: one solid rectangle in the university colour. */
	static byte[] logo(Univ u) throws Exception {
		BufferedImage img = new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(u.a("univColor").substring(1), 16);
		for (int y = 0; y < 40; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- XML helpers

	static String xml(String body) { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>" + body + "</result>\n"; }

	static String ret(int code, String msg) { return el("return", "code", String.valueOf(code), "message", msg); }

	static String el(String tag, String... kv) {
		StringBuilder b = new StringBuilder("\n<").append(tag);
		for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		return b.append("/>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
