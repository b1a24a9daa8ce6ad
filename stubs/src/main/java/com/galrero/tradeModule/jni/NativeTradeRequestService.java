/*
 * Stand-in for the native trade service and the broker's trade server. It keeps the accounts of
 * the seed file (money and positions), checks the password at login, matches each order against
 * the current quote (EngineMarket) and keeps the entrusts and deals that result. Requests return a
 * request number and answer on the engine thread through the module callback (DataAllReturn with
 * reservId = cid); order and deal reports are pushed as 56005 and 56006. Replies use the field
 * numbers of tradeModule.Data.PbTradeJsonDef: "1" result code (negative = error), "2" message,
 * "data" rows. The *Re readers return 0 when the text fits the buffer, else the length needed.
 *
 * WTLogin takes (owner, receiver, login type, account type, account, password, port, extra).
 */
package com.galrero.tradeModule.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineMarket;
import com.galrero.enginestub.EngineSeed;
import com.galrero.enginestub.EngineSeed.Contract;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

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
            FUNC_ACCOUNT_INFO = 6018, FUNC_CONFIRM = 6026, FUNC_USER_INFO = 6032, FUNC_HOLDERS = 6040, FUNC_MAX_QTY = 6044, FUNC_USER_INFO_MODIFY = 20009,
            FUNC_RISK_RESULT = 20001,
            FUNC_STATEMENT = 6072, PUSH_ENTRUST = 56005, PUSH_DEAL = 56006;

    private static final String ENCRYPT_PREFIX = "PBE1:";

    private static final class Position {
        Contract contract;
        String dir = "0";
        long qty, frozen;
        double avg, margin;
    }

    private static final class Entrust {
        int no;
        Contract contract;
        String mmlb, kpbz, status = "1";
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
        List<Integer> markets = new ArrayList<Integer>();
        final List<Position> positions = new ArrayList<Position>();
        final List<Entrust> entrusts = new ArrayList<Entrust>();
        final List<Deal> deals = new ArrayList<Deal>();
        int nextEntrust = 1, nextDeal = 1;

        boolean cash() {
            return "0".equals(type);
        }
    }

    private static final class Session {
        int cid;
        Account account;
        String login = "";
        String pubKey = "";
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
        if (s == null) {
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
                deliver(s, o, r, requestNo, function, reply);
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
                } else if (!acc.password.equals(pwd)) {
                    reply = result(-100, "交易密码错误", null);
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
        synchronized (sessions) {
            return sessions.remove(cid) == null ? -1 : EngineCore.nextRequestNo();
        }
    }

    public int WTLoginOverBat(int cid, int flag, String extra) {
        return session(cid) == null ? -1 : 0;
    }

    public int WTReconnect(int owner, int receiver, int cid, String extra) {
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
                : "4".equals(status) ? "已撤" : "5".equals(status) ? "部撤" : "废单";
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
            case FUNC_MAX_QTY:
                return maxQuantity(acc, req);
            case FUNC_RISK_RESULT:
                return ok("", acc.risk.isEmpty() ? data : rows(new JSONObject(acc.risk)));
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
        long qty;
        if (opens(acc, mmlb, kpbz)) {
            double rate = acc.cash() ? 1 : c.market.margin;
            qty = (long) (Math.max(0, available(acc)) / (p * c.mult * rate));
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
        String mmlb = "1".equals(str(req, "112")) ? "1" : "0";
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
        e.price = p;
        e.qty = qty;
        e.time = EngineMarket.now();
        if (opens(acc, mmlb, e.kpbz)) {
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
        if (e.frozenPosition == null) {
            String dir = acc.cash() ? "0" : e.mmlb;
            Position pos = position(acc, c, dir, true);
            pos.avg = (pos.avg * pos.qty + fillPrice * e.qty) / (pos.qty + e.qty);
            pos.qty += e.qty;
            if (acc.cash()) {
                acc.balance -= amount;
            } else {
                pos.margin += amount * c.market.margin;
            }
        } else {
            Position pos = e.frozenPosition;
            pos.frozen -= e.qty;
            if (acc.cash()) {
                acc.balance += amount;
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
                e.status = e.filled > 0 ? "5" : "4";
                e.frozenMoney = 0;
                if (e.frozenPosition != null) {
                    e.frozenPosition.frozen -= e.qty - e.filled;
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

    // ---------------------------------------------------------------- requests

    public int WTRequest(int owner, int receiver, int cid, final int function, final String json) {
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

    /** Matches the open entrusts and sends the account's entrusts, deals, positions and money again. */
    public int WTSynFlash(int cid, int flag, String extra) {
        Session s = session(cid);
        if (s == null) {
            return -1;
        }
        for (int function : new int[]{FUNC_ENTRUSTS, FUNC_DEALS, FUNC_POSITIONS, FUNC_MONEY}) {
            WTRequest(0, 0, cid, function, "");
        }
        return 0;
    }
}
