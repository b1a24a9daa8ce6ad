/*
 * Stand-in for the native upgrade service and its update server: the server's app and resource
 * versions come from the seed ("upgrade"); the engine keeps the local resource version and the
 * update step. The four requests answer through the module callback with functions 1 (version
 * check: "LocalVer" and a "VerList" entry of Type 0 for a newer app, Type 1 for newer resources),
 * 2 (download), 3 (resource update) and 4 (feedback).
 */
package com.galrero.updatemodule.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineMarket;
import com.galrero.enginestub.EngineSeed;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class NativeUpdateService {

    private static JSONObject session = new JSONObject();
    private static String localResVersion = "";
    private static int step = 0;
    private static boolean downloaded = false;

    public synchronized int Init() {
        if (localResVersion.isEmpty()) {
            localResVersion = upgrade().getAsString("appVersion");
        }
        return 0;
    }

    private static JSONObject upgrade() {
        return (JSONObject) EngineSeed.get().root.get("upgrade");
    }

    /** -1, 0, 1 as version a is older than, equal to or newer than b (dotted numbers). */
    static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONArray versions() {
        JSONObject up = upgrade();
        String date = String.valueOf(EngineMarket.date(EngineMarket.now()));
        JSONArray list = new JSONArray();
        String appVersion = session.getAsString("AppVersion");
        if (appVersion != null && compare(appVersion, up.getAsString("appVersion")) < 0) {
            list.add(entry(0, up.getAsString("appVersion"), up.getAsString("appNote"), date));
        }
        if (compare(localResVersion, up.getAsString("resVersion")) < 0) {
            list.add(entry(1, up.getAsString("resVersion"), up.getAsString("resNote"), date));
        }
        return list;
    }

    private static JSONObject entry(int type, String version, String note, String date) {
        JSONObject v = new JSONObject();
        v.put("Type", String.valueOf(type));
        v.put("Method", "0");
        v.put("RemoteVer", version);
        v.put("VerDate", date);
        v.put("VersionNote", note == null ? "" : note);
        v.put("Info", "");
        return v;
    }

    private static JSONObject info() {
        JSONObject o = new JSONObject();
        o.put("ResOwner", nullToEmpty(session.getAsString("ResOwner")));
        o.put("PriCompanyID", nullToEmpty(session.getAsString("PriCompanyID")));
        o.put("LocalVer", localResVersion);
        return o;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public synchronized int GetUpdateAppInfo(byte[] buffer, int bufferlen, String json) {
        JSONObject o = info();
        o.put("AppVersion", upgrade().getAsString("appVersion"));
        o.put("ResVersion", localResVersion);
        o.put("VersionDate", String.valueOf(EngineMarket.date(EngineMarket.now())));
        o.put("UpdateStep", String.valueOf(step));
        o.put("VerList", versions());
        return EngineCore.fill(buffer, bufferlen, o.toJSONString());
    }

    /** mode 0 starts a new pass; mode 1 resumes and returns the step reached. */
    public synchronized int BeginUpdate(int mode, String json) {
        Object o = json == null ? null : JSONValue.parse(json);
        session = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        if (mode == 0) {
            step = 0;
            downloaded = false;
        }
        return step;
    }

    public synchronized int EndUpdate(String json) {
        return 0;
    }

    public synchronized int ResetUpdateStep(String json) {
        step = 0;
        downloaded = false;
        return 0;
    }

    private interface Step {
        JSONObject run();
    }

    private int request(final int owner, final int receiver, final int function, final Step work) {
        final int requestNo = EngineCore.nextRequestNo();
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                synchronized (NativeUpdateService.this) {
                    reply = work.run();
                }
                long error = reply.containsKey("Error") ? -1 : 0;
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeUpdateModule.callback;
                if (cb != null) {
                    cb.DataAllReturn(NativeUpdateModule.moduleId, 0, owner, receiver, requestNo, function, error, 1,
                            EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }

    public int RequestVersionCheck(int owner, int receiver, String json) {
        return request(owner, receiver, 1, new Step() {
            public JSONObject run() {
                JSONObject o = info();
                o.put("VerList", versions());
                step = 1;
                return o;
            }
        });
    }

    public int RequestDownloadResource(int owner, int receiver, String json) {
        return request(owner, receiver, 2, new Step() {
            public JSONObject run() {
                JSONObject o = info();
                downloaded = compare(localResVersion, upgrade().getAsString("resVersion")) < 0;
                o.put("Progress", "100");
                step = 3;
                return o;
            }
        });
    }

    public int RequestUpdateResource(int owner, int receiver, String json) {
        return request(owner, receiver, 3, new Step() {
            public JSONObject run() {
                if (downloaded) {
                    localResVersion = upgrade().getAsString("resVersion");
                    downloaded = false;
                }
                step = 5;
                return info();
            }
        });
    }

    public int RequestUpdateFeedback(int owner, int receiver, String json) {
        return request(owner, receiver, 4, new Step() {
            public JSONObject run() {
                step = 6;
                return info();
            }
        });
    }
}
