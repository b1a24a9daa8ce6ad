/*
 * Stand-in for the native market-data service and its servers. HQConnect reports statuses 2, 3,
 * 4 (markets), 5 (code tables) and 20 (ready) through the module callback; queries answer on the
 * engine thread with the function numbers PbDataLoopThread and the quote pages read (2 base data,
 * 5 option info, 10 quotes, 11 trend, 12 ticks, 13 K-lines, 15 rank, 30 sort, 999 global
 * parameters, 11927552 config file); subscriptions get a quote push (function 10) every 3 s.
 * Market data comes from EngineSeed/EngineMarket. The connect goes to the first reachable server of
 * the seed's "hqServers" (EngineLink); with none, status 1 (ErrID -1) follows after a retry pause,
 * and a server that closes the link gives status 1 too. Connects asked for while one runs join it.
 */
package com.galrero.hqunit.jni;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.enginestub.EngineCore;
import com.galrero.enginestub.EngineLink;
import com.galrero.enginestub.EngineMarket;
import com.galrero.enginestub.EngineSeed;
import com.galrero.enginestub.EngineSeed.Contract;
import com.galrero.enginestub.EngineSeed.Market;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class NativeHQService {

    private static final int PUSH_PERIOD_MS = 3000;

    /** One subscription: who asked, and the contracts. */
    private static final class Subscription {
        int owner, receiver;
        final Set<Contract> contracts = new LinkedHashSet<Contract>();
    }

    private static final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private static ScheduledFuture<?> pushTask;
    private static volatile int status = 0;
    private static volatile String connectRequest = "";
    private static final int RETRY_PAUSE_MS = 500;
    private static volatile EngineLink link;
    private static boolean connecting;
    private static final List<Market> connected = new ArrayList<Market>();
    private static String lastRank = "", lastGeneral = "";

    public String GetModulName() {
        return "pbhqunit";
    }

    public int GetRunStatus() {
        return status;
    }

    public int GetVersion() {
        return 1;
    }

    public int Init() {
        return 0;
    }

    public int getNativeHQServicePtr() {
        return System.identityHashCode(this);
    }

    private static void status(final int value, final String json) {
        status = value;
        PbModuleCallbackInterface cb = NativeHQModule.callback;
        if (cb != null) {
            cb.ModulCurStatus(NativeHQModule.moduleId, 0, value, EngineCore.bytes(json).length, json);
        }
    }

    private static void reply(int owner, int receiver, int requestNo, int function, JSONObject data) {
        PbModuleCallbackInterface cb = NativeHQModule.callback;
        if (cb != null) {
            String json = data.toJSONString();
            cb.DataAllReturn(NativeHQModule.moduleId, 0, owner, receiver, requestNo, function, 0, 1,
                    EngineCore.bytes(json).length, json);
        }
    }

    private static void push(int function, JSONObject data) {
        PbModuleCallbackInterface cb = NativeHQModule.callback;
        if (cb != null) {
            String json = data.toJSONString();
            cb.DataPush(NativeHQModule.moduleId, 0, function, EngineCore.bytes(json).length, json);
        }
    }

    private static JSONObject parse(String json) {
        Object o = json == null || json.trim().isEmpty() ? null : JSONValue.parse(json);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static JSONArray array(JSONObject o, String key) {
        Object a = o.get(key);
        return a instanceof JSONArray ? (JSONArray) a : new JSONArray();
    }

    private static int toInt(Object v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The contracts named in a list of {marketKey: id, codeKey: code}; a market alone means all its contracts. */
    private static List<Contract> contracts(JSONArray items, String marketKey, String codeKey) {
        List<Contract> list = new ArrayList<Contract>();
        EngineSeed seed = EngineSeed.get();
        for (Object o : items) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) o;
            int market = toInt(item.get(marketKey), 0);
            String code = item.getAsString(codeKey);
            if (code == null || code.isEmpty()) {
                Market m = seed.market(market);
                if (m != null) {
                    list.addAll(m.contracts);
                }
            } else {
                Contract c = seed.contract(market, code);
                if (c != null) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    public int HQConnect(int type, final String request) {
        connectRequest = request == null ? "" : request;
        synchronized (NativeHQService.class) {
            if (connecting) {
                return 0;
            }
            connecting = true;
        }
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                connect(connectRequest);
            }
        });
        return 0;
    }

    private static void connect(String request) {
        status(2, "");
        EngineLink opened = null;
        for (Object server : EngineSeed.get().list("hqServers")) {
            opened = EngineLink.open((JSONObject) server, new Runnable() {
                @Override
                public void run() {
                    link = null;
                    stopPushes();
                    status(1, "{\"ErrID\":\"-1\",\"Error\":\"行情连接已断开\"}");
                }
            });
            if (opened != null) {
                break;
            }
        }
        if (opened == null) {
            EngineCore.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EngineCore.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (NativeHQService.class) {
                                connecting = false;
                            }
                            status(1, "{\"ErrID\":\"-1\",\"Error\":\"行情服务器连接失败\"}");
                        }
                    });
                }
            }, RETRY_PAUSE_MS);
            return;
        }
        if (link != null) {
            link.close();
        }
        link = opened;
        Set<Integer> wanted = new LinkedHashSet<Integer>();
        for (Object id : array(parse(request), "market")) {
            wanted.add(toInt(id, -1));
        }
        synchronized (connected) {
            connected.clear();
            for (Market m : EngineSeed.get().markets) {
                if (wanted.contains(m.id)) {
                    connected.add(m);
                }
            }
            if (connected.isEmpty()) {
                connected.addAll(EngineSeed.get().markets);
            }
        }
        JSONArray ids = new JSONArray();
        for (Market m : connectedMarkets()) {
            ids.add(String.valueOf(m.id));
        }
        JSONObject markets = new JSONObject();
        markets.put("Markets", ids);
        status(3, "");
        status(4, markets.toJSONString());
        status(5, markets.toJSONString());
        push(17, marketStatus(-1));
        synchronized (NativeHQService.class) {
            connecting = false;
        }
        status(20, "{}");
    }

    private static List<Market> connectedMarkets() {
        synchronized (connected) {
            return new ArrayList<Market>(connected);
        }
    }

    private static JSONObject marketStatus(int marketId) {
        JSONArray rows = new JSONArray();
        long now = EngineMarket.now();
        for (Market m : connectedMarkets()) {
            if (marketId < 0 || m.id == marketId) {
                JSONObject s = new JSONObject();
                s.put("11", m.id);
                s.put("20", String.valueOf(EngineMarket.date(now)));
                s.put("80", 2);
                rows.add(s);
            }
        }
        return EngineMarket.data(rows);
    }

    public int HQDisconnect(int type) {
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                if (link != null) {
                    link.close();
                    link = null;
                }
                stopPushes();
                status(1, "{\"ErrID\":\"-1\",\"Error\":\"行情连接已断开\"}");
            }
        });
        return 0;
    }

    public int HQReConnect(int type) {
        return HQConnect(type, connectRequest);
    }

    public int HQCheckActive(int type) {
        if (status != 20) {
            return -1;
        }
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                push(0, new JSONObject());
            }
        });
        return 0;
    }

    public int HQClearQueryQueue(int owner, int receiver) {
        return 0;
    }

    private static Contract find(short market, String code) {
        return EngineSeed.get().contract(market, code);
    }

    public int HQGetBaseData(byte[] buffer, int bufferlen, short market, String code, int flowId, String requestId) {
        Contract c = find(market, code);
        if (c == null) {
            return -1;
        }
        JSONArray rows = new JSONArray();
        rows.add(EngineMarket.baseInfo(c, EngineMarket.now()));
        return EngineCore.fill(buffer, bufferlen, EngineMarket.data(rows).toJSONString());
    }

    public int HQGetConnectionInfo(byte[] buffer, int bufferlen) {
        JSONArray servers = new JSONArray();
        for (Object o : EngineSeed.get().list("hqServers")) {
            JSONObject s = (JSONObject) o;
            JSONObject server = new JSONObject();
            server.put("Name", s.getAsString("name"));
            server.put("IP", s.getAsString("address"));
            server.put("Port", s.getAsString("port"));
            servers.add(server);
        }
        JSONObject group = new JSONObject();
        group.put("Servers", servers);
        group.put("Connected", status == 20 ? "0" : "-1");
        JSONArray list = new JSONArray();
        list.add(group);
        JSONObject info = new JSONObject();
        info.put("List", list);
        return EngineCore.fill(buffer, bufferlen, info.toJSONString());
    }

    public int HQGetContractRank(byte[] buffer, int bufferlen, int requestId, int startpos, String rankcode) {
        return EngineCore.fill(buffer, bufferlen, lastRank);
    }

    public int HQGetGeneralData(byte[] buffer, int bufferlen, int requestId, String codeinfo) {
        return EngineCore.fill(buffer, bufferlen, lastGeneral);
    }

    public int HQGetHistory(byte[] buffer, int bufferlen, short market, String code, int flowId, String requestId) {
        Contract c = find(market, code);
        return c == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.klines(c, EngineMarket.now(), 0, 200).toJSONString());
    }

    public int HQGetMarketInfo(byte[] buffer, int bufferlen, short marketId) {
        Market m = EngineSeed.get().market(marketId);
        return m == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.marketInfo(m).toJSONString());
    }

    public int HQGetMarketStatus(byte[] buffer, int bufferlen, short marketId) {
        return EngineCore.fill(buffer, bufferlen, marketStatus(marketId).toJSONString());
    }

    public int HQGetNameTable(byte[] buffer, int bufferlen, short marketId) {
        Market m = EngineSeed.get().market(marketId);
        return m == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.nameTable(m, EngineMarket.now()).toJSONString());
    }

    /** Fills the table with the market's contracts; returns their number (-1 for an unknown market). */
    public int HQGetNameTableBinary(PbNameTable table, int marketId) {
        Market m = EngineSeed.get().market(marketId);
        if (m == null || table == null) {
            return -1;
        }
        table.setCodeTableMarketID(marketId);
        table.MaxNumber = Math.max(table.MaxNumber, m.contracts.size());
        table.UpdateDate = EngineMarket.date(EngineMarket.now());
        for (Contract c : m.contracts) {
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = (short) m.id;
            item.ContractID = c.code;
            // the code without brackets: trade codes are it with brackets (PbTradeData.GetHQCodeFromTradeCode)
            item.ExchContractID = c.code.replace("(", "").replace(")", "");
            item.ContractName = c.name;
            item.GroupCode = c.group.code;
            item.GroupFlag = (short) c.group.flag;
            item.GroupOffset = (short) c.group.offset;
            item.PriceDecimal = (short) c.dec;
            item.PriceRate = m.rate;
            item.VolUnit = (short) c.unit;
            item.Multiplier = c.mult;
            item.ContractCRC = (short) EngineMarket.contractCrc(c);
            table.add(item);
        }
        table.setCRC(marketId, table.getCRC_Calc(marketId));
        return m.contracts.size();
    }

    public int HQGetQuotation(byte[] buffer, int bufferlen, short market, String code, String requestId) {
        Contract c = find(market, code);
        return c == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.quote(c, EngineMarket.now()).toJSONString());
    }

    public int HQGetTick(byte[] buffer, int bufferlen, short market, String code, String requestId) {
        Contract c = find(market, code);
        return c == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.ticks(c, EngineMarket.now(), 20).toJSONString());
    }

    public int HQGetTrend(byte[] buffer, int bufferlen, short market, String code, String requestId) {
        Contract c = find(market, code);
        return c == null ? -1 : EngineCore.fill(buffer, bufferlen, EngineMarket.trend(c, EngineMarket.now()).toJSONString());
    }

    /** Runs the query on the engine thread and answers with its function number; -1 while not connected. */
    private interface Query {
        JSONObject answer(long now);
    }

    private int query(final int owner, final int receiver, final int function, final Query query) {
        if (status != 20) {
            return -1;
        }
        final int requestNo = EngineCore.nextRequestNo();
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                reply(owner, receiver, requestNo, function, query.answer(EngineMarket.now()));
            }
        });
        return requestNo;
    }

    public int HQQueryBaseData(int owner, int receiver, final int function, final String codeList) {
        return query(owner, receiver, function, new Query() {
            @Override
            public JSONObject answer(long now) {
                JSONArray items = array(parse(codeList), "2");
                if (function == 5) {
                    List<Integer> markets = new ArrayList<Integer>();
                    for (Object o : items) {
                        if (o instanceof JSONObject) {
                            markets.add(toInt(((JSONObject) o).get("3"), 0));
                        }
                    }
                    return EngineMarket.optionInfo(markets, now);
                }
                JSONArray rows = new JSONArray();
                for (Contract c : contracts(items, "3", "4")) {
                    rows.add(EngineMarket.baseInfo(c, now));
                }
                return EngineMarket.data(rows);
            }
        });
    }

    /** Writes the main-contract list (the futures of the seed) as the block file into path. */
    public int HQQueryConfigFile(int owner, int receiver, final String blockFile, final String path, String fileInfo) {
        return query(owner, receiver, 11927552, new Query() {
            @Override
            public JSONObject answer(long now) {
                StringBuilder ini = new StringBuilder("[主力合约]\n");
                int n = 0;
                for (Contract c : EngineSeed.get().contracts) {
                    if (c.group.flag >= 100 && c.group.flag < 110 && c.market.id != 3000) {
                        ini.append(++n).append('=').append(c.market.id).append(',').append(c.code).append('\n');
                    }
                }
                String name = blockFile == null ? "1000.ini" : blockFile.replace('\\', '/');
                boolean all = name.endsWith("*.ini");
                name = name.substring(name.lastIndexOf('/') + 1).replace("*", "1000");
                byte[] data = EngineCore.bytes(ini.toString());
                try {
                    FileOutputStream out = new FileOutputStream(new File(path, name));
                    out.write(data);
                    out.close();
                    // all blocks: each sector's stocks too, in <sector code>.ini
                    for (Contract c : EngineSeed.get().contracts) {
                        if (all && c.members != null) {
                            StringBuilder block = new StringBuilder("[").append(c.name).append("]\n");
                            for (int i = 0; i < c.members.size(); i++) {
                                block.append(i + 1).append('=').append(c.members.get(i)).append('\n');
                            }
                            out = new FileOutputStream(new File(path, c.code + ".ini"));
                            out.write(EngineCore.bytes(block.toString()));
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    JSONObject error = new JSONObject();
                    error.put("Error", String.valueOf(e.getMessage()));
                    return error;
                }
                JSONObject info = new JSONObject();
                info.put("FileSize", String.valueOf(data.length));
                info.put("FileDate", String.valueOf(EngineMarket.date(now)));
                info.put("FileTime", String.valueOf(EngineMarket.time(now)));
                return info;
            }
        });
    }

    /** Rank of a market's contracts (the stocks, group flag 20, for a range that is no market) by change rate. */
    public int HQQueryContractRank(int owner, int receiver, final int range, final int rankId, final String request) {
        return query(owner, receiver, 15, new Query() {
            @Override
            public JSONObject answer(long now) {
                int count = toInt(parse(request).get("5"), 10);
                List<int[]> markets = new ArrayList<int[]>();
                boolean stocks = EngineSeed.get().market(range) == null;
                for (Market m : connectedMarkets()) {
                    if (m.id == range || stocks) {
                        markets.add(new int[]{m.id, -1});
                    }
                }
                JSONArray rank = new JSONArray();
                for (Contract c : EngineMarket.sorted(markets, "", rankId % 2 == 1, now)) {
                    if (rank.size() >= count || c.group.flag == 10 || (stocks && c.group.flag != 20)) {
                        continue;
                    }
                    JSONObject q = EngineMarket.quote(c, now);
                    JSONObject row = new JSONObject();
                    for (String k : new String[]{"10", "11", "23", "24", "29"}) {
                        row.put(k, q.get(k));
                    }
                    row.put("802", String.format("%.4f", EngineMarket.sortValue(c, "", now)));
                    rank.add(row);
                }
                JSONObject series = new JSONObject();
                series.put("800", range);
                series.put("801", rankId);
                series.put("RankSize", rank);
                series.put("Rank", rank);
                JSONArray rows = new JSONArray();
                rows.add(series);
                JSONObject reply = EngineMarket.data(rows);
                lastRank = reply.toJSONString();
                return reply;
            }
        });
    }

    /** 999: global parameters; 30: contracts of markets/groups, or the listed contracts, sorted by a quote field. */
    public int HQQueryGeneralData(int owner, int receiver, final int function, final String request) {
        return query(owner, receiver, function, new Query() {
            @Override
            public JSONObject answer(long now) {
                JSONObject req = parse(request);
                JSONArray rows = new JSONArray();
                if (function == 999) {
                    JSONObject param = new JSONObject();
                    param.put("1", String.valueOf(EngineSeed.num(EngineSeed.get().root, "globalParam").intValue()));
                    rows.add(param);
                } else if (function == 30) {
                    List<int[]> markets = new ArrayList<int[]>();
                    List<String> codes = new ArrayList<String>();   // "6": these contracts only (a sector's members)
                    for (Object o : array(req, "4")) {
                        JSONObject cond = (JSONObject) o;
                        markets.add(new int[]{toInt(cond.get("5"), 0), toInt(cond.get("7"), -1)});
                        if (cond.get("6") != null) {
                            codes.add(toInt(cond.get("5"), 0) + "|" + cond.get("6"));
                        }
                    }
                    JSONArray rank = new JSONArray();
                    for (Contract c : EngineMarket.sorted(markets, req.getAsString("3"), toInt(req.get("2"), 0) == 0, now)) {
                        if (!codes.isEmpty() && !codes.contains(c.market.id + "|" + c.code)) {
                            continue;
                        }
                        JSONObject row = new JSONObject();
                        row.put("10", c.code);
                        row.put("11", c.market.id);
                        rank.add(row);
                    }
                    JSONObject series = new JSONObject();
                    series.put("Rank", rank);
                    rows.add(series);
                }
                JSONObject reply = EngineMarket.data(rows);
                lastGeneral = reply.toJSONString();
                return reply;
            }
        });
    }

    public int HQQueryHistory(int owner, int receiver, final short market, final String code, final int period, final String request) {
        final Contract c = find(market, code);
        if (c == null) {
            return -1;
        }
        return query(owner, receiver, 13, new Query() {
            @Override
            public JSONObject answer(long now) {
                return EngineMarket.klines(c, now, period, toInt(parse(request).get("9"), 200));
            }
        });
    }

    public int HQQueryQuotation(int owner, int receiver, final String codeList) {
        return query(owner, receiver, 10, new Query() {
            @Override
            public JSONObject answer(long now) {
                JSONArray rows = new JSONArray();
                for (Contract c : contracts(array(parse(codeList), "2"), "3", "4")) {
                    rows.add(EngineMarket.quote(c, now));
                }
                return EngineMarket.data(rows);
            }
        });
    }

    public int HQQueryTick(int owner, int receiver, final short market, final String code, final String request) {
        final Contract c = find(market, code);
        if (c == null) {
            return -1;
        }
        return query(owner, receiver, 12, new Query() {
            @Override
            public JSONObject answer(long now) {
                return EngineMarket.ticks(c, now, Math.max(1, toInt(parse(request).get("5"), 20)));
            }
        });
    }

    /**
     * "4" a trade date (0 = today) and "8" a number of trading days before it (five-day trend);
     * a past day gets its whole session.
     */
    public int HQQueryTrend(int owner, int receiver, final short market, final String code, final String request) {
        final Contract c = find(market, code);
        if (c == null) {
            return -1;
        }
        return query(owner, receiver, 11, new Query() {
            @Override
            public JSONObject answer(long now) {
                JSONObject req = parse(request);
                int date = toInt(req.get("4"), 0);
                int back = toInt(req.get("8"), 0);
                Calendar cal = Calendar.getInstance();
                if (date > 19000000) {
                    cal.clear();
                    cal.set(date / 10000, date / 100 % 100 - 1, date % 100, 23, 59, 0);
                }
                while (back > 0) {
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    int wd = cal.get(Calendar.DAY_OF_WEEK);
                    if (wd != Calendar.SATURDAY && wd != Calendar.SUNDAY) {
                        back--;
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                    }
                }
                return EngineMarket.trend(c, Math.min(now, cal.getTimeInMillis() / 1000));
            }
        });
    }

    /**
     * {"1":[{"2":market,"3":code}]}: the contracts get a quote push now and every 3 s. Mode 0 replaces the
     * (owner, receiver)'s earlier set (an empty list clears it), other modes add to it.
     */
    public int HQSubscribe(final int owner, final int receiver, int dataType, String codeList) {
        if (status != 20) {
            return -1;
        }
        final List<Contract> list = contracts(array(parse(codeList), "1"), "2", "3");
        synchronized (subscriptions) {
            Subscription sub = subscription(owner, receiver, true);
            if (dataType == 0) {
                sub.contracts.clear();
            }
            sub.contracts.addAll(list);
            if (pushTask == null) {
                pushTask = EngineCore.every(new Runnable() {
                    @Override
                    public void run() {
                        pushQuotes(null);
                    }
                }, PUSH_PERIOD_MS);
            }
        }
        EngineCore.post(new Runnable() {
            @Override
            public void run() {
                pushQuotes(list);
            }
        });
        return EngineCore.nextRequestNo();
    }

    public int HQUnSubscribe(int owner, int receiver, int dataType, String codeList) {
        List<Contract> list = contracts(array(parse(codeList), "1"), "2", "3");
        synchronized (subscriptions) {
            Subscription sub = subscription(owner, receiver, false);
            if (sub != null) {
                if (list.isEmpty()) {
                    sub.contracts.clear();
                } else {
                    sub.contracts.removeAll(list);
                }
                if (sub.contracts.isEmpty()) {
                    subscriptions.remove(sub);
                }
            }
        }
        return 0;
    }

    private static Subscription subscription(int owner, int receiver, boolean create) {
        for (Subscription s : subscriptions) {
            if (s.owner == owner && s.receiver == receiver) {
                return s;
            }
        }
        if (!create) {
            return null;
        }
        Subscription s = new Subscription();
        s.owner = owner;
        s.receiver = receiver;
        subscriptions.add(s);
        return s;
    }

    /** One push with the quotes of the given contracts, or of all subscribed ones. */
    private static void pushQuotes(List<Contract> only) {
        Set<Contract> all = new LinkedHashSet<Contract>();
        if (only != null) {
            all.addAll(only);
        } else {
            synchronized (subscriptions) {
                for (Subscription s : subscriptions) {
                    all.addAll(s.contracts);
                }
            }
        }
        if (all.isEmpty() || status != 20) {
            return;
        }
        long now = EngineMarket.now();
        JSONArray rows = new JSONArray();
        for (Iterator<Contract> it = all.iterator(); it.hasNext(); ) {
            rows.add(EngineMarket.quote(it.next(), now));
        }
        push(10, EngineMarket.data(rows));
    }

    static void stopPushes() {
        synchronized (subscriptions) {
            subscriptions.clear();
            if (pushTask != null) {
                pushTask.cancel(false);
                pushTask = null;
            }
        }
    }
}
