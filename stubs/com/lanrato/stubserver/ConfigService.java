/*
 * Part of the plain stand-in for the SDK's backend (see BackendStandIn): the config paths (cloud
 * settings, host list, init and enter-server trigger config with the float view and game buttons,
 * TCA check, web cache list, version check) answered with plain data built from the request and
 * the brand host it was sent to, the event paths (install, offline data, device report, referrer,
 * push token and clicks, share reward, work-order log, collect pixel) recorded in memory, and the brand's web
 * pages as an empty page each.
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
import java.util.Map;

final class ConfigService {

    private static final String FAQ_PAGE = "platform/support.html#/mylist";
    private static final String USER_CENTER_PAGE = "platform/passport.html#/home";

    private final BackendStandIn backend;
    /** Event counts by kind and key (device, send id, button id ...). */
    private final Map<String, Integer> counts = new HashMap<>();

    ConfigService(BackendStandIn backend) {
        this.backend = backend;
    }

    synchronized Reply handle(Req r) {
        switch (r.path) {
            case "sdk/startup": return cloudSettings(r);
            case "sdkInit/reserveDomain": return hosts(r);
            case "sdkInit": return BackendStandIn.ok("ok", map("RULE_STYLE", 0, "CUSTOM_DIALOG", 0, "tca", noTriggers()));
            case "sdkInit/enterServer": return enterServer(r);
            case "sdkInit/checkTca": return BackendStandIn.ok("ok", map("isContinue", false));
            case "gameButton/buttonList": return gameButtons(r);
            case "gameButton/clickCallback": return buttonClick(r);
            case "webview_op/pull": return BackendStandIn.ok("ok", map("htmls", new ArrayList<>(), "preload", 0, "lists", new ArrayList<>()));
            case "startup_login_cv": return BackendStandIn.ok("no update", map("update", "0"));
            case "install_info": return install(r);
            case "offline/upload": return offlineData(r);
            case "hardware/report": return deviceReport(r);
            case "td/upload": return referrer(r);
            case "game_message/collect_token": return pushToken(r);
            case "game_message/open_times": return pushClick(r);
            case "river_sdk/execute": return execute(r);
            case "workorder/upload_log": return workOrderLog(r);
            case "ps.gif": return BackendStandIn.ok("ok", map());
            default:
        }
        if (r.path.endsWith(".html") || r.path.startsWith("center/servicePrivicy/")) {
            return Reply.page(r.path);
        }
        return null;
    }

    // ---------------------------------------------------------------- config

    /** Cloud settings under the SDK's stored keys: the brand this was sent to, no update, no param encryption. */
    private Reply cloudSettings(Req r) {
        int dot = r.brand.lastIndexOf('.');
        return BackendStandIn.ok("ok", map(
                "RIVERSDK_BRAND_SLD", dot < 0 ? r.brand : r.brand.substring(0, dot),
                "RIVERSDK_BRAND_TLD", dot < 0 ? "" : r.brand.substring(dot + 1),
                "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "0",
                "RIVERSDK_OPEN_SDK_UPDATE", "0"));
    }

    /** The host this was sent to, as the brand host (priority -1) and the api host. */
    private Reply hosts(Req r) {
        // The SDK signs a value it does not send (GlobalHostManager.upgrade), so sign is not checked.
        return BackendStandIn.ok("ok", map("hosts", Arrays.asList(
                map("host", r.brand, "priority", -1),
                map("host", r.brand, "priority", 9))));
    }

    /** Enter-server trigger config: float view and game buttons for a signed-in user's role. */
    private Reply enterServer(Req r) {
        Map<String, Object> data = map("tca", noTriggers());
        User u = backend.accounts.user(r.get("uid"));
        if (u != null && !r.get("roleId").isEmpty()) {
            data.put("riverSdk", map("sdk_state", "1", "sdk_bg_url", "", "function_lists", Arrays.asList(
                    function(r, "1", "user_center", "Account", USER_CENTER_PAGE),
                    function(r, "2", "faq", "Help", FAQ_PAGE))));
        }
        if (u != null) {
            data.put("gameButton", map("result", 1, "msg", "ok", "data", buttons(r)));
        }
        return BackendStandIn.ok("ok", data);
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

    private static Map<String, Object> noTriggers() {
        return map("taList", new ArrayList<>());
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

    /** A log for a support work order: the ids the support page gave, the log's size received. */
    private Reply workOrderLog(Req r) {
        String uploadId = r.require("uploadId");
        r.require("uploadRelateId");
        r.require("token");
        return BackendStandIn.ok("ok", map("uploadId", uploadId, "size", r.get("log").length(),
                "uploads", count("workorder:" + uploadId)));
    }

    private int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }
}
