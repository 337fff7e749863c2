/*
 * Part of the plain stand-in for the SDK's backend (see BackendStandIn): the sign-in and account
 * paths. Users are kept in memory, keyed by device (guest login, migrate code), by auto-login id,
 * by account name, email and platform id; each login issues a LOGIN_TOKEN that bind, unbind,
 * web sign-in and the role reports check later, and a GAME_TOKEN (MD5 of uid, login time and the
 * secret) that a game server could check. Bindings are kept per user; role reports keep the
 * reported server and role. No platform is contacted: a platform account is identified by the
 * token or id the SDK sends for it.
 */
package com.lanrato.stubserver;

import static com.lanrato.stubserver.BackendStandIn.FB_APP_ID;
import static com.lanrato.stubserver.BackendStandIn.SECRET;
import static com.lanrato.stubserver.BackendStandIn.map;
import static com.lanrato.stubserver.BackendStandIn.md5;
import static com.lanrato.stubserver.BackendStandIn.reject;
import static com.lanrato.stubserver.BackendStandIn.rejectCode;

import com.lanrato.stubserver.BackendStandIn.Rejected;
import com.lanrato.stubserver.BackendStandIn.Reply;
import com.lanrato.stubserver.BackendStandIn.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountService {

    /** A platform: its key, the reply fields for its binding, and the fields the SDK signs for it. */
    private static final class Platform {
        final String key;
        final String flag;
        final String names;
        final String identity;
        final String[] signed;
        final boolean autoLoginIdSigned;

        Platform(String key, String flag, String names, String identity, boolean autoLoginIdSigned, String... signed) {
            this.key = key;
            this.flag = flag;
            this.names = names;
            this.identity = identity;
            this.autoLoginIdSigned = autoLoginIdSigned;
            this.signed = signed;
        }
    }

    /** By path prefix: <prefix>/sdk_login, /sdk_bind, /sdk_unbind. */
    private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<>();
    /** Reply order of the bind fields. */
    private static final List<Platform> BIND_FIELDS = new ArrayList<>();

    static {
        PLATFORMS.put("google", new Platform("gp", "IS_BIND_GP", "GP", "idToken", true, "code", "idToken"));
        PLATFORMS.put("facebook", new Platform("fb", "IS_BIND_FB", "FB", "accessToken", true, "appId", "businessToken", "accessToken"));
        PLATFORMS.put("twitter", new Platform("tw", "IS_BIND_TW", "TW", "authToken", true, "authToken", "authSecret"));
        PLATFORMS.put("line", new Platform("line", "IS_BIND_LINE", "LINE", "accessToken", true, "accessToken"));
        PLATFORMS.put("naver", new Platform("naver", "IS_BIND_NAVER", "NAVER", "accessToken", true, "accessToken"));
        PLATFORMS.put("hw_login", new Platform("hw", "IS_BIND_HW", "HUAWEI", "playerId", true, "appId", "ts", "playerId", "playerLevel", "playerSign"));
        PLATFORMS.put("vk", new Platform("vk", "IS_BIND_VK", "VK", "vkUid", false, "vkUid"));
        PLATFORMS.put("pgs", new Platform("pgs", "IS_BIND_PGS", null, "pgsId", false, "pgsId"));
        BIND_FIELDS.addAll(PLATFORMS.values());
        BIND_FIELDS.add(new Platform("email", "IS_BIND_EMAIL", "EMAIL", "email", true));
        // The web sign-ins identify the platform account by the device (login) or user (bind).
        PLATFORMS.put("web_facebook", new Platform("fb", null, null, null, true));
        PLATFORMS.put("web_twitter", new Platform("tw", null, null, null, true));
    }

    static final class User {
        final String uid;
        final String origin;
        final long registered = System.currentTimeMillis() / 1000;
        String account;
        String password;
        String loginToken = "";
        String gameToken = "";
        long loginTime;
        /** Platform key -> {id, name}. */
        final Map<String, String[]> bindings = new LinkedHashMap<>();
        /** "server/role" -> the reported role fields. */
        final Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
        String serverId = "";
        String pushToken = "";

        User(String uid, String origin, String account) {
            this.uid = uid;
            this.origin = origin;
            this.account = account;
        }
    }

    private final BackendStandIn backend;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> byDevice = new HashMap<>();
    private final Map<String, String> byAutoLoginId = new HashMap<>();
    private final Map<String, String> byAccount = new HashMap<>();
    /** "platform:id" -> uid, email included as "email:<address>". */
    private final Map<String, String> byPlatform = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private int nextUid = 100001;

    AccountService(BackendStandIn backend) {
        this.backend = backend;
    }

    synchronized User user(String uid) {
        return users.get(uid);
    }

    synchronized Reply handle(Req r) {
        String path = r.path;
        int slash = path.indexOf('/');
        String head = slash < 0 ? path : path.substring(0, slash);
        String tail = slash < 0 ? "" : path.substring(slash + 1);
        switch (path) {
            case "direct_login": return guestLogin(r);
            case "auto_login_v2/sdk_login": return autoLogin(r);
            case "login/sdk_login": return accountLogin(r);
            case "register/sdk_register": return register(r);
            case "email_login/send_ebl": return sendEmailCode(r);
            case "email_login/sdk_login": return emailLogin(r);
            case "migrate_code": return migrateCode(r);
            case "dmm_emulator_login/emulator_login": return dmmLogin(r);
            case "login/dirLogin":
            case "center/user_info/completion_url": return webSignIn(r);
            case "add_server":
            case "create_character": return reportRole(r);
            default:
        }
        Platform platform = PLATFORMS.get(head);
        if (platform == null) {
            return null;
        }
        boolean web = head.startsWith("web_");
        switch (tail) {
            case "sdk_login": return web ? toScheme(r, () -> webPlatformLogin(r, platform)) : platformLogin(r, platform);
            case "sdk_login_v2": return head.equals("google") || head.equals("facebook") ? casualLogin(r, platform) : null;
            case "sdk_bind": return web ? toScheme(r, () -> webBind(r, platform)) : bind(r, platform);
            case "sdk_unbind": return web ? null : unbind(r, platform);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- sign-in

    private Reply guestLogin(Req r) {
        backend.checkSign(r, "loginId", "gameCode", "timeStamp", SECRET);
        String device = r.require("loginId");
        User u = users.get(byDevice.get(device));
        boolean created = u == null;
        if (created) {
            u = newUser("guest", null);
            u.account = "guest_" + u.uid;
            byDevice.put(device, u.uid);
        }
        return loggedIn(r, u, created);
    }

    private Reply autoLogin(Req r) {
        backend.checkSign(r, "gameId", "gameCode", "timeStamp", SECRET, "autoLoginId");
        User u = users.get(byAutoLoginId.get(r.require("autoLoginId")));
        if (u == null) {
            // ERROR_CODE "1": the SDK falls back to a guest login.
            throw rejectCode("no earlier sign-in on this device", "1");
        }
        return loggedIn(r, u, false);
    }

    private Reply accountLogin(Req r) {
        backend.checkSign(r, "loginName", "loginPwd", "gameCode", "timeStamp", SECRET);
        User u = users.get(byAccount.get(r.require("loginName")));
        if (u == null) {
            throw reject("account does not exist");
        }
        if (!r.get("loginPwd").equals(u.password)) {
            // with a data object: the SDK counts wrong passwords only in a reply that has one
            throw new Rejected(Reply.json(200, BackendStandIn.failure("wrong password", -900209, map())));
        }
        return loggedIn(r, u, false);
    }

    private Reply register(Req r) {
        backend.checkSign(r, "loginName", "loginPwd", "gameCode", "timeStamp", SECRET);
        String name = r.require("loginName");
        String pwd = r.require("loginPwd");
        if (byAccount.containsKey(name)) {
            throw reject("account already exists");
        }
        User u = newUser("normal", name);
        u.password = pwd;
        byAccount.put(name, u.uid);
        return loggedIn(r, u, true);
    }

    /** The code for an address is computed from it and the secret, so a test can know it too. */
    String emailCode(String email) {
        long n = Long.parseLong(md5(email.toLowerCase() + backend.secret()).substring(0, 8), 16);
        return String.format("%06d", n % 1_000_000);
    }

    /** The code waiting for an address, as its mailbox got it; null when none was asked for. */
    synchronized String mailedCode(String email) {
        return emailCodes.get(email.toLowerCase());
    }

    private Reply sendEmailCode(Req r) {
        String email = r.require("email");
        if (!email.contains("@")) {
            throw reject("invalid email address");
        }
        emailCodes.put(email.toLowerCase(), emailCode(email));
        return BackendStandIn.ok("verification code sent", map("email", email));
    }

    private Reply emailLogin(Req r) {
        backend.checkSign(r, "email", "gameCode", "timeStamp", SECRET);
        String email = r.require("email").toLowerCase();
        String sent = emailCodes.get(email);
        if (sent == null || !sent.equals(r.get("code"))) {
            throw reject("wrong verification code");
        }
        User u = users.get(byPlatform.get("email:" + email));
        boolean created = u == null;
        if (created) {
            if (!"0".equals(r.get("checkIsBind"))) {
                throw reject("this email is not bound to an account", -901201);
            }
            u = newUser("email", email);
            bindTo(u, "email", email, email);
            byPlatform.put("email:" + email, u.uid);
        }
        emailCodes.remove(email);
        return loggedIn(r, u, created);
    }

    /** The code is a user id, the password that account's password; the device then signs into it. */
    private Reply migrateCode(Req r) {
        backend.checkSign(r, "code", "loginId", "gameCode", "timeStamp", SECRET);
        User u = users.get(r.require("code"));
        if (u == null || u.password == null || !u.password.equals(r.get("pw"))) {
            throw reject("wrong migrate code or password");
        }
        byDevice.put(r.require("loginId"), u.uid);
        return loggedIn(r, u, false);
    }

    private Reply dmmLogin(Req r) {
        backend.checkSign(r, "dmmGamesIdSignature", "dmmUserId", "gameCode", "timeStamp", SECRET);
        String id = r.require("dmmUserId");
        r.require("dmmGamesIdSignature");
        return platformUser(r, "dmm", id, null);
    }

    private Reply platformLogin(Req r, Platform pf) {
        List<String> recipe = new ArrayList<>(Arrays.asList(pf.signed));
        recipe.addAll(Arrays.asList("gameCode", "timeStamp", SECRET));
        if (pf.autoLoginIdSigned) {
            recipe.add("autoLoginId");
        }
        backend.checkSign(r, recipe.toArray(new String[0]));
        checkFacebookApp(r, pf);
        String id = identity(r, pf);
        if ("pgs".equals(pf.key) && !byPlatform.containsKey("pgs:" + id)) {
            // ERROR_CODE "300": this Play Games id is bound to no account.
            throw rejectCode("Play Games id is not bound", "300");
        }
        return platformUser(r, pf.key, id, null);
    }

    /** Leisure mode: the request also carries the current uid, which gets the platform if new. */
    private Reply casualLogin(Req r, Platform pf) {
        if ("gp".equals(pf.key)) {
            backend.checkSign(r, FB_APP_ID, "idToken", "code", "uid", "gameCode", "timeStamp", SECRET);
        } else {
            backend.checkSign(r, "appId", "businessToken", "accessToken", "uid", "gameCode", "timeStamp", SECRET);
            checkFacebookApp(r, pf);
        }
        return platformUser(r, pf.key, identity(r, pf), users.get(r.get("uid")));
    }

    private Reply webPlatformLogin(Req r, Platform pf) {
        backend.checkSign(r, "gameCode", "timeStamp", SECRET, "autoLoginId");
        return platformUser(r, pf.key, "web:" + r.require("autoLoginId"), null);
    }

    /** Signs in the user bound to platform:id; a new id gets `owner` (when free) or a new user. */
    private Reply platformUser(Req r, String platform, String id, User owner) {
        User u = users.get(byPlatform.get(platform + ":" + id));
        boolean created = false;
        if (u == null) {
            if (owner != null && !owner.bindings.containsKey(platform)) {
                u = owner;
            } else {
                u = newUser(platform, null);
                created = true;
            }
            String shown = shownId(platform, id);
            if (created) {
                u.account = platform + "_" + shown;
            }
            bindTo(u, platform, shown, platform + "_" + shown);
            byPlatform.put(platform + ":" + id, u.uid);
        }
        return loggedIn(r, u, created);
    }

    /** Passport pages (direct login, completion): checks the user's token, then goes to `forward`. */
    private Reply webSignIn(Req r) {
        backend.checkSign(r, "uid", "loginToken", "gameCode", "timeStamp", SECRET);
        User u = signedIn(r);
        String forward = r.get("forward");
        return forward.isEmpty() ? Reply.page("signed in: " + u.uid) : Reply.redirect(forward);
    }

    // ---------------------------------------------------------------- bindings

    private Reply bind(Req r, Platform pf) {
        List<String> recipe = new ArrayList<>(Arrays.asList(pf.signed));
        recipe.addAll(Arrays.asList("uid", "loginToken", "gameCode", "timeStamp", SECRET));
        backend.checkSign(r, recipe.toArray(new String[0]));
        checkFacebookApp(r, pf);
        return bindPlatform(r, signedIn(r), pf.key, identity(r, pf));
    }

    private Reply webBind(Req r, Platform pf) {
        backend.checkSign(r, "uid", "loginToken", "gameCode", "timeStamp", SECRET);
        User u = signedIn(r);
        return bindPlatform(r, u, pf.key, "web:" + u.uid);
    }

    private Reply bindPlatform(Req r, User u, String platform, String id) {
        String owner = byPlatform.get(platform + ":" + id);
        if (owner != null && !owner.equals(u.uid)) {
            // ERROR_CODE "301": already bound (read for Play Games).
            throw rejectCode("this " + platform + " account is bound to another user", "301");
        }
        if (owner == null && u.bindings.containsKey(platform)) {
            throw reject("this user already has a " + platform + " account bound");
        }
        if (owner == null) {
            String shown = shownId(platform, id);
            bindTo(u, platform, shown, platform + "_" + shown);
            byPlatform.put(platform + ":" + id, u.uid);
        }
        return BackendStandIn.ok("bound", bindFields(u));
    }

    private Reply unbind(Req r, Platform pf) {
        backend.checkSign(r, "uid", "loginToken", "gameCode", "timeStamp", SECRET);
        User u = signedIn(r);
        if (!u.bindings.containsKey(pf.key)) {
            throw reject("no " + pf.key + " account is bound");
        }
        if (pf.key.equals(u.origin)) {
            throw reject("the account's own " + pf.key + " sign-in cannot be unbound");
        }
        u.bindings.remove(pf.key);
        byPlatform.entrySet().removeIf(e -> e.getKey().startsWith(pf.key + ":") && e.getValue().equals(u.uid));
        return BackendStandIn.ok("unbound", bindFields(u));
    }

    // ---------------------------------------------------------------- role reports

    private Reply reportRole(Req r) {
        backend.checkSign(r, "loginName", "uid", "gameCode", "timeStamp", SECRET);
        User u = users.get(r.require("uid"));
        if (u == null) {
            throw reject("unknown user");
        }
        String server = r.require("gameServerId");
        String roleId = r.require("roleId");
        Map<String, Object> role = u.roles.get(server + "/" + roleId);
        boolean first = role == null;
        if (first) {
            role = new LinkedHashMap<>();
            u.roles.put(server + "/" + roleId, role);
        }
        for (String k : new String[]{"roleName", "roleLevel", "vipLevel", "diamonds", "castleLevel"}) {
            if (r.p.containsKey(k)) {
                role.put(k, r.get(k));
            }
        }
        if (r.path.equals("add_server")) {
            u.serverId = server;
        }
        Map<String, Object> data = map("uid", u.uid, "gameServerId", server, "roleId", roleId, "FIRST_ENTER", first ? "1" : "0");
        data.putAll(role);
        return BackendStandIn.ok(r.path.equals("add_server") ? "server entered" : "character created", data);
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String origin, String account) {
        User u = new User(String.valueOf(nextUid++), origin, account);
        users.put(u.uid, u);
        return u;
    }

    private void bindTo(User u, String platform, String id, String name) {
        u.bindings.put(platform, new String[]{id, name});
    }

    /** The uid's user, whose current LOGIN_TOKEN the request must carry. */
    private User signedIn(Req r) {
        User u = users.get(r.require("uid"));
        if (u == null) {
            throw reject("unknown user");
        }
        if (u.loginToken.isEmpty() || !u.loginToken.equals(r.get("loginToken"))) {
            throw reject("login expired, please sign in again");
        }
        return u;
    }

    private void checkFacebookApp(Req r, Platform pf) {
        String appId = backend.config.get("FACEBOOK_APP_ID");
        if ("fb".equals(pf.key) && appId != null && !appId.equals(r.get("appId"))) {
            throw reject("unknown Facebook app id");
        }
    }

    private static String identity(Req r, Platform pf) {
        String id = r.get(pf.identity);
        if (id.isEmpty() && "gp".equals(pf.key)) {
            id = r.get("code");
        }
        if (id.isEmpty()) {
            throw reject("missing " + pf.identity);
        }
        return id;
    }

    /** Ids stay as sent; tokens are shown as a short digest. */
    private static String shownId(String platform, String id) {
        switch (platform) {
            case "hw": case "vk": case "pgs": case "dmm": case "email": return id;
            default: return md5(id).substring(0, 10);
        }
    }

    private Reply loggedIn(Req r, User u, boolean created) {
        u.loginTime = System.currentTimeMillis() / 1000;
        u.loginToken = md5(UUID.randomUUID().toString());
        u.gameToken = md5(u.uid + u.loginTime + backend.secret());
        if (!r.get("autoLoginId").isEmpty()) {
            byAutoLoginId.put(r.get("autoLoginId"), u.uid);
        }
        boolean guest = "guest".equals(u.origin);
        String bindingUser = "";
        if (guest && !u.bindings.isEmpty()) {
            bindingUser = u.bindings.values().iterator().next()[1];
        }
        Map<String, Object> data = map(
                "ID", u.uid, "UID", u.uid,
                "LOGIN_ACCOUNT", u.account,
                "BINDING_USER", bindingUser,
                "IS_BINDING", bindingUser.isEmpty() ? 0 : 1,
                "USER_TYPE", guest ? 1 : 0,
                "GAME_TOKEN", u.gameToken,
                "LOGIN_TOKEN", u.loginToken,
                "TIMESTAMP", String.valueOf(u.loginTime),
                "SID", md5(u.loginToken).substring(0, 16),
                "PID", "",
                "FIRST_PLAY", created ? "1" : "0",
                "NEED_COMPLETE", "0",
                "REMARK", "",
                "IS_UPGRADE", "0",
                "UPGRADE_NAME", "",
                "AREA", "",
                "DISPLAY_NAME", u.account,
                "ORIGIN_USER_TYPE", u.origin,
                "REGISTER_TIME", String.valueOf(u.registered));
        data.putAll(bindFields(u));
        return BackendStandIn.ok(created ? "registered and signed in" : "signed in", data);
    }

    private static Map<String, Object> bindFields(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Platform pf : BIND_FIELDS) {
            String[] b = u.bindings.get(pf.key);
            m.put(pf.flag, b == null ? "0" : "1");
            if (pf.names != null) {
                m.put(pf.names + "_NAME", b == null ? "" : b[1]);
                m.put(pf.names + "_ACCOUNT", b == null ? "" : b[0]);
            }
        }
        return m;
    }

    private interface Answer {
        Reply get();
    }

    /**
     * Web sign-in and bind pages are opened in a browser with `schemeURL`: the JSON answer goes
     * back to that deep link as its `data` query parameter, Base64 text.
     */
    private static Reply toScheme(Req r, Answer answer) {
        Reply reply;
        try {
            reply = answer.get();
        } catch (Rejected e) {
            reply = e.reply;
        }
        String scheme = r.get("schemeURL");
        if (scheme.isEmpty()) {
            return reply;
        }
        String data = Base64.getEncoder().encodeToString(reply.body);
        return Reply.redirect(scheme + (scheme.contains("?") ? "&" : "?") + "data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
    }
}
