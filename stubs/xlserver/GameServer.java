// Stand-in for the game's servers, which can't be had here: the XL backend (`mobile.*` API, /init, /login,
// the log and translate services, redir and wallet pages), the ZCore portal and config, the ZCore / Nutaku
// game backend and the Twitter OAuth2 token endpoint. One JDK HttpServer on 127.0.0.1 that answers from the
// request and its own state: it makes accounts, checks passwords, issues tokens and order keys, checks
// receipts and records log lines. The URL resources point at it.
package xlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** What the XL /init reply gives as "logintype": 0 SDK screens, 1 browser login. */
    public static volatile int m_nLoginType = 0;
    /** The ZCore / Nutaku payment page: unpaid unless a test sets this; pay_check then answers -11073. */
    public static volatile boolean s_bTestPaid = false;

    public static class Account {
        public String id, name, password, token;
        public final Map<String, String> social = new HashMap<>();
    }

    public final Map<String, Account> m_Accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> m_SocialIndex = Collections.synchronizedMap(new HashMap<>());  // provider:socialid -> id
    public final Map<String, String[]> m_Orders = Collections.synchronizedMap(new HashMap<>());     // order_key -> {productId, payload, id}
    // orders paid, then refunded by the store: the account must buy them again before it may log in
    public final Map<String, String[]> m_VoidOrders = Collections.synchronizedMap(new LinkedHashMap<>()); // orderid -> {productId, id}
    public final Set<String> m_UsedPurchaseTokens = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> m_UsedCodes = Collections.synchronizedSet(new HashSet<>());           // Twitter OAuth2 codes
    public final Map<String, String> m_PushTokens = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> m_Tickets = Collections.synchronizedMap(new HashMap<>());     // browser login ticket -> id
    public final Map<String, String> m_PortalUsers = Collections.synchronizedMap(new HashMap<>()); // portal jwt -> portal user id
    public final Set<String> m_PortalAccounts = Collections.synchronizedSet(new HashSet<>());      // portal users with an account (not guests)
    /** Notice pages (mobile.fold) by group; a group without an entry has one page. */
    public final Map<String, JSONArray> m_Notices = Collections.synchronizedMap(new HashMap<>());
    public final List<String> m_LogLines = Collections.synchronizedList(new ArrayList<>());
    public final List<String> m_Requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger m_nNextId = new AtomicInteger(100001);
    private HttpServer m_kServer;

    private static GameServer s_kRunning;

    /** Starts the server once per process; later calls give the running one. */
    public static synchronized GameServer start() throws IOException {
        if (s_kRunning == null) {
            GameServer server = new GameServer();
            try {
                server.m_kServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.m_kServer.createContext("/", server::handle);
                server.m_kServer.start();
            } catch (java.net.BindException e) {
                // already served in this process by a copy from another class loader
            }
            s_kRunning = server;
        }
        return s_kRunning;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        m_Requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        Map<String, String> p = parseForm(query);
        if (!body.startsWith("{") && !body.startsWith("["))
            p.putAll(parseForm(body));
        try {
            String method = p.get("method");
            if (method != null && !method.endsWith(".redir")) {
                reply(ex, mobile(method.substring(method.lastIndexOf('.') + 1), p));
            } else if (path.contains("/init/")) {
                JSONObject buttons = new JSONObject();
                for (String k : new String[]{"quickly", "xplus", "google", "apple", "facebook", "twitter", "line"})
                    buttons.put(k, true);
                reply(ex, new JSONObject().put("loginurl", BASE + "/api").put("xlogurl", BASE + "/log")
                        .put("logintype", m_nLoginType).put("twitterlogintype", 1).put("gwb", BASE).put("login_button", buttons).toString());
            } else if (path.contains("/login/")) {
                // the page signs in a named XL account (named after its id), so it can log in again by name
                String ticket = UUID.randomUUID().toString();
                Account a = newAccount("", null);
                a.name = "xl" + a.id;
                m_Tickets.put(ticket, a.id);
                String data = BASE + "/sdk/logincb?ticket=" + ticket;
                redirect(ex, p.get("scheme") + "://cb?mode=logincallback&data=" + enc(data));
            } else if (path.endsWith("/logincb")) {
                String id = m_Tickets.remove(String.valueOf(p.get("ticket")));
                reply(ex, id == null ? status("-11001") : loginReply(m_Accounts.get(id), 1));
            } else if (path.contains("/log") && ex.getRequestMethod().equals("POST")) {
                m_LogLines.add(body);
                reply(ex, "{\"status\":1}");
            } else if (path.contains("/trans")) {
                String content = p.containsKey("q") ? p.get("q") : p.get("content");
                String lang = p.containsKey("target") ? p.get("target") : p.get("lang");
                String text = "[" + lang + "] " + content;
                if (p.containsKey("key"))
                    reply(ex, new JSONObject().put("data", new JSONObject().put("translations", new JSONArray()
                            .put(new JSONObject().put("translatedText", text).put("detectedSourceLanguage", "en")))).toString());
                else
                    reply(ex, new JSONObject().put("status", 1).put("content", text).toString());
            } else if (path.endsWith("/checkLoginUrl")) {
                reply(ex, "{}");
            } else if (path.endsWith("/conf/config")) {
                reply(ex, new JSONObject().put("config", new JSONArray().put(BASE + "/conf/config"))
                        .put("login", new JSONArray().put(BASE + "/portal")).put("payment", BASE + "/pay").toString());
            } else if (path.startsWith("/portal/")) {
                portal(ex, path, p);
            } else if (path.endsWith("/member/social_login") || path.endsWith("/member/ero_bind") || path.endsWith("/purchase/pay_check")) {
                reply(ex, gameBackend(path, new JSONObject(body.isEmpty() ? "{}" : body)));
            } else if (path.endsWith("/oauth2/token")) {
                String code = p.get("code");
                if (code == null || code.isEmpty() || !m_UsedCodes.add(code))
                    send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"code missing or used\"}");
                else
                    reply(ex, new JSONObject().put("token_type", "bearer").put("expires_in", 7200).put("access_token", "at-" + code)
                            .put("scope", "offline.access tweet.read tweet.write users.read").put("refresh_token", "rt-" + code).toString());
            } else {
                // redir, wallet, notice and payment pages: a plain page naming what was asked
                replyHtml(ex, "<html><body><h1>" + path + "</h1><p>" + p + "</p></body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    // ---- XL backend: method=mobile.<name>
    private String mobile(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "create_account_quickly":
                return loginReply(newAccount("", null), 1);
            case "create_account": {
                String mid = p.get("mid"), pwd = p.get("pwd");
                if (empty(mid) || empty(pwd)) return status("-11001");
                if (findByName(mid) != null) return status("-11011");
                return loginReply(newAccount(mid, pwd), 1);
            }
            case "account_login": {
                Account a = p.containsKey("mid") ? findByName(p.get("mid")) : m_Accounts.get(p.get("id"));
                if (a == null) return status("-11021");
                // a guest id since linked to an account name (on another device): log in again
                if (!p.containsKey("mid") && !a.name.isEmpty()) return status("-11035");
                if (!a.password.equals(p.get("pwd"))) return status("-11022");
                if (!voidOrders(a.id).isEmpty())
                    return new JSONObject().put("status", "-11036").put("data", new JSONObject().put("id", a.id)
                            .put("iap_list", iapList())).toString();
                a.token = newToken();
                return loginReply(a, 0);
            }
            case "social_login": {
                String key = p.get("provider") + ":" + p.get("fbid");
                if (empty(p.get("fbid")) || empty(p.get("accesstoken"))) return status("-11001");
                String id = m_SocialIndex.get(key);
                int isfirst = 0;
                if (id == null) {
                    Account a = newAccount(p.get("provider") + "_" + p.get("fbid"), null);
                    a.social.put(p.get("provider"), p.get("fbid"));
                    m_SocialIndex.put(key, a.id);
                    id = a.id;
                    isfirst = 1;
                }
                return loginReply(m_Accounts.get(id), isfirst);
            }
            case "create_account_mapping": {
                Account a = checkPassword(p);
                if (a == null) return status("-11022");
                if (!a.name.isEmpty()) return status("-11012");
                if (findByName(p.get("mid")) != null) return status("-11011");
                a.name = p.get("mid");
                a.password = p.get("new_pwd");
                return loginReply(a, 1);
            }
            case "social_mapping": {
                Account a = checkPassword(p);
                if (a == null) return status("-11022");
                String key = p.get("provider") + ":" + p.get("socialid");
                if (m_SocialIndex.containsKey(key)) return status("-11013");
                m_SocialIndex.put(key, a.id);
                a.social.put(p.get("provider"), p.get("socialid"));
                if (a.name.isEmpty()) a.name = p.get("provider") + "_" + p.get("socialid");
                return loginReply(a, 1);
            }
            case "fold": {
                JSONObject fold = new JSONObject();
                for (String group : new String[]{"default", "patched", "logined"})
                    fold.put(group, m_Notices.containsKey(group) ? m_Notices.get(group) : new JSONArray().put(new JSONObject().put("idx", "1")
                            .put("url", BASE + "/notice?group=" + group).put("close", "0").put("skip", "1").put("nav_pos", "0").put("nav_style", "0").put("reopen", "0")));
                return fold.toString();
            }
            case "push_token":
                m_PushTokens.put(p.get("aid"), p.get("token"));
                return status("1");
            case "pay_prepare": {
                String key = "OK" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                m_Orders.put(key, new String[]{p.get("productId"), p.get("payload"), p.get("id")});
                String tier = String.valueOf(p.get("ppv1"));
                String quota = tier.equals("1") ? "5000" : tier.equals("2") ? "10000" : tier.equals("3") ? "0" : "-1";
                return new JSONObject().put("status", "1").put("order_key", key).put("quota", quota).put("age_list", "1").toString();
            }
            case "pay_check":
            case "pay_check_return": {
                String receipt = p.containsKey("receipt") ? p.get("receipt") : p.get("receipt-data");
                String productId = p.get("productId");
                if (m_Accounts.get(p.get("id")) == null) return status("-11021");
                if (receipt == null || receipt.isEmpty()) return status("-11071");
                String token = p.containsKey("purchaseToken") ? p.get("purchaseToken") : p.get("orderId");
                try {
                    JSONObject r = new JSONObject(receipt);
                    if (r.has("productId") && !r.getString("productId").equals(productId)) return status("-11072");
                    if (r.has("purchaseToken")) token = r.getString("purchaseToken");
                } catch (Exception e) {
                    // web receipts are plain text
                }
                JSONObject reply = new JSONObject().put("product_id", productId).put("payload", p.get("payload"));
                String status = m_UsedPurchaseTokens.add(token) ? "1" : "-2";
                if (name.equals("pay_check_return") && status.equals("1"))
                    m_VoidOrders.remove(p.get("orderId_org"));
                return reply.put("status", status).toString();
            }
            case "pay_unfinish": {
                for (Map.Entry<String, String[]> e : m_Orders.entrySet())
                    if (e.getValue()[2] != null && e.getValue()[2].equals(p.get("aid")))
                        return new JSONObject().put("order_key", e.getKey()).put("productId", e.getValue()[0])
                                .put("payload", e.getValue()[1]).put("orderId", "WO" + e.getKey()).toString();
                return "{}";
            }
            case "order_void_list": {
                JSONArray items = new JSONArray();
                for (Map.Entry<String, String[]> e : voidOrders(p.get("aid")))
                    items.put(new JSONObject().put("orderid", e.getKey()).put("name", e.getValue()[0]).put("product_id", e.getValue()[0]));
                return new JSONObject().put("nums", String.valueOf(items.length())).put("items", items).toString();
            }
            case "aihelp": {
                if (empty(p.get("xluserid"))) return "{\"status\":-11001}";
                JSONObject config = new JSONObject().put("entranceid", "E001")
                        .put("elva-custom-metadata", new JSONObject().put("elva-tags", new JSONArray().put("user" + p.get("xluserid"))));
                return new JSONObject().put("status", 1).put("aihelp-config", config).toString();
            }
            case "promotion":
                return m_Accounts.containsKey(p.get("aid")) ? "{\"status\":1}" : "{\"status\":-11021}";
            default:
                return status("-10001");
        }
    }

    // ---- ZCore portal
    private void portal(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : p.get("jwt");
        String user = jwt == null ? null : m_PortalUsers.get(jwt);
        if (path.endsWith("/api/guestLogin")) {
            String newJwt = "jwt" + UUID.randomUUID().toString().replace("-", "");
            String userId = "zc" + m_nNextId.getAndIncrement();
            m_PortalUsers.put(newJwt, userId);
            reply(ex, new JSONObject().put("jwt", newJwt).put("is_new_user", 1)
                    .put("user_info", new JSONObject().put("user_id", userId).put("account", "")).toString());
        } else if (path.endsWith("/api/getUserInfo") || path.endsWith("/api/getUserCoins") || path.endsWith("/api/checkBindGameStatus")) {
            if (user == null) {
                reply(ex, new JSONObject().put("result", "1001").put("reason", "invalid token").toString());
                return;
            }
            String account = m_PortalAccounts.contains(user) ? user : "";
            JSONObject info = new JSONObject().put("user_id", user).put("account", account);
            reply(ex, new JSONObject().put("result", "0000").put("user_info", info).put("account", account).put("reason", "").put("coins", 0).toString());
        } else if (path.endsWith("/login") || path.endsWith("/bind")) {
            String callback = p.get("callback");
            if (p.containsKey("logout")) {
                redirect(ex, callback + "?logout=success");
                return;
            }
            String newJwt = "jwt" + UUID.randomUUID().toString().replace("-", "");
            String signedIn = user != null ? user : "zc" + m_nNextId.getAndIncrement();
            m_PortalUsers.put(newJwt, signedIn);
            m_PortalAccounts.add(signedIn);
            redirect(ex, callback + (path.endsWith("/bind") ? "?bind=success&token=" : "?token=") + newJwt);
        }
    }

    // ---- ZCore / Nutaku game backend (JSON bodies)
    private String gameBackend(String path, JSONObject b) throws Exception {
        if (path.endsWith("/member/social_login")) {
            String key = b.optString("provider") + ":" + b.optString("fbid");
            if (b.optString("fbid").isEmpty() || b.optString("accesstoken").isEmpty()) return status("-11001");
            String id = m_SocialIndex.get(key);
            if (id == null) {
                id = newAccount("", null).id;
                m_SocialIndex.put(key, id);
            }
            Account a = m_Accounts.get(id);
            a.token = newToken();
            return new JSONObject().put("status", "1").put("data", new JSONObject().put("id", a.id).put("token", a.token)
                    .put("age_list", "").put("retvar", new JSONObject().put("id", a.id).toString())).toString();
        }
        if (path.endsWith("/member/ero_bind")) {
            // from_id / to_id are portal users; the game account of from_id (its game token) moves to to_id
            String id = m_SocialIndex.get("ero:" + b.optString("from_id"));
            Account from = id == null ? null : m_Accounts.get(id);
            if (from == null || !from.token.equals(b.optString("accesstoken"))) return status("-11022");
            m_SocialIndex.put("ero:" + b.optString("to_id"), id);
            return status("1");
        }
        // pay_check
        Account a = m_Accounts.get(b.optString("id"));
        if (a == null) return status("-11021");
        if (b.optString("purchaseToken").isEmpty()) return status("-11071");
        if (!s_bTestPaid) return status("-11073");
        return new JSONObject().put("status", "1").put("product_id", b.optString("productId")).put("payload", b.optString("payload")).toString();
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.id = String.valueOf(m_nNextId.getAndIncrement());
        a.name = name;
        a.password = password != null ? password : UUID.randomUUID().toString().substring(0, 8);
        a.token = newToken();
        m_Accounts.put(a.id, a);
        return a;
    }

    private List<Map.Entry<String, String[]>> voidOrders(String id) {
        List<Map.Entry<String, String[]>> list = new ArrayList<>();
        synchronized (m_VoidOrders) {
            for (Map.Entry<String, String[]> e : m_VoidOrders.entrySet())
                if (e.getValue()[1].equals(id)) list.add(e);
        }
        return list;
    }

    private Account findByName(String name) {
        synchronized (m_Accounts) {
            for (Account a : m_Accounts.values())
                if (!a.name.isEmpty() && a.name.equals(name)) return a;
        }
        return null;
    }

    private Account checkPassword(Map<String, String> p) {
        Account a = m_Accounts.get(p.get("id"));
        return a != null && a.password.equals(p.get("pwd")) ? a : null;
    }

    private static String loginReply(Account a, int isfirst) throws Exception {
        JSONObject data = new JSONObject().put("id", a.id).put("account_name", a.name).put("password", a.password)
                .put("token", a.token).put("age_list", "0").put("default_server", "1")
                .put("retvar", new JSONObject().put("id", a.id).put("tags", "").toString())
                .put("iap_list", iapList()).put("isfirst", isfirst);
        return new JSONObject().put("status", "1").put("data", data).toString();
    }

    /** The game's products on the store: two one-time products and a subscription. */
    private static JSONArray iapList() {
        return new JSONArray().put("gem_small").put("gem_large").put("vip_sub");
    }

    private static String status(String status) {
        return "{\"status\":\"" + status + "\"}";
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), dec(pair.substring(i + 1)));
        }
        return map;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;  // callers send some values raw
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text);
    }

    private static void replyHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/html; charset=utf-8", "<a href=\"" + location + "\">continue</a>");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
