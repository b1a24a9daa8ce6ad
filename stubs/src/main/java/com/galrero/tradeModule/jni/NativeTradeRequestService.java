/*
 * Stand-in for the native trade service and the broker's trade server. It keeps the accounts of
 * the seed file (money and positions), checks the password at login, matches each order against
 * the current quote (EngineMarket) and keeps the entrusts and deals that result. Requests return a
 * request number and answer on the engine thread through the module callback (DataAllReturn with
 * reservId = cid); order and deal reports are pushed as 56005 and 56006. Replies use the field
 * numbers of tradeModule.Data.PbTradeJsonDef: "1" result code (negative = error), "2" message,
 * "data" rows. The *Re readers return 0 when the text fits the buffer, else the length needed.
 *
 * WTLogin takes (owner, receiver, login type, account type, account, password, port, extra). It
 * connects to the login type's current node first (EngineLink) and returns -1 when the node can't
 * be reached; a node that drops the link sets the cid's status to -1 (ModulCurStatus) and its
 * requests fail until WTReconnect connects again. It also stands in for the SMS gateway of the phone check
 * before login (6403/6404): the codes it sends are kept in smsDelivered, as the phone would receive them.
 * 6026 gives the logged-in client's login key of the settlement-statement site (jsdserver.StatementSiteServer).
 */
package com.galrero.tradeModule.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineLink;
import com.galrero.enginestub.EngineMarket;
import com.galrero.enginestub.EngineSeed;
import com.galrero.enginestub.EngineSeed.Contract;
import com.galrero.tradespeedunit.jni.NativeTradeSpeedService;

