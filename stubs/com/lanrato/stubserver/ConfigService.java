/*
 * Part of the plain stand-in for the SDK's backend (see BackendStandIn): the config paths (cloud
 * settings, host list, init and enter-server trigger config with the float view, game buttons,
 * pop-up, app score and log work order after the stubs.* settings (README), TCA check, web cache
 * list, version check) answered with plain data built from the request and the brand host it was
 * sent to, the event paths (install, offline data, device report, referrer, push token and clicks,
 * share reward, collect pixel, log upload, work-order log) recorded in memory, and the brand's web pages as an
 * empty page each.
 */
package com.lanrato.stubserver;

import static com.lanrato.stubserver.BackendStandIn.SECRET;
import static com.lanrato.stubserver.BackendStandIn.map;
import static com.lanrato.stubserver.BackendStandIn.reject;

import com.lanrato.stubserver.AccountService.User;
import com.lanrato.stubserver.BackendStandIn.Reply;
import com.lanrato.stubserver.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConfigService {

    private static final String FAQ_PAGE = "platform/support.html#/mylist";
    private static final String USER_CENTER_PAGE = "platform/passport.html#/home";
    /** The secret the SDK checks host lists with (GlobalHostManager.geSecretKey). */
    private static final String HOST_SECRET = "YOUR_HOST_SECRET_KEY";

    private final BackendStandIn backend;
    /** Event counts by kind and key (device, send id, button id ...). */
    private final Map<String, Integer> counts = new HashMap<>();
    /** Files uploaded in chunks, by name. */
    private final Map<String, byte[]> files = new HashMap<>();

    ConfigService(BackendStandIn backend) {
        this.backend = backend;
    }

    synchronized Reply handle(Req r) {
        switch (r.path) {
            case "sdk/startup": return cloudSettings(r);
            case "sdkInit/reserveDomain": return hosts(r);
            case "sdkInit": return init(r);
            case "sdkInit/enterServer": return enterServer(r);
            case "sdkInit/checkTca": return checkTca(r);
            case "workorder/upload_log": return uploadLog(r);
            case "gameButton/buttonList": return gameButtons(r);
            case "gameButton/clickCallback": return buttonClick(r);
            case "webview_op/pull": return BackendStandIn.ok("ok", map("htmls", new ArrayList<>(), "preload", 0, "lists", new ArrayList<>()));
            case "startup_login_cv": return checkVersion(r);
            case "install_info": return install(r);
            case "offline/upload": return offlineData(r);
            case "hardware/report": return deviceReport(r);
            case "td/upload": return referrer(r);
            case "game_message/collect_token": return pushToken(r);
            case "game_message/open_times": return pushClick(r);
            case "river_sdk/execute": return execute(r);
            case "ps.gif": return BackendStandIn.ok("ok", map());
            default:
        }
        if (r.path.endsWith(".html") || r.path.startsWith("center/servicePrivicy/")) {
            return Reply.page(r.path);
        }
        return null;
    }

    // ---------------------------------------------------------------- config

    /**
     * Cloud settings under the SDK's stored keys: the brand this was sent to, no update, no param
     * encryption, then those of stubs.backend.cloudSettings (KEY=value,...).
     */
    private Reply cloudSettings(Req r) {
        int dot = r.brand.lastIndexOf('.');
        Map<String, Object> settings = map(
                "RIVERSDK_BRAND_SLD", dot < 0 ? r.brand : r.brand.substring(0, dot),
                "RIVERSDK_BRAND_TLD", dot < 0 ? "" : r.brand.substring(dot + 1),
                "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "0",
                "RIVERSDK_OPEN_SDK_UPDATE", "0");
        for (String setting : System.getProperty("stubs.backend.cloudSettings", "").split(",")) {
            int eq = setting.indexOf('=');
            if (eq > 0) {
                settings.put(setting.substring(0, eq), setting.substring(eq + 1));
            }
        }
        return BackendStandIn.ok("ok", settings);
    }

    /** The game's privacy rule: PRIVACY_RULE given at start, else stubs.privacy.rule, else 0. */
    private int privacyRule() {
        String rule = backend.config.get("PRIVACY_RULE");
        return rule != null ? Integer.parseInt(rule) : Integer.getInteger("stubs.privacy.rule", 0);
    }

    /**
     * The host this was sent to, as the brand host (priority -1) and the api host, signed the way
     * the SDK checks a host list: MD5 of each host and its priority in order, then the host secret.
     */
    private Reply hosts(Req r) {
        // The SDK signs a value it does not send (GlobalHostManager.upgrade), so sign is not checked.
        return BackendStandIn.ok("ok", map("hosts", Arrays.asList(
                map("host", r.brand, "priority", -1),
                map("host", r.brand, "priority", 9)),
                "sign", BackendStandIn.md5(r.brand + -1 + r.brand + 9 + HOST_SECRET)));
    }

    /** Init trigger config: the privacy rule (privacyRule) and the init-stage triggers. */
    private Reply init(Req r) {
        Map<String, Object> actions = map("RULE_STYLE", privacyRule(), "CUSTOM_DIALOG", 0);
        return BackendStandIn.ok("ok", withTriggers(actions, 1));
    }

    /**
     * Enter-server trigger config for a signed-in user: the float view (sdk_state from
     * stubs.floatView.state, default "1"), the game buttons, and the pop-up, app score and log
     * upload when configured (stubs.popup.events, stubs.appScore.event) or named by a trigger.
     */
    private Reply enterServer(Req r) {
        Map<String, Object> actions = new LinkedHashMap<>();
        User u = backend.accounts.user(r.get("uid"));
        if (u != null) {
            actions.put("riverSdk", map("result", 1, "msg", "ok", "data", map(
                    "sdk_state", System.getProperty("stubs.floatView.state", "1"), "sdk_bg_url", "", "function_lists", Arrays.asList(
                            function(r, "1", "user_center", "Account", USER_CENTER_PAGE),
                            function(r, "2", "faq", "Help", FAQ_PAGE)))));
            actions.put("gameButton", map("result", 1, "msg", "ok", "data", buttons(r)));
            List<Object> ads = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (String event : list("stubs.popup.events")) {
                ads.add(map("popupId", "P" + event, "eventName", event, "adStartTime", now - 3600000L, "adEndTime", now + 86400000L));
            }
            String appScoreEvent = System.getProperty("stubs.appScore.event");
            List<Map<String, Object>> triggers = triggers(1);
            triggers.addAll(triggers(2));
            for (Map<String, Object> t : triggers) {
                switch ((String) t.get("tcaAction")) {
                    case "sdkPopup":
                        ads.add(map("popupId", "P" + t.get("tcaActionId"), "eventName", t.get("eventName"),
                                "tcaActionId", String.valueOf(t.get("tcaActionId")), "adStartTime", now - 3600000L, "adEndTime", now + 86400000L));
                        break;
                    case "appScore": appScoreEvent = appScoreEvent == null ? "" : appScoreEvent; break;
                    case "uploadLog": actions.put("uploadLog", workOrder(u)); break;
                    default:
                }
            }
            if (!ads.isEmpty()) {
                String[] limits = System.getProperty("stubs.popup.limits", "1:0").split(":");
                actions.put("sdkPopup", map("popupLink", r.brandUrl("gabres", "platform/popup.html"), "adList", ads,
                        "maxTimesInDay", Integer.parseInt(limits[0]), "showInterval", Integer.parseInt(limits[1]), "autoDismiss", 0));
            }
            if (appScoreEvent != null) {
                String[] ev = (appScoreEvent + ":").split(":", -1);
                actions.put("appScore", map("title", "Enjoying the game?", "content", "Rate us", "link",
                        r.brandUrl("gabres", "platform/review.html"), "eventName", ev[0], "eventValue", ev[1]));
            }
        }
        return BackendStandIn.ok("ok", withTriggers(actions, 2));
    }

    /**
     * The stage's reply data: with TCA triggers configured (stubs.tca.init / stubs.tca.enterServer),
     * the actions' configs go into the "tca" object beside its taList, as the SDK reads them from
     * there when it is present (BaseTriggerManager parses data, then tca); else into data.
     */
    private static Map<String, Object> withTriggers(Map<String, Object> actions, int stage) {
        if (System.getProperty("stubs.tca.init") == null && System.getProperty("stubs.tca.enterServer") == null) {
            return actions;
        }
        Map<String, Object> tca = new LinkedHashMap<>(actions);
        tca.put("taList", triggers(stage));
        return map("tca", tca);
    }

    /**
     * The stage's triggers: "eventName:tcaAction[:eventValue]", comma-separated; the action id is
     * the stage times 100 plus the position.
     */
    private static List<Map<String, Object>> triggers(int stage) {
        List<Map<String, Object>> taList = new ArrayList<>();
        List<String> specs = list(stage == 1 ? "stubs.tca.init" : "stubs.tca.enterServer");
        for (int i = 0; i < specs.size(); i++) {
            String[] f = (specs.get(i) + "::").split(":", -1);
            taList.add(map("eventName", f[0], "tcaAction", f[1], "eventValue", f[2], "tcaActionId", stage * 100 + i + 1));
        }
        return taList;
    }

    private static List<String> list(String property) {
        String v = System.getProperty(property, "");
        return v.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split(",")));
    }

    /** A trigger may run when the user (if any) is known; it is not kept (isContinue false). */
    private Reply checkTca(Req r) {
        String uid = r.get("uid");
        if (!uid.isEmpty() && backend.accounts.user(uid) == null) {
            throw reject("unknown user");
        }
        return BackendStandIn.ok("ok", map("tcaActionId", r.require("tcaActionId"), "isContinue", false));
    }

    /** A work order the user's log is to be uploaded to. */
    private Map<String, Object> workOrder(User u) {
        String uploadId = u.uid + "-" + count("workorder:" + u.uid);
        return map("uploadRelateId", "R" + uploadId, "uploadId", uploadId, "token", BackendStandIn.md5(uploadId + backend.secret()));
    }

    /**
     * A work order's log (uploadId, token), or a chunk of a log file (core.net.chunks): put in
     * place in the file of its X-File-Name, the whole file counted as an upload.
     */
    private Reply uploadLog(Req r) {
        if (r.range != null) {
            // bytes start-end/total
            int start = Integer.parseInt(r.range.substring(6, r.range.indexOf('-')));
            int total = Integer.parseInt(r.range.substring(r.range.indexOf('/') + 1));
            byte[] file = files.computeIfAbsent(r.fileName, n -> new byte[total]);
            System.arraycopy(r.body, 0, file, start, r.body.length);
            if (start + r.body.length == total) {
                count("upload");
            }
            return BackendStandIn.ok("ok", map("fileName", r.fileName, "received", start + r.body.length));
        }
        String uploadId = r.require("uploadId");
        if (!BackendStandIn.md5(uploadId + backend.secret()).equals(r.get("token"))) {
            throw reject("bad upload token");
        }
        return BackendStandIn.ok("ok", map("uploadId", uploadId, "uploads", count("upload")));
    }

    private static Map<String, Object> function(Req r, String id, String type, String name, String page) {
        return map("FUNCTION_CONFIG_ID", id, "FUNCTION_TYPE", type, "FUNCTION_NAME", type,
                "FUNCTION_LANG_NAME_CHOOSE", name, "FUNCTION_LANG_NAME", map("en-US", name),
                "FUNCTION_OPEN", "webview", "FORWARD_LINK", r.brandUrl("gabres", page),
                "FUNCTION_ICON", "", "HAS_RED_POINT", "0");
    }

    private Reply gameButtons(Req r) {
        if (backend.accounts.user(r.get("uid")) == null) {
            throw reject("user is not signed in");
        }
        return BackendStandIn.ok("ok", buttons(r));
    }

    private static Map<String, Object> buttons(Req r) {
        return map("list", Arrays.asList(
                map("id", 1, "gamebuttonid", 1001, "showredpoint", false, "url", r.brandUrl("gabres", FAQ_PAGE)),
                map("id", 2, "gamebuttonid", 1002, "showredpoint", false, "url", r.brandUrl("gabres", USER_CENTER_PAGE))));
    }

    private Reply buttonClick(Req r) {
        String id = r.require("id");
        if (!id.equals("1") && !id.equals("2")) {
            throw reject("unknown button: " + id);
        }
        return BackendStandIn.ok("ok", map("id", id, "clicks", count("button:" + id)));
    }

    /**
     * An update is due ("1", with the page stubs.update.url) when the request's gameVersion is below
     * stubs.update.latestVersion, compared as dotted numbers (a missing or non-numeric part is 0).
     */
    private Reply checkVersion(Req r) {
        backend.checkSign(r, "gameId", "gameCode", "timeStamp", SECRET);
        String[] game = r.get("gameVersion").split("\\.");
        String[] latest = System.getProperty("stubs.update.latestVersion", "").split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(game.length, latest.length); i++) {
            diff = Integer.compare(part(latest, i), part(game, i));
        }
        return diff > 0 ? BackendStandIn.ok("update", map("update", "1", "url", System.getProperty("stubs.update.url", "")))
                : BackendStandIn.ok("no update", map("update", "0", "url", ""));
    }

    private static int part(String[] version, int i) {
        return i < version.length && version[i].matches("\\d+") ? Integer.parseInt(version[i]) : 0;
    }

    // ---------------------------------------------------------------- events

    private Reply install(Req r) {
        backend.checkSign(r, "gameId", "gameCode", "timeStamp", SECRET);
        return BackendStandIn.ok("ok", map("gameId", r.get("gameId"), "installs", count("install")));
    }

    private Reply offlineData(Req r) {
        backend.checkSign(r, "gameId", "androidid", "timeStamp", SECRET);
        r.require("data");
        return BackendStandIn.ok("ok", map("received", count("offline:" + r.get("androidid"))));
    }

    /** Device verdicts from the reported values; the integrity token itself is not verified. */
    private Reply deviceReport(Req r) {
        // The SDK signs the gp id, which it does not send (EnvironmentInfo), so sign is not checked.
        boolean legal = !"true".equals(r.get("isRoot")) && !"true".equals(r.get("isEmulator"));
        String integrity = r.get("integrityToken").isEmpty() ? "0" : "1";
        return BackendStandIn.ok("ok", map("logId", "L" + count("device"), "deviceLegality", legal ? "1" : "0",
                "packageIntegrity", integrity, "appOwner", integrity));
    }

    private Reply referrer(Req r) {
        // Signed with the device uuid, which is not sent (PenetrateThirdManager): sign is not checked.
        if (!"fb".equals(r.require("transparentType"))) {
            throw reject("unknown referrer type");
        }
        r.require("transparentData");
        return BackendStandIn.ok("ok", map("transparentType", "fb", "uploads", count("referrer")));
    }

    private Reply pushToken(Req r) {
        User u = backend.accounts.user(r.get("userId"));
        if (u == null) {
            throw reject("unknown user");
        }
        u.pushToken = r.require("firebaseToken");
        return BackendStandIn.ok("ok", map("userId", u.uid, "isPushSettingOpened", r.get("isPushSettingOpened")));
    }

    private Reply pushClick(Req r) {
        String sendId = r.require("SEND_ID");
        return BackendStandIn.ok("ok", map("SEND_ID", sendId, "times", count("push:" + sendId)));
    }

    private Reply execute(Req r) {
        String action = r.require("action");
        return BackendStandIn.ok("ok", map("action", action, "times", count("execute:" + action)));
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized int counted(String key) {
        return counts.getOrDefault(key, 0);
    }

    private int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }
}
