package com.qualerex.tool;

import android.text.TextUtils;

import java.util.HashMap;

public class MeetingPackageHelper {

    private static final String TAG = "MeetingPackageHelper";

    /**
     * Each ';'-separated entry is KEY:package:suffix. Only KEY and package are read. The suffix
     * must still be present, or the static block skips the entry. A key listed twice keeps its
     * last package, because HashMap.put replaces the earlier value. The package is used verbatim,
     * so "UIN" resolves to "com.uin.UINMeeting" rather than a qualerex package.
     */
    private static final String MEETING = "QUALEREX:qualerex.Cloud:qualerex;" +
            "BEXA:qualerex.BEXA:bexa;" +
	        "JST:qualerex.JST:jst;" +
            "UIN:uin.UIN:uin;" +
            "THTF:qualerex.THTF:thtf;" +
            "DRTH:qualerex.Drth:drth;" +
            "KSYCZJ:qualerex.KSYCZJ:ksyczj;" +
            "LUYANJIE:qualerex.Luyanjie:luyanjie;" +
            "CRTEST:qualerex.CRTEST:crtest;" +
            "CMEET:qualerex.Cmeet:cmeet;" +
            "CMEET2:qualerex.CMEET2:cmeet2;" +
            "PALLASA:qualerex.PALLASA:pallasa;" +
            "SDEPCI:qualerex.SDEPCI:sdepci;" +
            "YCSP:qualerex.YCSP:ycsp;" +
            "ITRIAN:qualerex.ITRIAN:itrian;" +
            "CLOUDCLASSROOM:qualerex.CLOUDCLASSROOM:cloudclassroom;" +
            "TANGT:qualerex.Tangt:tangt;" +
            "UCS:qualerex.Ucs:ucs;" +
            "BAIHANG:qualerex.Baihang:baihang;" +
            "INSPUR:qualerex.INSPUR:inspur;" +
            "HEALTH:qualerex.Health:health;" +
            "CLOUDWO:qualerex.Cloudwo:cloudwo;" +
            "028JDKJ:qualerex.C028jdkj:028jdkj;" +
            "58HUIYI:qualerex.C58huiyi:58huiyi;" +
            "ANSTEEL:qualerex.Ansteel:ansteel;" +
            "CDI:qualerex.Cdi:cdi;" +
            "GZYYINFO:qualerex.Gzyyinfo:gzyyinfo;" +
            "HBSYXY:qualerex.Hbsyxy:hbsyxy;" +
            "KATO:qualerex.Kato:kato;" +
            "MEASY:qualerex.Measy:measy;" +
            "NETSEEING:qualerex.Netseeing:netseeing;" +
            "RAOKER:qualerex.Raoker:raoker;" +
            "XIANFEI:qualerex.Xianfei:xianfei;" +
            "XINFEI:qualerex.Xinfei:xinfei;"+
            "HI:qualerex.Hi:hi;" +
            "INLEE:qualerex.Inlee:inlee;" +
            "YSY:qualerex.Ysy:ysy;" +
            "NEWLEARN:qualerex.NewLearn:newlearn;" +
            "SUISHI:qualerex.Suishi:suishi;" +
            "NETSEEING:qualerex.Netseeing:netseeing";