import jsdserver.StatementSiteServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NativeTradeRequestService {

    public static final int FUNC_LOGIN = 6011, FUNC_MONEY = 6012, FUNC_DEALS = 6013, FUNC_POSITIONS = 6014,
            FUNC_ENTRUSTS = 6019, FUNC_ORDER = 6021, FUNC_CANCEL = 6022, FUNC_PASSWORD = 6023,
            FUNC_ACCOUNT_INFO = 6018, FUNC_STATEMENT_KEY = 6026, FUNC_USER_INFO = 6032, FUNC_HOLDERS = 6040, FUNC_MAX_QTY = 6044,
            FUNC_IPO_LIST = 9112, FUNC_IPO_NUMBERS = 9113, FUNC_IPO_WON = 9115, FUNC_IPO_QUOTA = 9118,
            FUNC_SHORTS = 7006, FUNC_LENDABLE = 7106, FUNC_STOCK_REPAY = 7104, FUNC_USER_INFO_MODIFY = 20009,
            FUNC_RISK_RESULT = 20001,
            FUNC_STATEMENT = 6072, FUNC_CONTRACTS = 6071, PUSH_ENTRUST = 56005, PUSH_DEAL = 56006,
            FUNC_BANK_OUT = 6080, FUNC_BANK_IN = 6081, FUNC_BANK_BALANCE = 6082,
            FUNC_EXERCISE = 6100, FUNC_EXERCISABLE = 6102, FUNC_NON_TRADE = 6103, FUNC_LOCKABLE = 6104,
            FUNC_LOCK = 6105, FUNC_COVERED = 6106, FUNC_EXERCISE_CANCEL = 6101, FUNC_ASSIGNED = 6107,
            FUNC_ASSIGNED_HISTORY = 6108, FUNC_STRATEGIES = 6109, FUNC_SET_STRATEGY = 6110,
            FUNC_SMS_CODE = 6403, FUNC_SMS_CHECK = 6404;

    private static final String ENCRYPT_PREFIX = "PBE1:";
    /** The futures company's number at the statement site (jsdserver), for its clients' statement login keys. */
    private static final String STATEMENT_COMPANY = "0001";

    private static final class Position {
        Contract contract;
        String dir = "0";
        long qty, frozen;
        /** Of an option's underlying: the quantity locked for covered calls (备兑锁定). */
        long locked;
        double avg, margin;
    }

    private static final class Entrust {
        int no;
        Contract contract;
        String mmlb, kpbz, status = "1";
        /** A margin order's type (field 112): g/h plain, a financing buy, b short sell, c buy to return, d sell to repay. */
        String kind = "";
        double price, fillPrice, frozenMoney;
        long qty, filled;
        Position frozenPosition;
        long time;
    }

    private static final class Deal {
        int no;
        Entrust entrust;
        long qty, time;
        double price;
    }

    private static final class Account {
        String type, account, password, name;
        /** The holder's profile (6032 fields: 924 name, 310 id number, 281 phone, 414 address...). */
        final JSONObject info = new JSONObject();
        /** The last risk test (20001 fields: 574 result, 610 valid until, 575 test date); empty if none. */
        final JSONObject risk = new JSONObject();
        double balance;
        /** The money in the linked bank account, for bank transfers (6080 out, 6081 in, 6082 balance). */
        double bank;
        List<Integer> markets = new ArrayList<Integer>();
        final List<Position> positions = new ArrayList<Position>();
        final List<Entrust> entrusts = new ArrayList<Entrust>();
        final List<Deal> deals = new ArrayList<Deal>();
        int nextEntrust = 1, nextDeal = 1;
        /** Margin accounts (type 5): the credit line, the money owed for financing, the stock owed for short sales
         *  (positions with avg = sale price) and the stock the broker lends. */
        double creditLine, financed;
        final List<Position> shorts = new ArrayList<Position>();
        final Map<Contract, Long> lendable = new LinkedHashMap<Contract, Long>();
        final List<Subscription> subscriptions = new ArrayList<Subscription>();
        /** Non-trade entrusts (6103) as their rows: option exercises, covered locks and unlocks. */
        final JSONArray nonTrade = new JSONArray();
        /** Auto-exercise strategies (自动行权, 6109/6110) as their rows; 163 is the strategy number. */
        final JSONArray strategies = new JSONArray();
        int nextStrategy = 1;

        boolean cash() {
            return "0".equals(type) || credit();
        }

        boolean credit() {
            return "5".equals(type);
        }
    }

    /** An IPO subscription (新股申购): the seed's issue, the quantity and its allotment numbers. */
    private static final class Subscription {
        JSONObject ipo;
        long qty, firstNo, count;
        int date;
    }

    /** The next allotment number (配号) of each issue. */
    private static final Map<String, Long> nextAllotNo = new HashMap<String, Long>();

    private static final class Session {
        int cid;
        Account account;
        String login = "";
        String pubKey = "";
        /** The node it logged in at, and the link to it (null once the node dropped it). */
        JSONObject server;
        volatile EngineLink link;
        final Map<Integer, String> replies = Collections.synchronizedMap(new HashMap<Integer, String>());
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
    private static int nextCid = 1;

    public int Init() {
        synchronized (accounts) {
            if (accounts.isEmpty()) {
                EngineSeed seed = EngineSeed.get();
                for (Object o : seed.list("accounts")) {
                    JSONObject a = (JSONObject) o;
                    Account acc = new Account();
                    acc.type = a.getAsString("type");
                    acc.account = a.getAsString("account");
                    acc.password = a.getAsString("password");
                    acc.name = a.getAsString("name");
                    if (a.get("info") != null) {
                        acc.info.putAll((JSONObject) a.get("info"));
                    }
                    if (a.get("risk") != null) {
                        acc.risk.putAll((JSONObject) a.get("risk"));
                    }
                    acc.balance = EngineSeed.num(a, "money").doubleValue();
                    acc.bank = EngineSeed.num(a, "bank").doubleValue();
                    for (Object m : (JSONArray) a.get("markets")) {
                        acc.markets.add(((Number) m).intValue());
                    }
                    for (Object p : (JSONArray) a.get("positions")) {
                        JSONObject jp = (JSONObject) p;
                        Position pos = new Position();
                        pos.contract = seed.contract(EngineSeed.num(jp, "m").intValue(), jp.getAsString("code"));
                        pos.qty = EngineSeed.num(jp, "qty").longValue();
                        pos.avg = EngineSeed.num(jp, "price").doubleValue();
                        if (!acc.cash()) {
                            pos.margin = pos.avg * pos.qty * pos.contract.mult * pos.contract.market.margin;
                        }
                        acc.positions.add(pos);
                    }
                    acc.creditLine = EngineSeed.num(a, "credit").doubleValue();
                    for (Object p : a.get("shorts") == null ? new JSONArray() : (JSONArray) a.get("shorts")) {
                        JSONObject jp = (JSONObject) p;
                        Position owed = new Position();
                        owed.contract = seed.contract(EngineSeed.num(jp, "m").intValue(), jp.getAsString("code"));
                        owed.qty = EngineSeed.num(jp, "qty").longValue();
                        owed.avg = EngineSeed.num(jp, "price").doubleValue();
                        acc.shorts.add(owed);
                    }
                    for (Object p : a.get("lendable") == null ? new JSONArray() : (JSONArray) a.get("lendable")) {
                        JSONObject jp = (JSONObject) p;
                        acc.lendable.put(seed.contract(EngineSeed.num(jp, "m").intValue(), jp.getAsString("code")),
                                EngineSeed.num(jp, "qty").longValue());
                    }
                    accounts.put(acc.account, acc);
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- plumbing

    private static String text(byte[] data) {
        return EngineCore.text(data, -1);
    }

    private static JSONObject parse(String json) {
        Object o = json == null || json.trim().isEmpty() ? null : JSONValue.parse(json);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static String str(JSONObject o, String key) {
        String v = o.getAsString(key);
        return v == null ? "" : v.trim();
    }

    private static double dbl(String v) {
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String price(Contract c, double v) {
        return String.format(Locale.US, "%." + c.dec + "f", v);
    }

    private static String hms(long t) {
        int time = EngineMarket.time(t);
        return String.format(Locale.US, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
    }

    private static JSONObject result(int code, String message, JSONArray data) {
        JSONObject r = new JSONObject();
        r.put("1", String.valueOf(code));
        r.put("2", message);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static JSONObject ok(String message, JSONArray data) {
        return result(0, message, data == null ? new JSONArray() : data);
    }

    private static JSONArray rows(JSONObject... items) {
        JSONArray a = new JSONArray();
        for (JSONObject i : items) {
            a.add(i);
        }
        return a;
    }

    private static Session session(int cid) {
        synchronized (sessions) {
            return sessions.get(cid);
        }
    }

    private static void deliver(Session s, int owner, int receiver, int requestNo, int function, JSONObject reply) {
        String json = reply.toJSONString();
        s.replies.put(function, json);
        PbModuleCallbackInterface cb = NativeTradeModule.callback;
        if (cb != null) {
            long error = Long.parseLong(reply.getAsString("1"));
            cb.DataAllReturn(NativeTradeModule.moduleId, s.cid, owner, receiver, requestNo, function,
                    error < 0 ? error : 0, 1, EngineCore.bytes(json).length, json);
        }
    }

    private static void push(Session s, int function, JSONObject data) {
        PbModuleCallbackInterface cb = NativeTradeModule.callback;
        if (cb != null) {
            String json = data.toJSONString();
            cb.DataPush(NativeTradeModule.moduleId, s.cid, function, EngineCore.bytes(json).length, json);
        }
    }

    private interface Handler {
        JSONObject handle(Session s);
    }

    /** Runs the request for a logged-in cid on the engine thread; -1 for an unknown cid. */
    private static int request(int owner, int receiver, int cid, final int function, final Handler handler) {
        final Session s = session(cid);
        if (s == null || s.link == null) {
            return -1;
        }
        final int requestNo = EngineCore.nextRequestNo();
        final int o = owner, r = receiver;
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                synchronized (s.account) {
                    match(s);
                    reply = handler.handle(s);
                }
                if (reply != null) {
                    deliver(s, o, r, requestNo, function, reply);
                }
                synchronized (s.account) {
                    match(s);
                }
            }
        });
        return requestNo;
    }

    private static int reRead(int cid, int function, int bufferlen, byte[] buffer) {
        Session s = session(cid);
        if (s == null) {
            return -1;
        }
        String text;
        synchronized (s.account) {
            match(s);
            text = s.replies.get(function);
            if (text == null || function == FUNC_MONEY || function == FUNC_POSITIONS
                    || function == FUNC_ENTRUSTS || function == FUNC_DEALS || function == FUNC_HOLDERS) {
                JSONObject fresh = answer(s, function, new JSONObject());
                if (fresh == null) {
                    return text == null ? -1 : EngineCore.fillRe(buffer, bufferlen, text);
                }
                text = fresh.toJSONString();
            }
        }
        return EngineCore.fillRe(buffer, bufferlen, text);
    }

    // ---------------------------------------------------------------- login

    public int WTLogin(int owner, int receiver, byte[] loginType, byte[] accountType, byte[] account, byte[] password,
                       int port, String extra) {
        final Session s = new Session();
        final String type = text(loginType), user = text(account), pwd = text(password);
        // the login connects to the login type's current node first; an unreachable node fails it
        s.server = NativeTradeSpeedService.currentServer(type);
        s.link = EngineLink.open(s.server, dropped(s));
        if (s.link == null) {
            return -1;
        }
        synchronized (sessions) {
            s.cid = nextCid++;
        }
        final int requestNo = EngineCore.nextRequestNo();
        final int o = owner, r = receiver;
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                Account acc;
                synchronized (accounts) {
                    acc = accounts.get(user);
                }
                JSONObject reply;
                if (acc == null || (!type.isEmpty() && !type.equals(acc.type))) {
                    reply = result(-101, "资金账号不存在", null);
                    s.link.close();
                } else if (!acc.password.equals(pwd)) {
                    reply = result(-100, "交易密码错误", null);
                    s.link.close();
                } else {
                    s.account = acc;
                    long now = EngineMarket.now();
                    JSONObject row = new JSONObject();
                    row.put("4", String.valueOf(s.cid));
                    row.put("50", acc.account);
                    row.put("51", acc.account);
                    row.put("74", acc.name);
                    row.put("75", String.valueOf(EngineMarket.date(now)));
                    row.put("76", String.valueOf(EngineMarket.date(now - 86400)));
                    row.put("81", "");
                    row.put("688", "0");
                    reply = ok("登录成功", rows(row));
                    s.login = reply.toJSONString();
                    synchronized (sessions) {
                        sessions.put(s.cid, s);
                    }
                }
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeTradeModule.callback;
                if (cb != null) {
                    long error = Long.parseLong(reply.getAsString("1"));
                    cb.DataAllReturn(NativeTradeModule.moduleId, s.cid, o, r, requestNo, FUNC_LOGIN,
                            error < 0 ? error : 0, 1, EngineCore.bytes(json).length, json);
                }
                if (s.account != null) {
                    // After a login the engine sends the account's info (6018) on its own; the login page waits for it.
                    JSONObject info = new JSONObject(acc.info);
                    info.put("50", acc.account);
                    info.put("51", acc.account);
                    info.put("74", acc.name);
                    info.put("67", acc.type);
                    deliver(s, o, r, EngineCore.nextRequestNo(), FUNC_ACCOUNT_INFO, ok("", rows(info)));
                }
            }
        });
        return s.cid;
    }

    public int WTLoginRe(int cid, int bufferlen, byte[] buffer) {
        Session s = session(cid);
        return s == null ? -1 : EngineCore.fillRe(buffer, bufferlen, s.login);
    }

    public int WTLoginOut(int owner, int receiver, int cid) {
        Session s;
        synchronized (sessions) {
            s = sessions.remove(cid);
        }
        if (s == null) {
            return -1;
        }
        if (s.link != null) {
            s.link.close();
        }
        return EngineCore.nextRequestNo();
    }

    /** A node that closes the link: the session's connection state goes to -1 (module status, reservId = cid). */
    private static Runnable dropped(final Session s) {
        return new Runnable() {
            @Override
            public void run() {
                s.link = null;
                PbModuleCallbackInterface cb = NativeTradeModule.callback;
                if (cb != null) {
                    String json = "{\"ErrID\":\"-1\",\"Error\":\"交易连接已断开\"}";
                    cb.ModulCurStatus(NativeTradeModule.moduleId, s.cid, -1, EngineCore.bytes(json).length, json);
                }
            }
        };
    }

    public int WTLoginOverBat(int cid, int flag, String extra) {
        return session(cid) == null ? -1 : 0;
    }

    public int WTReconnect(int owner, int receiver, int cid, String extra) {
        Session s = session(cid);
        if (s != null && s.link == null) {
            s.link = EngineLink.open(s.server, dropped(s));
        }
        return request(owner, receiver, cid, FUNC_LOGIN, new Handler() {
            @Override
            public JSONObject handle(Session s) {
                return parse(s.login);
            }
        });
    }

    public int WTCheckActive(int owner, int receiver, int cid) {
        return session(cid) == null ? -1 : 0;
    }

    public int WTCleanReq(int requestNo) {
        return 0;
    }

    public int GetRunStatus(byte[] buffer, int bufferlen) {
        JSONObject status = new JSONObject();
        synchronized (sessions) {
            status.put("RunStatus", sessions.isEmpty() ? "0" : "1");
            status.put("Connections", String.valueOf(sessions.size()));
        }
        return EngineCore.fillRe(buffer, bufferlen, status.toJSONString());
    }

    private static JSONObject loginInfo(Session s) {
        JSONObject info = new JSONObject();
        JSONObject node = (JSONObject) EngineSeed.get().list("tradeNodes").get(0);
        info.put("CID", s.cid);
        info.put("LoginType", s.account.type);
        info.put("Account", s.account.account);
        info.put("Name", s.account.name);
        info.put("ServiceIP", node.getAsString("address"));
        info.put("Port", node.getAsString("port"));
        return info;
    }

    public int WTGetLoginList(int bufferlen, byte[] buffer) {
        JSONArray list = new JSONArray();
        synchronized (sessions) {
            for (Session s : sessions.values()) {
                list.add(loginInfo(s));
            }
        }
        JSONObject all = new JSONObject();
        all.put("Count", list.size());
        all.put("Accinfo", list);
        return EngineCore.fillRe(buffer, bufferlen, all.toJSONString());
    }

    public int WTGetLoginDetailInfo(int index, int bufferlen, byte[] buffer) {
        List<Session> list;
        synchronized (sessions) {
            list = new ArrayList<Session>(sessions.values());
        }
        if (index < 0 || index >= list.size()) {
            return -1;
        }
        return EngineCore.fillRe(buffer, bufferlen, loginInfo(list.get(index)).toJSONString());
    }

    // ---------------------------------------------------------------- passwords

    private static String encode(String plain) {
        StringBuilder hex = new StringBuilder(ENCRYPT_PREFIX);
        for (byte b : EngineCore.bytes(plain)) {
            hex.append(String.format("%02x", (b ^ 0x5a) & 0xff));
        }
        return hex.toString();
    }

    private static String decode(String text) {
        if (!text.startsWith(ENCRYPT_PREFIX)) {
            return text;
        }
        String hex = text.substring(ENCRYPT_PREFIX.length());
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ 0x5a);
        }
        return EngineCore.text(data, -1);
    }

    public int WTEncrypt(int type, byte[] input, int inputlen, byte[] output, int outputlen) {
        return EngineCore.fillRe(output, outputlen, encode(EngineCore.text(input, inputlen)));
    }

    public int WTDecrypt(int type, byte[] input, int inputlen, byte[] output, int outputlen) {
        return EngineCore.fillRe(output, outputlen, decode(EngineCore.text(input, inputlen)));
    }

    public int WTSetPubKey(int cid, byte[] key, int keylen) {
        Session s = session(cid);
        if (s == null) {
            return -1;
        }
        s.pubKey = EngineCore.text(key, keylen);
        return 0;
    }

    public int WTGetEncryptPwd(int cid, byte[] buffer, int bufferlen) {
        Session s = session(cid);
        if (s == null || s.pubKey.isEmpty()) {
            return -1;
        }
        return EngineCore.fillRe(buffer, bufferlen, encode(s.pubKey.hashCode() + ":" + s.account.password));
    }

    // ---------------------------------------------------------------- account state

    private static double last(Contract c) {
        return EngineMarket.price(c, EngineMarket.now());
    }

    private static Position position(Account acc, Contract c, String dir, boolean create) {
        for (Position p : acc.positions) {
            if (p.contract == c && p.dir.equals(dir)) {
                return p;
            }
        }
        if (!create) {
            return null;
        }
        Position p = new Position();
        p.contract = c;
        p.dir = dir;
        acc.positions.add(p);
        return p;
    }

    private static double frozenMoney(Account acc) {
        double sum = 0;
        for (Entrust e : acc.entrusts) {
            sum += e.frozenMoney;
        }
        return sum;
    }

    private static double margin(Account acc) {
        double sum = 0;
        for (Position p : acc.positions) {
            sum += p.margin;
        }
        return sum;
    }

    private static double floatProfit(Position p) {
        double sign = "0".equals(p.dir) ? 1 : -1;
        return (last(p.contract) - p.avg) * p.qty * p.contract.mult * sign;
    }

    private static double available(Account acc) {
        return acc.balance - frozenMoney(acc) - margin(acc);
    }

    private static JSONObject moneyRow(Account acc) {
        double value = 0, profit = 0;
        for (Position p : acc.positions) {
            value += last(p.contract) * p.qty * p.contract.mult;
            profit += floatProfit(p);
        }
        double available = available(acc);
        JSONObject m = new JSONObject();
        m.put("51", acc.account);
        m.put("56", "0");
        m.put("91", money(acc.balance));
        m.put("93", money(available));
        m.put("94", money(frozenMoney(acc)));
        m.put("95", money(Math.max(0, available)));
        m.put("96", money(value));
        m.put("97", money(acc.cash() ? acc.balance + value : acc.balance + profit));
        m.put("101", money(profit));
        m.put("102", money(profit));
        m.put("106", money(margin(acc)));
        m.put("107", acc.cash() || acc.balance + profit <= 0 ? "0.00" : money(margin(acc) / (acc.balance + profit) * 100));
        m.put("111", money(available));
        return m;
    }

    private static void contractFields(JSONObject row, Contract c) {
        row.put("54", c.market.trade);
        row.put("63", c.code);
        row.put("64", c.name);
        row.put("1001", c.code);
    }

    private static JSONObject positionRow(Account acc, Position p) {
        JSONObject row = new JSONObject();
        contractFields(row, p.contract);
        double last = last(p.contract);
        row.put("52", holder(acc, p.contract));
        row.put("112", p.dir);
        row.put("135", String.valueOf(p.qty));
        row.put("137", String.valueOf(p.qty - p.frozen));
        row.put("136", price(p.contract, p.avg));
        row.put("139", price(p.contract, p.avg));
        row.put("138", price(p.contract, last));
        row.put("141", money(floatProfit(p)));
        row.put("142", money(last * p.qty * p.contract.mult));
        row.put("152", money(p.margin));
        row.put("244", String.valueOf(p.contract.mult));
        row.put("245", price(p.contract, p.contract.tick()));
        return row;
    }

    private static String statusName(String status) {
        return "1".equals(status) ? "已报" : "2".equals(status) ? "部成" : "3".equals(status) ? "已成"
                : "4".equals(status) ? "部撤" : "5".equals(status) ? "已撤" : "废单";
    }

    private static JSONObject entrustRow(Account acc, Entrust e) {
        JSONObject row = new JSONObject();
        contractFields(row, e.contract);
        row.put("52", holder(acc, e.contract));
        row.put("65", String.valueOf(e.no));
        row.put("112", e.mmlb);
        row.put("117", e.kpbz);
        row.put("127", "0");
        row.put("129", price(e.contract, e.price));
        row.put("130", String.valueOf(e.qty));
        row.put("113", String.valueOf(e.filled));
        row.put("114", price(e.contract, e.fillPrice));
        row.put("156", e.status);
        row.put("157", statusName(e.status));
        row.put("158", String.valueOf("4".equals(e.status) || "5".equals(e.status) ? e.qty - e.filled : 0));
        row.put("159", hms(e.time));
        row.put("160", String.valueOf(EngineMarket.date(e.time)));
        return row;
    }

    private static JSONObject dealRow(Account acc, Deal d) {
        JSONObject row = new JSONObject();
        contractFields(row, d.entrust.contract);
        row.put("52", holder(acc, d.entrust.contract));
        row.put("65", String.valueOf(d.entrust.no));
        row.put("66", String.valueOf(d.no));
        row.put("112", d.entrust.mmlb);
        row.put("117", d.entrust.kpbz);
        row.put("113", String.valueOf(d.qty));
        row.put("114", price(d.entrust.contract, d.price));
        row.put("116", hms(d.time));
        row.put("133", money(d.price * d.qty * d.entrust.contract.mult));
        row.put("173", String.valueOf(EngineMarket.date(d.time)));
        return row;
    }

    private static String holder(Account acc, Contract c) {
        return acc.account + "-" + c.market.trade;
    }

    /** The reply of a query function from the account's state; null for a function that is not a query. */
    private static JSONObject answer(Session s, int function, JSONObject req) {
        Account acc = s.account;
        JSONArray data = new JSONArray();
        switch (function) {
            case FUNC_MONEY:
                return ok("", rows(moneyRow(acc)));
            case FUNC_POSITIONS:
                for (Position p : acc.positions) {
                    data.add(positionRow(acc, p));
                }
                return ok("", data);
            case FUNC_ENTRUSTS:
                for (Entrust e : acc.entrusts) {
                    data.add(entrustRow(acc, e));
                }
                return ok("", data);
            case FUNC_DEALS:
                for (Deal d : acc.deals) {
                    data.add(dealRow(acc, d));
                }
                return ok("", data);
            case FUNC_HOLDERS:
                for (int id : acc.markets) {
                    EngineSeed.Market m = EngineSeed.get().market(id);
                    JSONObject row = new JSONObject();
                    row.put("52", acc.account + "-" + m.trade);
                    row.put("54", m.trade);
                    row.put("55", m.name);
                    data.add(row);
                }
                return ok("", data);
            case FUNC_USER_INFO: {
                JSONObject row = new JSONObject(acc.info);
                row.put("50", acc.account);
                row.put("51", acc.account);
                row.put("74", acc.name);
                row.put("67", acc.type);
                return ok("", rows(row));
            }
            case FUNC_CONTRACTS:
                // the tradable contracts of the account's markets (indices, group flag 10, are not traded)
                for (int id : acc.markets) {
                    for (Contract c : EngineSeed.get().market(id).contracts) {
                        if (c.group.flag != 10) {
                            JSONObject row = new JSONObject();
                            contractFields(row, c);
                            row.put("244", String.valueOf(c.mult));
                            row.put("245", price(c, c.tick()));
                            row.put("280", money(c.close * c.mult * (acc.cash() ? 1 : c.market.margin)));
                            data.add(row);
                        }
                    }
                }
                return ok("", data);
            case FUNC_MAX_QTY:
                return maxQuantity(acc, req);
            case FUNC_EXERCISABLE: {
                // how much of a held (long) option can be exercised
                Contract c = EngineSeed.get().tradeContract(str(req, "54"), str(req, "63"));
                Position p = c == null ? null : position(acc, c, "0", false);
                JSONObject row = new JSONObject();
                if (c != null) {
                    contractFields(row, c);
                }
                row.put("262", String.valueOf(p == null ? 0 : p.qty - p.frozen));
                return ok("", rows(row));
            }
            case FUNC_NON_TRADE:
                data.addAll(acc.nonTrade);
                return ok("", data);
            case FUNC_STRATEGIES:
                data.addAll(acc.strategies);
                return ok("", data);
            case FUNC_ASSIGNED:
            case FUNC_ASSIGNED_HISTORY:
                return assigned(acc, function == FUNC_ASSIGNED, req);
            case FUNC_LOCKABLE: {
                // 112 '3': how much of the underlying can be locked, '4': how much can be unlocked
                Position p = underlying(acc, str(req, "63"));
                JSONObject row = new JSONObject();
                row.put("250", String.valueOf(p == null ? 0 : "3".equals(str(req, "112")) ? p.qty - p.frozen - p.locked : p.locked));
                return ok("", rows(row));
            }
            case FUNC_COVERED:
                // the stock held in an options account: the underlyings it can lock for covered calls
                for (Position p : acc.positions) {
                    if ("6".equals(acc.type) && (p.contract.market.id == 1000 || p.contract.market.id == 1001)) {
                        JSONObject row = new JSONObject();
                        contractFields(row, p.contract);
                        row.put("52", holder(acc, p.contract));
                        row.put("135", String.valueOf(p.qty));
                        row.put("267", String.valueOf(p.qty - p.frozen - p.locked));
                        row.put("268", String.valueOf(p.locked));
                        data.add(row);
                    }
                }
                return ok("", data);
            case FUNC_SHORTS:
                for (Position p : acc.shorts) {
                    Position held = position(acc, p.contract, "0", false);
                    JSONObject row = shortRow(acc, p.contract);
                    row.put("602", String.valueOf(p.qty));
                    row.put("591", String.valueOf(held == null ? 0 : held.qty));
                    row.put("129", price(p.contract, p.avg));
                    row.put("610", String.valueOf(EngineMarket.date(EngineMarket.now() + 180 * 86400L)));
                    row.put("383", "RQ" + p.contract.code);
                    data.add(row);
                }
                return ok("", data);
            case FUNC_LENDABLE:
                for (Map.Entry<Contract, Long> l : acc.lendable.entrySet()) {
                    JSONObject row = shortRow(acc, l.getKey());
                    row.put("55", l.getKey().market.name);
                    row.put("137", String.valueOf(l.getValue()));
                    data.add(row);
                }
                return ok("", data);
            case FUNC_IPO_LIST:
                for (Object o : EngineSeed.get().list("ipos")) {
                    JSONObject i = (JSONObject) o;
                    EngineSeed.Market m = EngineSeed.get().market(EngineSeed.num(i, "m").intValue());
                    if (acc.markets.contains(m.id)) {
                        JSONObject row = new JSONObject();
                        row.put("54", m.trade);
                        row.put("512", i.getAsString("code"));
                        row.put("513", i.getAsString("name"));
                        row.put("562", i.getAsString("price"));
                        row.put("563", i.getAsString("max"));
                        data.add(row);
                    }
                }
                return ok("", data);
            case FUNC_IPO_QUOTA:
                for (int id : acc.markets) {
                    if (id == 1000 || id == 1001) {
                        JSONObject row = new JSONObject();
                        row.put("54", EngineSeed.get().market(id).trade);
                        row.put("559", String.valueOf(ipoQuota(acc, id)));
                        data.add(row);
                    }
                }
                return ok("", data);
            case FUNC_IPO_NUMBERS:
            case FUNC_IPO_WON:
                for (Subscription sub : acc.subscriptions) {
                    int from = (int) dbl(str(req, "171")), to = (int) dbl(str(req, "172"));
                    if ((from > 0 && sub.date < from) || (to > 0 && sub.date > to)) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    row.put("54", EngineSeed.get().market(EngineSeed.num(sub.ipo, "m").intValue()).trade);
                    row.put("512", sub.ipo.getAsString("code"));
                    row.put("513", sub.ipo.getAsString("name"));
                    row.put("171", String.valueOf(sub.date));
                    if (function == FUNC_IPO_NUMBERS) {
                        row.put("560", String.valueOf(sub.firstNo));
                        row.put("561", String.valueOf(sub.count));
                        row.put("52", acc.account + "-" + row.getAsString("54"));
                        data.add(row);
                    } else if (won(sub) > 0) {
                        row.put("508", sub.ipo.getAsString("price"));
                        row.put("487", String.valueOf(won(sub)));
                        row.put("133", money(won(sub) * EngineSeed.num(sub.ipo, "price").doubleValue()));
                        data.add(row);
                    }
                }
                return ok("", data);
            case FUNC_BANK_BALANCE: {
                JSONObject row = new JSONObject();
                row.put("224", money(acc.bank));
                row.put("91", money(acc.balance));
                row.put("93", money(available(acc)));
                return ok("", rows(row));
            }
            case FUNC_RISK_RESULT:
                return ok("", acc.risk.isEmpty() ? data : rows(new JSONObject(acc.risk)));
            case FUNC_STATEMENT_KEY: {
                // the login key of the statement site (结算单) that the site issues for this client
                String[] key = StatementSiteServer.issueKey(STATEMENT_COMPANY, acc.account);
                JSONObject row = new JSONObject();
                row.put("444", STATEMENT_COMPANY);
                row.put("490", acc.account);
                row.put("491", key[0]);
                row.put("492", key[1]);
                return ok("", rows(row));
            }
            case FUNC_STATEMENT: {
                JSONObject m = moneyRow(acc);
                data.add(line("账户 " + acc.account + " " + acc.name + "\n"));
                data.add(line("资金余额 " + m.getAsString("91") + "  可用资金 " + m.getAsString("93")
                        + "  占用保证金 " + m.getAsString("106") + "\n"));
                for (Deal d : acc.deals) {
                    data.add(line(EngineMarket.date(d.time) + " " + hms(d.time) + " " + d.entrust.contract.code
                            + ("0".equals(d.entrust.mmlb) ? " 买 " : " 卖 ") + d.qty + " @ "
                            + price(d.entrust.contract, d.price) + "\n"));
                }
                return ok("", data);
            }
            default:
                return null;
        }
    }

    private static JSONObject line(String text) {
        JSONObject row = new JSONObject();
        row.put("360", text);
        return row;
    }

    /** 6044: how many can be bought (money) or sold/closed (positions) at the given price. */
    private static JSONObject maxQuantity(Account acc, JSONObject req) {
        Contract c = EngineSeed.get().tradeContract(str(req, "54"), str(req, "63"));
        if (c == null) {
            return result(-201, "合约不存在", null);
        }
        double p = dbl(str(req, "129"));
        if (p <= 0) {
            p = last(c);
        }
        String mmlb = str(req, "112");
        String kpbz = str(req, "117");
        String kind = acc.credit() ? mmlb : "";
        if (acc.credit()) {
            mmlb = "h".equals(kind) || "b".equals(kind) || "d".equals(kind) ? "1" : "0";
        }
        long qty;
        if ("b".equals(kind)) {
            Long lendable = acc.lendable.get(c);
            qty = lendable == null ? 0 : lendable;
        } else if (opens(acc, mmlb, kpbz)) {
            double rate = acc.cash() ? 1 : c.market.margin;
            double budget = "a".equals(kind) ? acc.creditLine - acc.financed : available(acc);
            qty = (long) (Math.max(0, budget) / (p * c.mult * rate));
            qty -= qty % Math.max(1, c.unit);
        } else {
            Position pos = position(acc, c, closesDir(mmlb), false);
            qty = pos == null ? 0 : pos.qty - pos.frozen;
        }
        JSONObject row = new JSONObject();
        contractFields(row, c);
        row.put("250", String.valueOf(qty));
        return ok("", rows(row));
    }

    private static boolean opens(Account acc, String mmlb, String kpbz) {
        return acc.cash() ? "0".equals(mmlb) : kpbz.isEmpty() || "0".equals(kpbz);
    }

    /** The direction of the position a buy ("0") or sell ("1") closes. */
    private static String closesDir(String mmlb) {
        return "0".equals(mmlb) ? "1" : "0";
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject order(Session s, JSONObject req) {
        Account acc = s.account;
        Contract c = EngineSeed.get().tradeContract(str(req, "54"), str(req, "63"));
        JSONObject ipo = ipo(str(req, "54"), str(req, "63"));
        if (c == null && ipo != null && acc.cash()) {
            return subscribe(acc, ipo, (long) dbl(str(req, "130")));
        }
        if (c == null) {
            return result(-201, "合约不存在", null);
        }
        if (!acc.markets.contains(c.market.id)) {
            return result(-202, "账户不能交易该市场", null);
        }
        long qty = (long) dbl(str(req, "130"));
        if (qty <= 0) {
            return result(-203, "委托数量错误", null);
        }
        // a margin order names its type in 112 and its side in 117
        String mmlb = "1".equals(str(req, acc.credit() ? "117" : "112")) ? "1" : "0";
        String kpbz = str(req, "117");
        double limit = c.market.id == 1000 || c.market.id == 1001 ? 0.1 : 0.06;
        double p = dbl(str(req, "129"));
        if (p <= 0) {
            p = last(c);
        }
        if (p > c.close * (1 + limit) + c.tick() / 2 || p < c.close * (1 - limit) - c.tick() / 2) {
            return result(-204, "委托价格超出涨跌停范围", null);
        }
        Entrust e = new Entrust();
        e.contract = c;
        e.mmlb = mmlb;
        e.kpbz = acc.cash() ? "" : (kpbz.isEmpty() ? "0" : kpbz);
        e.kind = acc.credit() ? str(req, "112") : "";
        e.price = p;
        e.qty = qty;
        e.time = EngineMarket.now();
        Position owed = owed(acc, c, false);
        if ("b".equals(e.kind)) {
            Long lendable = acc.lendable.get(c);
            if (lendable == null || lendable < qty) {
                return result(-207, "可融券数量不足", null);
            }
            acc.lendable.put(c, lendable - qty);
        } else if ("c".equals(e.kind) && (owed == null || owed.qty < qty)) {
            return result(-209, "还券数量超过融券负债", null);
        } else if ("a".equals(e.kind)) {
            if (p * qty * c.mult > acc.creditLine - acc.financed + 1e-6) {
                return result(-208, "融资额度不足", null);
            }
        } else if (opens(acc, mmlb, e.kpbz)) {
            double need = p * qty * c.mult * (acc.cash() ? 1 : c.market.margin);
            if (need > available(acc) + 1e-6) {
                return result(-205, "可用资金不足", null);
            }
            e.frozenMoney = need;
        } else {
            Position pos = position(acc, c, acc.cash() ? "0" : closesDir(mmlb), false);
            if (pos == null || pos.qty - pos.frozen < qty) {
                return result(-206, acc.cash() ? "可卖数量不足" : "可平仓数量不足", null);
            }
            pos.frozen += qty;
            e.frozenPosition = pos;
        }
        e.no = acc.nextEntrust++;
        acc.entrusts.add(e);
        JSONObject row = new JSONObject();
        contractFields(row, c);
        row.put("65", String.valueOf(e.no));
        return ok("委托已提交", rows(row));
    }

    /** Fills each open entrust whose price reaches the current quote, at that quote. */
    private static void match(Session s) {
        Account acc = s.account;
        for (Entrust e : acc.entrusts) {
            if (!"1".equals(e.status)) {
                continue;
            }
            double now = last(e.contract);
            boolean buy = "0".equals(e.mmlb);
            if (buy ? e.price + 1e-9 < now : e.price - 1e-9 > now) {
                continue;
            }
            fill(acc, e, now);
            push(s, PUSH_ENTRUST, ok("", rows(entrustRow(acc, e))));
            push(s, PUSH_DEAL, ok("", rows(dealRow(acc, acc.deals.get(acc.deals.size() - 1)))));
        }
    }

    private static void fill(Account acc, Entrust e, double fillPrice) {
        Contract c = e.contract;
        double amount = fillPrice * e.qty * c.mult;
        e.frozenMoney = 0;
        if ("b".equals(e.kind)) {
            // the short sale's money comes in, the stock is owed
            Position owed = owed(acc, c, true);
            owed.avg = (owed.avg * owed.qty + fillPrice * e.qty) / (owed.qty + e.qty);
            owed.qty += e.qty;
            acc.balance += amount;
        } else if ("c".equals(e.kind)) {
            acc.balance -= amount;
            repayStock(acc, owed(acc, c, false), e.qty);
        } else if (e.frozenPosition == null) {
            String dir = acc.cash() ? "0" : e.mmlb;
            Position pos = position(acc, c, dir, true);
            pos.avg = (pos.avg * pos.qty + fillPrice * e.qty) / (pos.qty + e.qty);
            pos.qty += e.qty;
            if ("a".equals(e.kind)) {
                acc.financed += amount;
            } else if (acc.cash()) {
                acc.balance -= amount;
            } else {
                pos.margin += amount * c.market.margin;
            }
        } else {
            Position pos = e.frozenPosition;
            pos.frozen -= e.qty;
            if (acc.cash()) {
                acc.balance += amount;
                if ("d".equals(e.kind)) {
                    double repaid = Math.min(acc.financed, amount);
                    acc.financed -= repaid;
                    acc.balance -= repaid;
                }
            } else {
                double sign = "0".equals(pos.dir) ? 1 : -1;
                acc.balance += (fillPrice - pos.avg) * e.qty * c.mult * sign;
                pos.margin -= pos.margin * e.qty / pos.qty;
            }
            pos.qty -= e.qty;
            if (pos.qty == 0) {
                acc.positions.remove(pos);
            }
        }
        e.filled = e.qty;
        e.fillPrice = fillPrice;
        e.status = "3";
        Deal d = new Deal();
        d.no = acc.nextDeal++;
        d.entrust = e;
        d.qty = e.qty;
        d.price = fillPrice;
        d.time = EngineMarket.now();
        acc.deals.add(d);
    }

    private static JSONObject cancel(Session s, JSONObject req) {
        Account acc = s.account;
        String no = str(req, "65");
        for (Entrust e : acc.entrusts) {
            if (String.valueOf(e.no).equals(no)) {
                if (!"1".equals(e.status) && !"2".equals(e.status)) {
                    return result(-301, "该委托" + statusName(e.status) + "，不能撤单", null);
                }
                e.status = e.filled > 0 ? "4" : "5";
                e.frozenMoney = 0;
                if (e.frozenPosition != null) {
                    e.frozenPosition.frozen -= e.qty - e.filled;
                }
                if ("b".equals(e.kind)) {
                    acc.lendable.put(e.contract, acc.lendable.get(e.contract) + e.qty - e.filled);
                }
                push(s, PUSH_ENTRUST, ok("", rows(entrustRow(acc, e))));
                JSONObject row = new JSONObject();
                contractFields(row, e.contract);
                row.put("65", no);
                return ok("撤单已提交", rows(row));
            }
        }
        return result(-302, "委托不存在", null);
    }

    /** 6081 moves field 220's amount from the bank into the account's funds, 6080 back out to the bank. */
    private static JSONObject transfer(Session s, JSONObject req, boolean in) {
        Account acc = s.account;
        double amount = dbl(str(req, "220"));
        if (amount <= 0) {
            return result(-501, "转账金额错误", null);
        }
        if (amount > (in ? acc.bank : available(acc)) + 1e-6) {
            return result(-502, in ? "银行余额不足" : "可转出资金不足", null);
        }
        acc.bank += in ? -amount : amount;
        acc.balance += in ? amount : -amount;
        JSONObject row = new JSONObject();
        row.put("220", money(amount));
        row.put("224", money(acc.bank));
        row.put("91", money(acc.balance));
        return ok("转账成功", rows(row));
    }

    /** The stock owed for short sales of this contract (margin accounts). */
    private static Position owed(Account acc, Contract c, boolean create) {
        for (Position p : acc.shorts) {
            if (p.contract == c) {
                return p;
            }
        }
        if (!create) {
            return null;
        }
        Position p = new Position();
        p.contract = c;
        acc.shorts.add(p);
        return p;
    }

    /** Pays back stock owed: the broker can lend it again. */
    private static void repayStock(Account acc, Position owed, long qty) {
        if (owed == null) {
            return;
        }
        owed.qty -= qty;
        Long lendable = acc.lendable.get(owed.contract);
        acc.lendable.put(owed.contract, (lendable == null ? 0 : lendable) + qty);
        if (owed.qty <= 0) {
            acc.shorts.remove(owed);
        }
    }

    private static JSONObject shortRow(Account acc, Contract c) {
        JSONObject row = new JSONObject();
        contractFields(row, c);
        row.put("512", c.code);
        row.put("513", c.name);
        row.put("52", holder(acc, c));
        return row;
    }

    /** 7104 现券还券: pays back field 607's quantity of the stock owed (512) with stock held. */
    private static JSONObject repayWithStock(Session s, JSONObject req) {
        Account acc = s.account;
        Contract c = EngineSeed.get().tradeContract(str(req, "54"), str(req, "512"));
        Position owed = c == null ? null : owed(acc, c, false);
        if (owed == null) {
            return result(-601, "没有该证券的融券负债", null);
        }
        long qty = (long) dbl(str(req, "607"));
        if (qty <= 0 || qty > owed.qty) {
            return result(-602, "还券数量错误", null);
        }
        Position held = position(acc, c, "0", false);
        if (held == null || held.qty - held.frozen < qty) {
            return result(-603, "可用持仓不足", null);
        }
        held.qty -= qty;
        if (held.qty == 0) {
            acc.positions.remove(held);
        }
        repayStock(acc, owed, qty);
        JSONObject reply = ok("还券成功", null);
        reply.put("65", String.valueOf(acc.nextEntrust++));
        return reply;
    }

    /** The seed's IPO issue (新股) with this trade market and code, or null. */
    private static JSONObject ipo(String market, String code) {
        JSONArray ipos = EngineSeed.get().list("ipos");
        for (Object o : ipos == null ? new JSONArray() : ipos) {
            JSONObject i = (JSONObject) o;
            if (i.getAsString("code").equals(code) && (market.isEmpty()
                    || EngineSeed.get().market(EngineSeed.num(i, "m").intValue()).trade.equals(market))) {
                return i;
            }
        }
        return null;
    }

    /** Shares one allotment number stands for: 1000 in Shanghai, 500 in Shenzhen. */
    private static long perNumber(int market) {
        return market == 1000 ? 1000 : 500;
    }

    /** The subscription quota of a market: one number per 10000 (SH) or 5000 (SZ) of stock held there, less what is subscribed. */
    private static long ipoQuota(Account acc, int market) {
        double value = 0;
        for (Position p : acc.positions) {
            if (p.contract.market.id == market) {
                value += last(p.contract) * p.qty * p.contract.mult;
            }
        }
        long quota = (long) (value / (perNumber(market) * 10)) * perNumber(market);
        for (Subscription sub : acc.subscriptions) {
            if (EngineSeed.num(sub.ipo, "m").intValue() == market) {
                quota -= sub.qty;
            }
        }
        return Math.max(0, quota);
    }

    private static JSONObject subscribe(Account acc, JSONObject ipo, long qty) {
        int market = EngineSeed.num(ipo, "m").intValue();
        long per = perNumber(market);
        long quota = ipoQuota(acc, market);
        if (quota <= 0 || qty > quota) {
            return result(-211, "申购额度不足", null);
        }
        if (qty <= 0 || qty % per != 0) {
            return result(-203, "委托数量错误", null);
        }
        if (qty > EngineSeed.num(ipo, "max").longValue()) {
            return result(-210, "超过申购上限", null);
        }
        Subscription sub = new Subscription();
        sub.ipo = ipo;
        sub.qty = qty;
        sub.count = qty / per;
        sub.date = EngineMarket.date(EngineMarket.now());
        synchronized (nextAllotNo) {
            Long next = nextAllotNo.get(ipo.getAsString("code"));
            sub.firstNo = next == null ? 100000001L : next;
            nextAllotNo.put(ipo.getAsString("code"), sub.firstNo + sub.count);
        }
        acc.subscriptions.add(sub);
        JSONObject row = new JSONObject();
        row.put("63", ipo.getAsString("code"));
        row.put("65", String.valueOf(acc.nextEntrust++));
        return ok("申购已提交", rows(row));
    }

    /** Shares won: each allotment number ending in the issue's "tail" digit wins one number's shares. */
    private static long won(Subscription sub) {
        long numbers = 0;
        for (long n = sub.firstNo; n < sub.firstNo + sub.count; n++) {
            if (String.valueOf(n).endsWith(sub.ipo.getAsString("tail"))) {
                numbers++;
            }
        }
        return numbers * perNumber(EngineSeed.num(sub.ipo, "m").intValue());
    }

    private static JSONObject changePassword(Session s, JSONObject req) {
        if (!decode(str(req, "253")).equals(s.account.password)) {
            return result(-401, "原密码错误", null);
        }
        String fresh = decode(str(req, "166"));
        if (fresh.isEmpty()) {
            return result(-402, "新密码不能为空", null);
        }
        s.account.password = fresh;
        return ok("密码修改成功", null);
    }

    /** 6100: exercises (行权) field 230's quantity of a held option; it waits for expiry as a non-trade entrust. */
    private static JSONObject exercise(Session s, JSONObject req) {
        Account acc = s.account;
        Contract c = EngineSeed.get().tradeContract(str(req, "54"), str(req, "63"));
        Position p = c == null ? null : position(acc, c, "0", false);
        long qty = (long) dbl(str(req, "230"));
        if (qty <= 0) {
            return result(-203, "委托数量错误", null);
        }
        if (p == null || p.qty - p.frozen < qty) {
            return result(-212, "可行权数量不足", null);
        }
        p.frozen += qty;
        return ok("行权委托已提交", rows(nonTrade(acc, c, str(req, "261"), qty)));
    }

    /** 6101: cancels the exercise entrust 65 that is still waiting; its quantity can be exercised again. */
    private static JSONObject cancelExercise(Session s, JSONObject req) {
        Account acc = s.account;
        for (Object o : acc.nonTrade) {
            JSONObject row = (JSONObject) o;
            if (str(req, "65").equals(row.getAsString("65")) && "1".equals(row.getAsString("261"))) {
                if (!"1".equals(row.getAsString("156"))) {
                    return result(-214, "该委托不能撤单", null);
                }
                Contract c = EngineSeed.get().tradeContract(row.getAsString("54"), row.getAsString("63"));
                Position p = c == null ? null : position(acc, c, "0", false);
                if (p != null) {
                    p.frozen -= Long.parseLong(row.getAsString("130"));
                }
                row.put("156", "5");
                row.put("157", statusName("5"));
                return ok("撤单已提交", rows(row));
            }
        }
        return result(-215, "委托不存在", null);
    }

    /**
     * 6107 (today) / 6108 (dates 171 to 172): the exercise assignments (行权指派), here the account's exercise
     * entrusts that were not cancelled, assigned at the option's strike price (129).
     */
    private static JSONObject assigned(Account acc, boolean today, JSONObject req) {
        int from = (int) dbl(str(req, "171")), to = (int) dbl(str(req, "172"));
        JSONArray data = new JSONArray();
        for (Object o : acc.nonTrade) {
            JSONObject row = (JSONObject) o;
            int date = Integer.parseInt(row.getAsString("160"));
            boolean inRange = today ? date == EngineMarket.date(EngineMarket.now()) : date >= from && (to == 0 || date <= to);
            Contract c = EngineSeed.get().tradeContract(row.getAsString("54"), row.getAsString("63"));
            if ("1".equals(row.getAsString("261")) && "1".equals(row.getAsString("156")) && inRange && c != null) {
                JSONObject a = new JSONObject(row);
                a.put("129", price(c, EngineSeed.num(c.option, "strike").doubleValue()));
                data.add(a);
            }
        }
        return ok("", data);
    }

    /**
     * 6110: sets (275 '1' open, '2' modify) or revokes ('0') the account's auto-exercise strategy of the scope 288 and
     * its market 54, contract 63, call/put 131 and underlying 121.
     */
    private static JSONObject setStrategy(Session s, JSONObject req) {
        Account acc = s.account;
        String op = str(req, "275");
        JSONObject found = null;
        for (Object o : acc.strategies) {
            JSONObject row = (JSONObject) o;
            boolean same = true;
            for (String key : new String[]{"288", "54", "63", "131", "121"}) {
                same &= str(req, key).equals(str(row, key));
            }
            if (same) {
                found = row;
            }
        }
        if ("0".equals(op) || "2".equals(op)) {
            if (found == null) {
                return result(-216, "自动行权记录不存在", null);
            }
            if ("0".equals(op)) {
                acc.strategies.remove(found);
                return ok("自动行权已撤销", null);
            }
        } else if (found != null) {
            return result(-217, "自动行权记录已存在", null);
        } else if (dbl(str(req, "274")) <= 0) {
            return result(-218, "触发值错误", null);
        } else {
            found = new JSONObject();
            found.put("163", String.valueOf(acc.nextStrategy++));
            acc.strategies.add(found);
        }
        for (String key : new String[]{"54", "63", "64", "273", "274", "230", "276", "288", "121", "122", "289", "131"}) {
            found.put(key, str(req, key));
        }
        found.put("231", acc.account);
        found.put("275", "1");
        return ok("自动行权已设置", rows(found));
    }

    /** 6105: locks (252 '3') or unlocks ('4') field 130's quantity of an underlying held (备兑锁定/解锁). */
    private static JSONObject lock(Session s, JSONObject req) {
        Account acc = s.account;
        Position p = underlying(acc, str(req, "63"));
        long qty = (long) dbl(str(req, "130"));
        boolean lock = "3".equals(str(req, "252"));
        if (qty <= 0) {
            return result(-203, "委托数量错误", null);
        }
        if (p == null || qty > (lock ? p.qty - p.frozen - p.locked : p.locked)) {
            return result(-213, lock ? "可锁定数量不足" : "可解锁数量不足", null);
        }
        p.locked += lock ? qty : -qty;
        return ok(lock ? "锁定已提交" : "解锁已提交", rows(nonTrade(acc, p.contract, lock ? "3" : "4", qty)));
    }

    /** The stock position of the given code (an option's underlying) in the account. */
    private static Position underlying(Account acc, String code) {
        for (Position p : acc.positions) {
            if (p.contract.code.equals(code) && (p.contract.market.id == 1000 || p.contract.market.id == 1001)) {
                return p;
            }
        }
        return null;
    }

    /** Adds a non-trade entrust (261: '1' exercise, '3' lock, '4' unlock) to the account's 6103 list. */
    private static JSONObject nonTrade(Account acc, Contract c, String type, long qty) {
        long now = EngineMarket.now();
        JSONObject row = new JSONObject();
        contractFields(row, c);
        row.put("52", holder(acc, c));
        row.put("65", String.valueOf(acc.nextEntrust++));
        row.put("261", type);
        row.put("130", String.valueOf(qty));
        row.put("156", "1");
        row.put("157", statusName("1"));
        row.put("159", hms(now));
        row.put("160", String.valueOf(EngineMarket.date(now)));
        acc.nonTrade.add(row);
        return row;
    }

    // ---------------------------------------------------------------- requests

    public int WTRequest(int owner, int receiver, int cid, final int function, final String json) {
        if (function == FUNC_SMS_CODE || function == FUNC_SMS_CHECK) {
            return sms(owner, receiver, cid, function, parse(json));
        }
        return request(owner, receiver, cid, function, new Handler() {
            @Override
            public JSONObject handle(Session s) {
                JSONObject req = parse(json);
                switch (function) {
                    case FUNC_ORDER:
                        return order(s, req);
                    case FUNC_CANCEL:
                        return cancel(s, req);
                    case FUNC_PASSWORD:
                        return changePassword(s, req);
                    case FUNC_EXERCISE:
                        return exercise(s, req);
                    case FUNC_EXERCISE_CANCEL:
                        return cancelExercise(s, req);
                    case FUNC_SET_STRATEGY:
                        return setStrategy(s, req);
                    case FUNC_LOCK:
                        return lock(s, req);
                    case FUNC_STOCK_REPAY:
                        return repayWithStock(s, req);
                    case FUNC_BANK_OUT:
                    case FUNC_BANK_IN:
                        return transfer(s, req, function == FUNC_BANK_IN);
                    case FUNC_USER_INFO_MODIFY:
                        s.account.info.putAll(req);
                        return ok("修改成功", null);
                    case FUNC_LOGIN:
                        return parse(s.login);
                    default:
                        JSONObject reply = answer(s, function, req);
                        // functions without records here have none for this account
                        return reply != null ? reply : ok("", null);
                }
            }
        });
    }

    // ---------------------------------------------------------------- SMS check of the phone (before login)

    /** The SMS gateway: the last message delivered to each phone number, as the phone shows it. */
    public static final Map<String, String> smsDelivered = Collections.synchronizedMap(new HashMap<String, String>());
    /** The code each phone was sent last, until it is checked right. */
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final SecureRandom smsRandom = new SecureRandom();

    /**
     * 6403 sends a new six-digit code to the phone (281) by SMS; 6404 checks the code (282) against the one the
     * phone was sent. Asked before the login, so on no session; the reply goes back with the cid it was asked on.
     */
    private static int sms(final int owner, final int receiver, final int cid, final int function, final JSONObject req) {
        final int requestNo = EngineCore.nextRequestNo();
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                String phone = str(req, "281");
                JSONObject reply;
                synchronized (smsCodes) {
                    if (phone.isEmpty()) {
                        reply = result(-1, "手机号码不能为空", null);
                    } else if (function == FUNC_SMS_CODE) {
                        String code = String.format(Locale.ROOT, "%06d", smsRandom.nextInt(1000000));
                        smsCodes.put(phone, code);
                        smsDelivered.put(phone, "您的交易登录验证码为" + code + "，请勿泄露。");
                        reply = ok("验证码已发送", null);
                    } else if (str(req, "282").equals(smsCodes.get(phone))) {
                        smsCodes.remove(phone);
                        reply = ok("验证成功", null);
                    } else {
                        reply = result(-1, "验证码错误", null);
                    }
                }
                String json = reply.toJSONString();
                PbModuleCallbackInterface cb = NativeTradeModule.callback;
                if (cb != null) {
                    long error = Long.parseLong(reply.getAsString("1"));
                    cb.DataAllReturn(NativeTradeModule.moduleId, cid, owner, receiver, requestNo, function,
                            error < 0 ? error : 0, 1, EngineCore.bytes(json).length, json);
                }
            }
        });
        return requestNo;
    }

    public int WTRequestRe(int cid, int function, int bufferlen, byte[] buffer) {
        return reRead(cid, function, bufferlen, buffer);
    }

    public int WTEntrust(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_ORDER, action);
    }

    public int WTCancel(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_CANCEL, action);
    }

    public int WTQuEntrust(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_ENTRUSTS, action);
    }

    public int WTQuMoney(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_MONEY, action);
    }

    public int WTQuStock(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_POSITIONS, action);
    }

    public int WTQuBargain(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_DEALS, action);
    }

    public int WTQuStockBuy(int owner, int receiver, int cid, String action) {
        return WTRequest(owner, receiver, cid, FUNC_MAX_QTY, action);
    }

    public int WTQuEntrustRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_ENTRUSTS, bufferlen, buffer);
    }

    public int WTQuMoneytRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_MONEY, bufferlen, buffer);
    }

    public int WTQuStockRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_POSITIONS, bufferlen, buffer);
    }

    public int WTQuBargainRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_DEALS, bufferlen, buffer);
    }

    public int WTQuStockBuyRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_MAX_QTY, bufferlen, buffer);
    }

    public int WTQuStockAccRe(int cid, int bufferlen, byte[] buffer) {
        return reRead(cid, FUNC_HOLDERS, bufferlen, buffer);
    }

    /**
     * Matches the open entrusts and sends again those of the account's entrusts, deals, positions and money that
     * differ from what this session was last sent: a page that syncs on each entrust or deal reply comes to rest.
     */
    public int WTSynFlash(int cid, int flag, String extra) {
        Session s = session(cid);
        if (s == null) {
            return -1;
        }
        for (final int function : new int[]{FUNC_ENTRUSTS, FUNC_DEALS, FUNC_POSITIONS, FUNC_MONEY}) {
            request(0, 0, cid, function, new Handler() {
                @Override
                public JSONObject handle(Session s) {
                    JSONObject reply = answer(s, function, new JSONObject());
                    return reply.toJSONString().equals(s.replies.get(function)) ? null : reply;
                }
            });
        }
        return 0;
    }
}
