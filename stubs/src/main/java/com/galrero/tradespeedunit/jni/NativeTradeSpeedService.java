/*
 * Stand-in for the native trade speed-test service: the trade server list of each login type
 * (the login types of the seed accounts, each with the seed's trade nodes), the current and
 * default node per login type, and a connect-time test of the nodes (reply function 1).
 */
package com.galrero.tradespeedunit.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineProbe;
import com.galrero.enginestub.EngineSeed;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NativeTradeSpeedService {

    private static final Map<String, Integer> currentNode = new HashMap<String, Integer>();
    private static final Map<String, Integer> defaultNode = new HashMap<String, Integer>();
    private static final Map<String, String> lastServer = new HashMap<String, String>();
    private static volatile int runStatus = 0;

    public int Init() {
        return 0;
    }

    public int getNativeTradeSpeedServicePtr() {
        return System.identityHashCode(this);
    }

    public int GetModulInfo(byte[] buffer, int bufferlen) {
        JSONObject info = new JSONObject();
        info.put("Name", "pbtradespeedunit");
        info.put("Version", "1");
        return EngineCore.fill(buffer, bufferlen, info.toJSONString());
    }

    public int GetRunStat(byte[] buffer, int bufferlen) {
        JSONObject info = new JSONObject();
        info.put("RunStatus", String.valueOf(runStatus));
        return EngineCore.fill(buffer, bufferlen, info.toJSONString());
    }

    private static Set<String> loginTypes() {
        Set<String> types = new LinkedHashSet<String>();
        for (Object o : EngineSeed.get().list("accounts")) {
            types.add(((JSONObject) o).getAsString("type"));
        }
        return types;
    }

    private static JSONObject node(String loginType, int index) {
        JSONObject n = (JSONObject) EngineSeed.get().list("tradeNodes").get(index);
        JSONObject node = new JSONObject();
        node.put("NodeName", n.getAsString("name"));
        node.put("AddressCount", 1);
        node.put("Address1", n.getAsString("address"));
        node.put("Port1", EngineSeed.num(n, "port").intValue());
        // The login page reads the node's id, seat type, account types and verify types: one
        // account type (fund account) and verify type 0 (none needed).
        node.put("NodeId", String.valueOf(index + 1));
        node.put("XWLB", "0");
        node.put("AccTypeCount", "1");
        node.put("AccTypeName", list("资金账号"));
        node.put("AccType", list("0"));
        node.put("VerifyTypeCount", "1");
        node.put("VerifyTypeName", list("无"));
        node.put("VerifyType", list("0"));
        node.put("CommunicationPassword", "0");
        // A node whose login asks for an SMS check of the phone first ("1" or "2", as the seed sets it).
        if (n.containsKey("smsverify")) {
            node.put("smsverify", n.getAsString("smsverify"));
        }
        // The options account's business type (PPFType), read by the auto-exercise page: 101, strategies by
        // contract or by market.
        if ("6".equals(loginType)) {
            node.put("PPFType", "101");
        }
        return node;
    }

    private static JSONArray list(String value) {
        JSONArray array = new JSONArray();
        array.add(value);
        return array;
    }

    private static JSONObject loginType(String loginType) {
        JSONObject type = new JSONObject();
        int count = EngineSeed.get().list("tradeNodes").size();
        type.put("NodeCount", count);
        for (int i = 0; i < count; i++) {
            type.put("Node" + (i + 1), node(loginType, i));
        }
        return type;
    }

    /** The whole server configuration: {"LoginType":[...], "LoginType_0":{"NodeCount":n,"Node1":{...}}, ...}. */
    public int TSP_GetServerFromFile(int bufferlen, byte[] buffer) {
        JSONObject all = new JSONObject();
        JSONArray types = new JSONArray();
        for (String t : loginTypes()) {
            types.add(t);
            all.put("LoginType_" + t, loginType(t));
        }
        all.put("LoginType", types);
        return EngineCore.fill(buffer, bufferlen, all.toJSONString());
    }

    public int TSP_GetServerList(String loginType, int count, byte[] buffer) {
        return loginTypes().contains(loginType)
                ? EngineCore.fill(buffer, buffer == null ? 0 : buffer.length, loginType(loginType).toJSONString()) : -1;
    }

    public int TSP_GetServerListInNode(String loginType, int node, int count, byte[] buffer, String filter) {
        int nodes = EngineSeed.get().list("tradeNodes").size();
        if (!loginTypes().contains(loginType) || node < 1 || node > nodes) {
            return -1;
        }
        return EngineCore.fill(buffer, buffer == null ? 0 : buffer.length, node(loginType, node - 1).toJSONString());
    }

    public int TSP_GetServerListOrg(String loginType, int node, byte[] buffer) {
        return TSP_GetServerListInNode(loginType, node, 0, buffer, "");
    }

    /** The seed entry of the login type's current node, where the trade engine connects. */
    public static JSONObject currentServer(String loginType) {
        Integer n;
        synchronized (NativeTradeSpeedService.class) {
            n = currentNode.containsKey(loginType) ? currentNode.get(loginType) : defaultNode.get(loginType);
        }
        return (JSONObject) EngineSeed.get().list("tradeNodes").get(n == null ? 0 : n - 1);
    }

    public synchronized int TSP_GetCurrentNode(String loginType) {
        Integer n = currentNode.get(loginType);
        return n != null ? n : TSP_GetDefaultNode(loginType);
    }

    public synchronized int TSP_GetDefaultNode(String loginType) {
        Integer n = defaultNode.get(loginType);
        return n != null ? n : 1;
    }

    public synchronized int TSP_SetCurrentNode(String loginType, int node, boolean save) {
        if (node < 1 || node > EngineSeed.get().list("tradeNodes").size()) {
            return -1;
        }
        currentNode.put(loginType, node);
        if (save) {
            defaultNode.put(loginType, node);
        }
        return 0;
    }

    public synchronized int TSP_SetDefaultNode(String loginType, int node) {
        if (node < 1 || node > EngineSeed.get().list("tradeNodes").size()) {
            return -1;
        }
        defaultNode.put(loginType, node);
        return 0;
    }

    public synchronized int TSP_SetConLastServer(String loginType, String server) {
        lastServer.put(loginType, server);
        return 0;
    }

    /** Times a connect to each node count times (timeout in ms); the best time per node comes back. */
    public int TSP_SpeedTest(final String loginType, final int timeoutMs, final int count) {
        final int requestNo = EngineCore.nextRequestNo();
        runStatus = 1;
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                JSONArray nodes = EngineSeed.get().list("tradeNodes");
                for (int i = 0; i < nodes.size(); i++) {
                    JSONObject n = (JSONObject) nodes.get(i);
                    long best = -1;
                    for (int k = 0; k < Math.max(1, count); k++) {
                        long t = EngineProbe.connectTime(n.getAsString("address"), EngineSeed.num(n, "port").intValue(),
                                timeoutMs > 0 ? timeoutMs : 1000);
                        if (t >= 0 && (best < 0 || t < best)) {
                            best = t;
                        }
                    }
                    JSONObject node = node(loginType, i);
                    node.put("Node", i + 1);
                    node.put("Delay", String.valueOf(best));
                    result.add(node);
                }
                JSONObject reply = new JSONObject();
                reply.put("LoginType", loginType);
                reply.put("Nodes", result);
                runStatus = 0;
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeTradeSpeedModule.callback;
                if (cb != null) {
                    cb.DataAllReturn(NativeTradeSpeedModule.moduleId, 0, 0, 0, requestNo, 1, 0, 1, EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }
}