    /**
     * Keys should match those in MEETING so both lookups cover the same models. The packages here
     * are kept separately because their capitalisation differs.
     */
    private static final String MEETINGMGR = "QUALEREX:qualerex.QUALEREX:qualerex;" +
            "BEXA:qualerex.BEXA:bexa;" +
            "JST:qualerex.JST:jst;" +
            "UIN:qualerex.UIN:uin;" +
            "THTF:qualerex.THTF:thtf;" +
            "DRTH:qualerex.DRTH:drth;" +
            "KSYCZJ:qualerex.KSYCZJ:ksyczj;" +
            "LUYANJIE:qualerex.Luyanjie:luyanjie;" +
            "CRTEST:qualerex.CRTEST:crtest;" +
            "CMEET:qualerex.Cmeet:cmeet;" +
            "CMEET2:qualerex.CMEET2:cmeet2;" +
            "PALLASA:qualerex.PALLASA:pallasa;" +
            "SDEPCI:qualerex.SDEPCI:sdepci;" +
            "YCSP:qualerex.YCSP:ycsp;" +
            "ITRIAN:qualerex.ITRIAN:itrian;" +
            "CLOUDCLASSROOM:qualerex.CLOUDCLASSROOM:cloudclassroom;" +
            "TANGT:qualerex.TANGT:tangt;" +
            "UCS:qualerex.Ucs:ucs;" +
            "BAIHANG:qualerex.Baihang:baihang;" +
            "INSPUR:qualerex.INSPUR:inspur;" +
            "HEALTH:qualerex.Health:health;" +
            "CLOUDWO:qualerex.CLOUDWO:cloudwo;" +
            "028JDKJ:qualerex.C028JDKJ:028jdkj;"+
            "58HUIYI:qualerex.C58HUIYI:58huiyi;"+
            "ANSTEEL:qualerex.ANSTEEL:ansteel;"+
            "CDI:qualerex.CDI:cdi;"+
            "GZYYINFO:qualerex.GZYYINFO:gzyyinfo;"+
            "HBSYXY:qualerex.HBSYXY:hbsyxy;"+
            "KATO:qualerex.KATO:kato;"+
            "MEASY:qualerex.MEASY:measy;"+
            "NETSEEING:qualerex.NETSEEING:netseeing;"+
            "RAOKER:qualerex.RAOKER:raoker;"+
            "XIANFEI:qualerex.XIANFEI:xianfei;"+
            "XINFEI:qualerex.XINFEI:xinfei;"+
            "HI:qualerex.HI:hi;"+
            "INLEE:qualerex.INLEE:inlee;"+
            "YSY:qualerex.YSY:ysy;" +
            "NEWLEARN:qualerex.NEWLEARN:newlearn;" +
            "SUISHI:qualerex.SUISHI:suishi;" +
            "NETSEEING:qualerex.NETSEEING:netseeing";

    private static HashMap<String, String> mMeetingPackageNames = new HashMap<String, String> ();
    private static HashMap<String, String> mMeetingMgrPackageNames = new HashMap<String, String> ();

    // Entries are "KEY:package:suffix"; only entries with all three parts are mapped KEY -> package
    static {
        // String.split drops trailing empty strings, so the final entry needs no closing ';'.
        for (String packageName : MEETING.split(";")) {
            String[] split = packageName.split(":");
            if (split.length > 2) {
                mMeetingPackageNames.put(split[0],split[1]);
            }
        }
        for (String packageName : MEETINGMGR.split(";")) {
            String[] split = packageName.split(":");
            if (split.length > 2) {
                mMeetingMgrPackageNames.put(split[0],split[1]);
            }
        }
    }

    /**
     * Maps a key to "com." + package + "Meeting". For example, "CMEET" gives "qualerex.Cmeet" and
     * so "com.qualerex.CmeetMeeting". Lookup is case-sensitive, so "cmeet" returns "". A null or
     * unknown key returns "" and never null.
     */
    public static String getMeetingPackageName(String model) {
        String st =mMeetingPackageNames.get(model);
        // TextUtils.isEmpty covers both a missing key (null) and an empty package part, so neither
        // produces a bare "com.Meeting".
        if (TextUtils.isEmpty(st)) {
            return "";
        } else {
            return "com." + st + "Meeting";
        }
    }

    /**
     * Uses the separate MEETINGMGR table, whose package parts differ in capitalisation from
     * MEETING. For example, "TANGT" gives "com.qualerex.TANGTMgr" here but
     * "com.qualerex.TangtMeeting" from getMeetingPackageName. A null or unknown key returns "".
     */
    public static String getMeetingMgrPackageName(String model) {
        String st =mMeetingMgrPackageNames.get(model);
        if (TextUtils.isEmpty(st)) {
            return "";
        } else {
            return "com." + st + "Mgr";
        }
    }
}
