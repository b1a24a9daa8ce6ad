/*
 * Stand-in for the native cloud-notice (YunTZ) service and its push server. It keeps a message
 * store: the seed's notices are the offline messages (those that came while the app was away,
 * with the keys PbYTZUtils.parseNotificationBean reads): CloudRequestOffLineMsg counts the unread
 * ones, LoadOffLineMsg hands them over once; pages add, read, update and delete messages; read
 * flags give the unread counts. The Cloud* requests answer through the module callback with
 * {"0":function,"Success","ErrorCode","Message","Data"}; function numbers: 1 message types,
 * 2 equipment binding, 111 offline unread count, 4 inquire, 5 account binding, 6 binding check,
 * 7 read report, 8 history, 112 message by id (its fields "2" id and "5" content at the top, as
 * the notice dialogs read them). Buffer readers return the length. A new notice (publish) is
 * pushed through XG push to the device token the app reported.
 */
package com.galrero.yuntzmodule.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineMarket;
import com.galrero.enginestub.EngineSeed;
import com.tencent.android.tpush.XGPushManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeYunTZRequestService {

    private static final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> bindings = new LinkedHashMap<String, String>();
    private static String params = "";
    private static String pushParam = "";
    private static String latestId = "";
    private static int latestLevel = 0;
    private static long nextId = 1;
    private static boolean pushing = false;
    private static NativeYunTZRequestService service;

    public String GetModulName() {
        return "pbyuntzmodule";
    }

    public int GetVersion() {
        return 1;
    }

    public synchronized int GetRunStatus() {
        return pushing ? 1 : 0;
    }

    public synchronized int Init() {
        service = this;
        if (messages.isEmpty()) {
            for (Object o : EngineSeed.get().list("notices")) {
                JSONObject n = (JSONObject) o;
                add(EngineSeed.num(n, "type").intValue(), n.getAsString("title"), n.getAsString("content"),
                        EngineSeed.num(n, "level").intValue(), false);
            }
        }
        return 0;
    }

    public int IsServiceReady() {
        return 1;
    }

    private static JSONObject add(int type, String title, String content, int level, boolean delivered) {
        long now = EngineMarket.now();
        JSONObject m = new JSONObject();
        String id = String.valueOf(nextId++);
        m.put("id", id);
        m.put("type", String.valueOf(type));
        m.put("title", title == null ? "" : title);
        m.put("content", content == null ? "" : content);
        m.put("l", String.valueOf(level));
        m.put("p", "");
        m.put("k", id + "," + type);
        m.put("date", String.valueOf(EngineMarket.date(now)));
        m.put("time", String.valueOf(EngineMarket.time(now)));
        m.put("read", "0");
        m.put("delivered", delivered ? "1" : "0");
        messages.put(id, m);
        return m;
    }

    private static JSONObject parse(String json) {
        Object o = json == null || json.trim().isEmpty() ? null : JSONValue.parse(json);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static String list(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        a.addAll(items);
        JSONObject o = new JSONObject();
        o.put("Count", a.size());
        o.put("List", a);
        return o.toJSONString();
    }

    private static List<JSONObject> ofType(int type, boolean unreadOnly) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : messages.values()) {
            if ((type <= 0 || String.valueOf(type).equals(m.getAsString("type")))
                    && (!unreadOnly || "0".equals(m.getAsString("read")))) {
                l.add(m);
            }
        }
        return l;
    }

    private static void callback(Runnable r) {
        EngineCore.post(r);
    }

    public synchronized int ModifyParam(String param) {
        params = param == null ? "" : param;
        return 0;
    }

    /** Starts the push channel: status 2100; the stored offline messages come through the offline query. */
    public synchronized int StartPushService(String param) {
        pushParam = param == null ? "" : param;
        pushing = true;
        callback(new Runnable() {
            @Override
            public void run() {
                PbModuleCallbackInterface cb = NativeYunTZModule.callback;
                if (cb != null) {
                    String json = "{\"Success\":\"1\",\"ErrorCode\":\"0\",\"Message\":\"\"}";
                    cb.ModulCurStatus(NativeYunTZModule.moduleId, 0, 2100, EngineCore.bytes(json).length, json);
                }
            }
        });
        return 0;
    }

    public synchronized int StopPushService() {
        pushing = false;
        return 0;
    }

    /**
     * The push server's side: a new notice is stored unread and pushed through XG push, with the
     * keys the app's receiver reads ("k" id,type, "p", "l"), to the device token of the system
     * params the app reported ("102": [{"3": token}]); one that can't be pushed waits as an
     * offline message. Returns its id.
     */
    public static String publish(int type, String title, String content, String payload, int level) {
        synchronized (service) {
            JSONObject m = add(type, title, content, level, false);
            m.put("p", payload);
            JSONObject custom = new JSONObject();
            custom.put("k", m.getAsString("k"));
            custom.put("p", payload);
            custom.put("l", m.getAsString("l"));
            Object push = parse(params).get("102");
            String token = push instanceof JSONArray && !((JSONArray) push).isEmpty()
                    ? ((JSONObject) ((JSONArray) push).get(0)).getAsString("3") : null;
            if (XGPushManager.pushToToken(token, title, content, custom.toJSONString())) {
                m.put("delivered", "1");
            }
            return m.getAsString("id");
        }
    }

    /** {"type","title","content","l"}: stored as a received, unread message; returns its id. */
    public synchronized int AddProfileMsg(String info) {
        JSONObject i = parse(info);
        JSONObject m = add(EngineSeed.num(i, "type").intValue(), i.getAsString("title"), i.getAsString("content"),
                EngineSeed.num(i, "l").intValue(), true);
        return Integer.parseInt(m.getAsString("id"));
    }

    /** key: a message id; value: a JSON object of fields to set on it. */
    public synchronized int UpdateProfileMsg(String key, String value) {
        JSONObject m = messages.get(key);
        if (m == null) {
            return -1;
        }
        m.putAll(parse(value));
        return 0;
    }

    public synchronized int DeleteProfileMsg(String id) {
        return messages.remove(id) == null ? -1 : 0;
    }

    public synchronized int UpdateReaded(String id) {
        JSONObject m = messages.get(id);
        if (m == null) {
            return -1;
        }
        m.put("read", "1");
        return 0;
    }

    public synchronized int UpdateLatestMsg(String id, int level) {
        if (!messages.containsKey(id)) {
            return -1;
        }
        latestId = id;
        latestLevel = level;
        return 0;
    }

    /** The newest message of at least this level that came after the one marked by UpdateLatestMsg. */
    public synchronized int GetLatestMsg(byte[] buffer, int bufferlen, int level) {
        JSONObject latest = null;
        boolean after = latestId.isEmpty();
        for (JSONObject m : messages.values()) {
            if (after && EngineSeed.num(m, "l").intValue() >= Math.max(level, latestLevel)) {
                latest = m;
            }
            after |= m.getAsString("id").equals(latestId);
        }
        return EngineCore.fill(buffer, bufferlen, latest == null ? "{}" : latest.toJSONString());
    }

    public synchronized int GetUnReadMsgCount() {
        return ofType(0, true).size();
    }

    public synchronized int GetUnReadMsgCountByType(int type) {
        return ofType(type, true).size();
    }

    public synchronized int GetProFileMsg(byte[] buffer, int bufferlen, String id) {
        JSONObject m = messages.get(id);
        return m == null ? -1 : EngineCore.fill(buffer, bufferlen, m.toJSONString());
    }

    public synchronized int LoadProFileMsg(byte[] buffer, int bufferlen, int type, String data) {
        return EngineCore.fill(buffer, bufferlen, list(ofType(type, false)));
    }

    /** typeFlag 1: unread only. */
    public synchronized int LoadProfileTypeMsg(byte[] buffer, int bufferlen, int typeFlag, int type, String path) {
        return EngineCore.fill(buffer, bufferlen, list(ofType(type, typeFlag == 1)));
    }

    /** info: message types separated by ',' or '|'. */
    public synchronized int LoadProfileTypesMsg(byte[] buffer, int bufferlen, String info) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String t : (info == null ? "" : info).split("[,|]")) {
            try {
                l.addAll(ofType(Integer.parseInt(t.trim()), false));
            } catch (NumberFormatException ignored) {
            }
        }
        return EngineCore.fill(buffer, bufferlen, list(l));
    }

    private static JSONArray types() {
        Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
        for (JSONObject m : messages.values()) {
            String t = m.getAsString("type");
            if (!counts.containsKey(t)) {
                counts.put(t, new int[2]);
            }
            counts.get(t)[0]++;
            if ("0".equals(m.getAsString("read"))) {
                counts.get(t)[1]++;
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JSONObject t = new JSONObject();
            t.put("type", e.getKey());
            t.put("count", e.getValue()[0]);
            t.put("unread", e.getValue()[1]);
            a.add(t);
        }
        return a;
    }

    public synchronized int LoadHDMsgTypes(byte[] buffer, int bufferlen, int type) {
        JSONArray all = types();
        JSONArray a = new JSONArray();
        for (Object o : all) {
            if (type <= 0 || String.valueOf(type).equals(((JSONObject) o).getAsString("type"))) {
                a.add(o);
            }
        }
        return EngineCore.fill(buffer, bufferlen, a.toJSONString());
    }

    public synchronized int LoadHDMsgDivdTypes(byte[] buffer, int bufferlen) {
        return EngineCore.fill(buffer, bufferlen, types().toJSONString());
    }

    /** The offline messages not handed over yet, as a JSON array; a read with room for them hands them over. */
    public synchronized int LoadOffLineMsg(byte[] buffer, int bufferlen) {
        JSONArray l = new JSONArray();
        for (JSONObject m : messages.values()) {
            if ("0".equals(m.getAsString("delivered"))) {
                l.add(m);
            }
        }
        int size = EngineCore.fill(buffer, bufferlen, l.toJSONString());
        if (buffer != null && size <= Math.min(bufferlen, buffer.length)) {
            for (Object m : l) {
                ((JSONObject) m).put("delivered", "1");
            }
        }
        return size;
    }

    public synchronized int GetMsgTypeById(byte[] buffer, int bufferlen, int type) {
        for (Object o : types()) {
            if (String.valueOf(type).equals(((JSONObject) o).getAsString("type"))) {
                return EngineCore.fill(buffer, bufferlen, ((JSONObject) o).toJSONString());
            }
        }
        return -1;
    }

    public synchronized int GetReceivedMsgIdsByType(byte[] buffer, int bufferlen, int type, String data) {
        JSONArray ids = new JSONArray();
        for (JSONObject m : ofType(type, false)) {
            ids.add(m.getAsString("id"));
        }
        return EngineCore.fill(buffer, bufferlen, ids.toJSONString());
    }

    /** The number of message types that have a message today. */
    public synchronized int CheckTodayMsgTypes() {
        String today = String.valueOf(EngineMarket.date(EngineMarket.now()));
        List<String> seen = new ArrayList<String>();
        for (JSONObject m : messages.values()) {
            if (today.equals(m.getAsString("date")) && !seen.contains(m.getAsString("type"))) {
                seen.add(m.getAsString("type"));
            }
        }
        return seen.size();
    }

    private interface Answer {
        Object data();
    }

    private int cloud(final int owner, final int receiver, final int function, final Answer answer) {
        final int requestNo = EngineCore.nextRequestNo();
        callback(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                Object data;
                synchronized (NativeYunTZRequestService.this) {
                    data = answer.data();
                }
                boolean ok = !(data instanceof String);
                reply.put("0", function);
                reply.put("Success", ok ? "1" : "0");
                reply.put("ErrorCode", ok ? "0" : "-1");
                reply.put("Message", ok ? "" : data);
                if (ok) {
                    reply.put("Data", data);
                    if (function == 112) {
                        reply.put("2", ((JSONObject) data).getAsString("id"));
                        reply.put("5", ((JSONObject) data).getAsString("content"));
                    }
                }
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeYunTZModule.callback;
                if (cb != null) {
                    cb.DataAllReturn(NativeYunTZModule.moduleId, 0, owner, receiver, requestNo, function, ok ? 0 : -1, 1,
                            EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }

    public int CloudRequestMsgTypeQuery(int owner, int receiver) {
        return cloud(owner, receiver, 1, new Answer() {
            public Object data() {
                return types();
            }
        });
    }

    /** type 1 binds this device to the pushing user, 2 unbinds it. */
    public int CloudRequestBindingEquipment(int owner, int receiver, final int type) {
        return cloud(owner, receiver, 2, new Answer() {
            public Object data() {
                if (type == 2) {
                    bindings.remove("device");
                } else {
                    bindings.put("device", params);
                }
                JSONObject o = new JSONObject();
                o.put("Bound", bindings.containsKey("device") ? "1" : "0");
                return o;
            }
        });
    }

    /** The number of unread offline messages of this type (all types when type <= 0); read marks them read. */
    public int CloudRequestOffLineMsg(int owner, int receiver, final int type, final boolean read) {
        return cloud(owner, receiver, 111, new Answer() {
            public Object data() {
                int n = 0;
                for (JSONObject m : ofType(type, true)) {
                    if ("0".equals(m.getAsString("delivered"))) {
                        n++;
                        if (read) {
                            m.put("read", "1");
                        }
                    }
                }
                JSONObject o = new JSONObject();
                o.put("Count", String.valueOf(n));
                return o;
            }
        });
    }

    public int CloudRequestInquire(int owner, int receiver) {
        return cloud(owner, receiver, 4, new Answer() {
            public Object data() {
                JSONObject o = new JSONObject();
                o.put("Pushing", pushing ? "1" : "0");
                o.put("Unread", String.valueOf(ofType(0, true).size()));
                o.put("Param", parse(pushParam));
                return o;
            }
        });
    }

    public int CloudRequestBindOtherAccount(int owner, int receiver, final String userId, final int vipType,
                                            final String password, final int departId, final String phoneType) {
        return cloud(owner, receiver, 5, new Answer() {
            public Object data() {
                if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
                    return "账号或密码为空";
                }
                bindings.put(userId, password);
                JSONObject o = new JSONObject();
                o.put("UserID", userId);
                o.put("VipType", String.valueOf(vipType));
                return o;
            }
        });
    }

    public int CloudRequestOtherAccountBindRelateQuery(int owner, int receiver, final String userId, final String password) {
        return cloud(owner, receiver, 6, new Answer() {
            public Object data() {
                JSONObject o = new JSONObject();
                String stored = bindings.get(userId);
                o.put("Bound", stored != null && stored.equals(password) ? "1" : "0");
                return o;
            }
        });
    }

    /** Marks the messages of that date up to that time as read. */
    public int CloudReportOnMsgReadedStatus(int owner, int receiver, final String time, final String date) {
        return cloud(owner, receiver, 7, new Answer() {
            public Object data() {
                int n = 0;
                for (JSONObject m : messages.values()) {
                    if (m.getAsString("date").equals(date) && m.getAsString("time").compareTo(time == null ? "" : time) <= 0) {
                        m.put("read", "1");
                        n++;
                    }
                }
                JSONObject o = new JSONObject();
                o.put("Count", String.valueOf(n));
                return o;
            }
        });
    }

    public int HandleMsgHistoryQuery(int owner, int receiver, final int type, String info) {
        return cloud(owner, receiver, 8, new Answer() {
            public Object data() {
                JSONArray a = new JSONArray();
                a.addAll(ofType(type, false));
                return a;
            }
        });
    }

    public int GetMsgInfoById(int owner, int receiver, final String id) {
        return cloud(owner, receiver, 112, new Answer() {
            public Object data() {
                JSONObject m = messages.get(id);
                return m != null ? m : "消息不存在";
            }
        });
    }
}
