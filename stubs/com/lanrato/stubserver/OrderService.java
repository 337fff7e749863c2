/*
 * Part of the plain stand-in for the SDK's backend (see BackendStandIn): the order and delivery
 * paths of each store (<store>/submit[Async] and <store>/callback[Async|_v5]) and the third-party
 * payment switch. Submit issues an order id for a signed-in user; delivery accepts only an order
 * id this server issued, for the same store, user and product, and delivers it once (a repeat is
 * answered as already delivered). The store's purchase data is taken as the SDK sends it; no store
 * is contacted. There is no third-party payment channel, so isMobileOpen2 answers "not open".
 */
package com.lanrato.stubserver;

import static com.lanrato.stubserver.BackendStandIn.SECRET;
import static com.lanrato.stubserver.BackendStandIn.map;
import static com.lanrato.stubserver.BackendStandIn.reject;

import com.lanrato.stubserver.BackendStandIn.Reply;
import com.lanrato.stubserver.BackendStandIn.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OrderService {

    private static final List<String> STORES = Arrays.asList("google_play", "one_store", "samsung", "amazon", "hms", "dmm_recibo");

    private static final String[] SUBMIT_SIGN = {SECRET, "gameId", "serverId", "loginAccount", "productId", "cpOrderId",
            "localMoney", "localCurrency", "timeStamp"};

    private static final class Order {
        String id;
        String store;
        String sdkOrderId;
        String uid;
        String productId;
        String cpOrderId;
        String serverId;
        String roleId;
        String money;
        String currency;
        boolean delivered;
    }

    private final BackendStandIn backend;
    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrder = 1;

    OrderService(BackendStandIn backend) {
        this.backend = backend;
    }

    synchronized Reply handle(Req r) {
        if (r.path.equals("isMobileOpen2")) {
            return Reply.json(200, BackendStandIn.failure("third-party payment is not open", null, null));
        }
        int slash = r.path.indexOf('/');
        if (slash < 0 || !STORES.contains(r.path.substring(0, slash))) {
            return null;
        }
        String store = r.path.substring(0, slash);
        switch (r.path.substring(slash + 1)) {
            case "submit": return submit(r, store, false);
            case "submitAsync": return store.equals("google_play") ? submit(r, store, true) : null;
            case "callback": return store.equals("one_store") ? null : deliver(r, store, false);
            case "callback_v5": return store.equals("one_store") ? deliver(r, store, false) : null;
            case "callbackAsync": return store.equals("google_play") ? deliver(r, store, true) : null;
            default: return null;
        }
    }

    private Reply submit(Req r, String store, boolean async) {
        // Huawei and Amazon sign through ParamSigner, whose recipe the first commit does not hold.
        if (!store.equals("hms") && !store.equals("amazon")) {
            backend.checkSign(r, SUBMIT_SIGN);
        }
        if (backend.accounts.user(r.get("userId")) == null) {
            throw reject("user is not signed in");
        }
        Order o = new Order();
        o.id = "SO" + (100000 + nextOrder++);
        o.store = store;
        o.sdkOrderId = async ? r.require("sdkOrderId") : "";
        o.uid = r.get("userId");
        o.productId = r.require("productId");
        o.cpOrderId = r.get("cpOrderId");
        o.serverId = r.get("serverId");
        o.roleId = r.get("roleId");
        o.money = r.get("localMoney");
        o.currency = r.get("localCurrency");
        orders.put(o.id, o);
        return BackendStandIn.ok("order created", orderData(o));
    }

    private Reply deliver(Req r, String store, boolean async) {
        switch (r.path) {
            case "google_play/callback":
            case "dmm_recibo/callback":
                backend.checkSign(r, SECRET, "purchaseData", "dataSignature", "orderId", "timeStamp");
                break;
            case "google_play/callbackAsync":
                // The SDK signs the store's developer payload, and sends the order id in its place.
                backend.checkSign(r, SECRET, "purchaseData", "dataSignature", "orderId", "localMoney", "localCurrency", "timeStamp");
                break;
            case "one_store/callback_v5":
                backend.checkSign(r, SECRET, "txid", "dataSignature", "orderId", "timeStamp");
                break;
            case "samsung/callback":
                backend.checkSign(r, SECRET, "purchaseData", "dataSignature", "orderId", "timeStamp", "purchaseId");
                break;
            default:
                // hms, amazon: ParamSigner (see submit).
        }
        Order o = orders.get(r.require("orderId"));
        if (o == null || !o.store.equals(store)) {
            throw reject("unknown order: " + r.get("orderId"));
        }
        if (!r.get("userId").isEmpty() && !r.get("userId").equals(o.uid)) {
            throw reject("order belongs to another user");
        }
        if (!r.get("productId").isEmpty() && !r.get("productId").equals(o.productId)) {
            throw reject("order is for another product");
        }
        // A redelivery (补单) has no sdkOrderId to send (the SDK sends "" or none): the order id decides.
        if (async && !r.get("sdkOrderId").isEmpty() && !o.sdkOrderId.equals(r.get("sdkOrderId"))) {
            throw reject("sdkOrderId does not match the order");
        }
        if (r.get(store.equals("one_store") ? "txid" : "purchaseData").isEmpty()) {
            throw reject("missing store purchase data");
        }
        boolean repeat = o.delivered;
        o.delivered = true;
        Map<String, Object> data = orderData(o);
        data.put("deliverStatus", repeat ? "already delivered" : "delivered");
        return BackendStandIn.ok(repeat ? "already delivered" : "delivered", data);
    }

    /** The orders issued so far, oldest first, as their data with "store" and "delivered" (for tests). */
    synchronized List<Map<String, Object>> issued() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i < nextOrder; i++) {
            Order o = orders.get("SO" + (100000 + i));
            Map<String, Object> data = orderData(o);
            data.put("store", o.store);
            data.put("delivered", o.delivered);
            list.add(data);
        }
        return list;
    }

    private static Map<String, Object> orderData(Order o) {
        return map("orderId", o.id, "sdkOrderId", o.sdkOrderId, "productId", o.productId, "cpOrderId", o.cpOrderId,
                "userId", o.uid, "serverId", o.serverId, "roleId", o.roleId,
                "localMoney", o.money, "localCurrency", o.currency);
    }
}
