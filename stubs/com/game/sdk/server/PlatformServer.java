/*
 * Stand-in for the platform's server (sign-in and billing), not the real service: a small HTTP server on this
 * machine (JDK com.sun.net.httpserver, org.json), all state in memory, answering what UserInfoManager asks
 * (see the wire protocol) and serving tiny placeholder pages for the h5 paths the SDK's dialogs load.
 * Run: java -cp <classes>:<android-all jar> com.game.sdk.server.PlatformServer --port 19917 --app 1001
 *      [--app 1002 ...] [--speed] [--new-version 2 --new-url URL]
 */
package com.game.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PlatformServer {
    private static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    private static final long TOKEN_LIFE_MS = 24 * 3600 * 1000L;
    private static final int MAX_FAILS = 3;
    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private static class User {
        String username, password, mobile, defaultXh;
        final List<String> xhs = new ArrayList<>();
    }

    private static class Session {
        String username;
        long loginTime;
    }

    private static class Sms {
        String code;
        long time;
        boolean used;
    }

    private static class Refused extends Exception {
        final int code;
        final JSONObject data;

        Refused(int code, String msg, JSONObject data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Random random = new SecureRandom();
    private final String key = hex(16);
    private final Set<String> apps = new HashSet<>();
    private int speed;
    private int newVersion;
    private String newUrl;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();      // mobile|type -> last code
    private final Map<String, String> tickets = new HashMap<>();    // ticket -> randstr
    private final Map<String, Integer> fails = new HashMap<>();     // username -> wrong passwords in a row
    private final Map<String, Map<String, String>> roles = new HashMap<>(); // username|roleid -> fields

    private PlatformServer(int port, String... appIds) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        for (String id : appIds) apps.add(id);
        http.createContext("/", this::handle);
    }

    public static PlatformServer start(int port, String... appIds) {
        try {
            PlatformServer s = new PlatformServer(port, appIds);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(1);
    }

    public synchronized void setSpeed(boolean on) {
        speed = on ? 1 : 0;
    }

    public synchronized void setNewVersion(int code, String url) {
        newVersion = code;
        newUrl = url;
    }

    // ---- test-only look-ups ----

    public synchronized String lastSmsCode(String mobile, String type) {
        Sms s = smsCodes.get(mobile + "|" + type);
        return s == null ? null : s.code;
    }

    public synchronized Map<String, String> role(String username, String roleid) {
        Map<String, String> r = roles.get(username + "|" + roleid);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    public synchronized void addUser(String username, String password, String mobile) {
        newUser(username, password, mobile);
    }

    public synchronized void setDefaultXh(String username, String xh) {
        User u = users.get(username);
        if (!u.xhs.contains(xh)) u.xhs.add(xh);
        u.defaultXh = xh;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parseForm(readBody(ex.getRequestBody()), p);
            if (path.startsWith("/h5/")) {
                page(ex, path, p);
                return;
            }
            JSONObject answer = new JSONObject();
            try {
                JSONObject data = api(path, p);
                if (data == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            new JSONObject().put("code", 1).put("msg", "no such path: " + path).toString());
                    return;
                }
                answer.put("code", 0).put("msg", "ok").put("data", data);
            } catch (Refused r) {
                answer.put("code", r.code).put("msg", r.getMessage()).put("data", r.data == null ? new JSONObject() : r.data);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private JSONObject api(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/app/info": return appInfo(p);
            case "/api/user/random-name": return new JSONObject().put("username", freeName());
            case "/api/sms/send": return smsSend(p);
            case "/api/login/mobile": return loginMobile(p);
            case "/api/login/account": return loginAccount(p);
            case "/api/register": return register(p);
            case "/api/xh/login": return xhLogin(p);
            case "/api/xh/add": return xhAdd(p);
            case "/api/xh/list": return xhList(p);
            case "/api/user/bind-phone": return bindPhone(p);
            case "/api/user/reset-password": return resetPassword(p);
            case "/api/box/login": return boxLogin(p);
            case "/api/role": return role(p);
            case "/api/heartbeat": return heartbeat(p);
            case "/api/update": return update(p);
            default: return null;
        }
    }

    // ---- API ----

    private JSONObject appInfo(Map<String, String> p) throws Exception {
        if (!apps.contains(p.get("appid"))) throw refuse("未知的应用: " + p.get("appid"));
        return new JSONObject().put("account_login", 1).put("mobile_login", 1).put("app_login", 1)
                .put("icon", base + "/h5/icon.png").put("speed", speed);
    }

    private JSONObject smsSend(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile"), type = p.get("type");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) throw refuse("手机号格式不正确");
        if (!"login".equals(type) && !"find_password".equals(type)) throw refuse("未知的短信类型: " + type);
        checkCaptcha(p);
        if ("find_password".equals(type) && userByMobile(mobile) == null) throw refuse("该手机号未绑定账号");
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.time = System.currentTimeMillis();
        smsCodes.put(mobile + "|" + type, s);
        System.out.println("SMS to " + mobile + " [" + type + "]: " + s.code);
        return new JSONObject();
    }

    private JSONObject loginMobile(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        useCode(mobile, "login", p.get("code"));
        User u = userByMobile(mobile);
        if (u == null) u = newUser("m" + mobile, hex(8), mobile);
        return loginAnswer(u);
    }

    private JSONObject loginAccount(Map<String, String> p) throws Exception {
        String name = p.get("username");
        int failed = fails.getOrDefault(name, 0);
        if (failed >= MAX_FAILS) checkCaptcha(p);
        User u = users.get(name);
        if (u == null || !u.password.equals(p.get("password"))) {
            fails.put(name, failed + 1);
            throw refuse("账号或密码错误");
        }
        fails.remove(name);
        return loginAnswer(u);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = p.get("username"), password = p.get("password");
        if (name == null || !name.matches("[A-Za-z0-9_]{6,16}")) throw refuse("账号须为6-16位字母、数字或下划线");
        if (users.containsKey(name)) throw refuse("账号已存在");
        if (password == null || password.length() < 6) throw refuse("密码至少6位");
        return loginAnswer(newUser(name, password, null));
    }

    private JSONObject xhLogin(Map<String, String> p) throws Exception {
        User u = users.get(auth(p).username);
        String xh = p.get("xh_username");
        if (!u.xhs.contains(xh)) throw refuse("该小号不属于此账号");
        if ("1".equals(p.get("is_default"))) u.defaultXh = xh;
        return signed(u, xh, new JSONObject().put("xh_username", xh));
    }

    private JSONObject xhAdd(Map<String, String> p) throws Exception {
        User u = users.get(auth(p).username);
        String name = p.get("xh_name");
        if (name == null || name.length() < 6) throw refuse("小号名称至少6个字符");
        if (u.xhs.contains(name)) throw refuse("小号名称已存在");
        u.xhs.add(name);
        return xhJson(u, name);
    }

    private JSONObject xhList(Map<String, String> p) throws Exception {
        User u = users.get(auth(p).username);
        JSONArray list = new JSONArray();
        for (String xh : u.xhs) list.put(xhJson(u, xh));
        return new JSONObject().put("list", list);
    }

    private JSONObject bindPhone(Map<String, String> p) throws Exception {
        User u = users.get(p.get("username"));
        if (u == null) throw refuse("账号不存在");
        boolean bound = u.mobile != null && !u.mobile.isEmpty();
        return new JSONObject().put("is_bind", bound ? 1 : 0).put("mobile", bound ? u.mobile : "");
    }

    private JSONObject resetPassword(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile"), password = p.get("password");
        if (password == null || password.length() < 6) throw refuse("密码至少6位");
        useCode(mobile, "find_password", p.get("code"));
        User u = userByMobile(mobile);
        if (u == null) throw refuse("该手机号未绑定账号");
        u.password = password;
        fails.remove(u.username);
        return new JSONObject().put("username", u.username);
    }

    private JSONObject boxLogin(Map<String, String> p) throws Exception {
        User u = users.get(auth(p).username);
        String xh = p.get("xh_username");
        if (xh == null || xh.isEmpty()) {
            xh = u.defaultXh != null ? u.defaultXh : u.xhs.isEmpty() ? null : u.xhs.get(0);
            if (xh == null) throw refuse("该账号没有小号");
        } else if (!u.xhs.contains(xh)) {
            throw refuse("该小号不属于此账号");
        }
        JSONObject data = new JSONObject().put("token", newSession(u.username))
                .put("username", u.username).put("xh", xhJson(u, xh));
        return signed(u, xh, data);
    }

    private JSONObject role(Map<String, String> p) throws Exception {
        String username = auth(p).username;
        Map<String, String> r = new LinkedHashMap<>();
        for (String f : new String[]{"xh_username", "roleid", "rolename", "rolelevel", "zoneid", "zonename", "ext"}) {
            r.put(f, p.get(f));
        }
        roles.put(username + "|" + p.get("roleid"), r);
        return new JSONObject();
    }

    private JSONObject heartbeat(Map<String, String> p) throws Exception {
        Session s = auth(p);
        long now = System.currentTimeMillis();
        String msg = new JSONObject().put("type", "heartbeat").put("username", s.username)
                .put("online", (now - s.loginTime) / 1000).put("time", now / 1000).toString();
        return new JSONObject().put("msg", msg);
    }

    private JSONObject update(Map<String, String> p) throws Exception {
        auth(p);
        int version;
        try {
            version = Integer.parseInt(p.getOrDefault("version", "0").trim());
        } catch (NumberFormatException e) {
            throw refuse("版本号不正确: " + p.get("version"));
        }
        if (newUrl == null || newVersion <= version) return new JSONObject();
        return new JSONObject().put("url", newUrl).put("version", newVersion)
                .put("content", "发现新版本 " + newVersion + ",请更新");
    }

    // ---- helpers ----

    private User newUser(String username, String password, String mobile) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.mobile = mobile;
        u.xhs.add(username + "_1");
        users.put(username, u);
        return u;
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    private String freeName() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        String name;
        do {
            StringBuilder b = new StringBuilder("u");
            for (int i = 0; i < 7; i++) b.append(chars.charAt(random.nextInt(chars.length())));
            name = b.toString();
        } while (users.containsKey(name));
        return name;
    }

    /** A valid, unused ticket+randstr pair is consumed; anything else asks for a captcha with a new pair. */
    private void checkCaptcha(Map<String, String> p) throws Exception {
        String ticket = p.get("ticket"), randstr = p.get("randstr");
        if (ticket != null && randstr != null && randstr.equals(tickets.get(ticket))) {
            tickets.remove(ticket);
            return;
        }
        ticket = hex(16);
        randstr = hex(4);
        tickets.put(ticket, randstr);
        throw new Refused(2, "请先完成安全验证",
                new JSONObject().put("captchaUrl", base + "/h5/captcha?ticket=" + ticket + "&randstr=" + randstr));
    }

    private void useCode(String mobile, String type, String code) throws Refused {
        Sms s = smsCodes.get(mobile + "|" + type);
        if (s == null || s.used || code == null || !s.code.equals(code.trim())) throw refuse("验证码错误");
        if (System.currentTimeMillis() - s.time > CODE_LIFE_MS) throw refuse("验证码已过期");
        s.used = true;
    }

    private Session auth(Map<String, String> p) throws Refused {
        String token = p.get("token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null) throw new Refused(401, "token 无效,请重新登录", null);
        if (System.currentTimeMillis() - s.loginTime > TOKEN_LIFE_MS) {
            sessions.remove(token);
            throw new Refused(401, "token 已过期,请重新登录", null);
        }
        if (!s.username.equals(p.get("username"))) throw new Refused(401, "token 与账号不符", null);
        return s;
    }

    private String newSession(String username) {
        Session s = new Session();
        s.username = username;
        s.loginTime = System.currentTimeMillis();
        String token = hex(16);
        sessions.put(token, s);
        return token;
    }

    private JSONObject loginAnswer(User u) throws Exception {
        return new JSONObject().put("token", newSession(u.username)).put("username", u.username)
                .put("xh", u.defaultXh == null ? JSONObject.NULL : xhJson(u, u.defaultXh));
    }

    private JSONObject xhJson(User u, String xh) throws Exception {
        return new JSONObject().put("xh_username", xh).put("is_default", xh.equals(u.defaultXh) ? "1" : "0");
    }

    private JSONObject signed(User u, String xh, JSONObject data) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        String sign = md5("username=" + u.username + "&xh_username=" + xh + "&logintime=" + time + "&key=" + key);
        return data.put("sign", sign).put("logintime", time);
    }

    private static Refused refuse(String msg) {
        return new Refused(1, msg, null);
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }

    // ---- h5 pages ----

    private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/h5/icon.png")) {
            send(ex, 200, "image/png", ICON);
            return;
        }
        String title;
        String body = "";
        switch (path) {
            case "/h5/captcha":
                title = "安全验证";
                String link = "sdk://captcha?randstr=" + enc(p.get("randstr")) + "&amp;ticket=" + enc(p.get("ticket"));
                body = "<p><a href=\"" + link + "\">验证</a></p>";
                break;
            case "/h5/user-center": title = "用户中心"; break;
            case "/h5/alt-accounts": title = "小号管理"; break;
            case "/h5/pay": title = "支付"; break;
            case "/h5/kefu": title = "客服"; break;
            case "/h5/agreement": title = "用户协议"; break;
            case "/h5/activity": title = "活动"; break;
            default:
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>platform server stand-in page</p>" + body + "</body></html>");
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        int port = 19917;
        List<String> appIds = new ArrayList<>();
        boolean speed = false;
        int newVersion = 0;
        String newUrl = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--app": appIds.add(args[++i]); break;
                case "--speed": speed = true; break;
                case "--new-version": newVersion = Integer.parseInt(args[++i]); break;
                case "--new-url": newUrl = args[++i]; break;
                default:
                    System.err.println("usage: PlatformServer [--port N] [--app ID]... [--speed] [--new-version CODE --new-url URL]");
                    System.exit(2);
            }
        }
        PlatformServer s = start(port, appIds.toArray(new String[0]));
        s.setSpeed(speed);
        if (newUrl != null) s.setNewVersion(newVersion, newUrl);
        System.out.println("platform server on " + s.base);
    }
}
