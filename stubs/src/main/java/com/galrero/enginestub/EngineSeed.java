/*
 * Stand-in for the data the native engines got from their servers: the markets, contracts, trade
 * accounts and server lists of the seed file pbengine-seed.txt (on the class path).
 */
package com.galrero.enginestub;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class EngineSeed {

    public static final class Group {
        public String code, name;
        public int flag, offset;
        public int[][] time;
    }

    public static final class Market {
        public int id, rate;
        public String code, name, trade;
        public double margin;
        public final List<Group> groups = new ArrayList<Group>();
        public final List<Contract> contracts = new ArrayList<Contract>();
    }

    public static final class Contract {
        public Market market;
        public Group group;
        public String code, name;
        public int dec, unit, mult;
        public double close;
        public JSONObject option;
        /** A sector's stocks, "market,code" each (null for other contracts). */
        public JSONArray members;

        public double tick() {
            return Math.pow(10, -dec);
        }

        public long scaled(double price) {
            return Math.round(price * market.rate);
        }
    }

    private static EngineSeed instance;

    public final List<Market> markets = new ArrayList<Market>();
    public final List<Contract> contracts = new ArrayList<Contract>();
    public final JSONObject root;

    public static synchronized EngineSeed get() {
        if (instance == null) {
            instance = new EngineSeed();
        }
        return instance;
    }

    private EngineSeed() {
        root = (JSONObject) JSONValue.parse(read("/pbengine-seed.txt"));
        for (Object o : (JSONArray) root.get("markets")) {
            JSONObject m = (JSONObject) o;
            Market market = new Market();
            market.id = num(m, "id").intValue();
            market.code = m.getAsString("code");
            market.name = m.getAsString("name");
            market.trade = m.getAsString("trade");
            market.rate = num(m, "rate").intValue();
            market.margin = num(m, "margin").doubleValue();
            JSONArray groups = (JSONArray) m.get("groups");
            for (int i = 0; i < groups.size(); i++) {
                JSONObject g = (JSONObject) groups.get(i);
                Group group = new Group();
                group.code = g.getAsString("code");
                group.name = g.getAsString("name");
                group.flag = num(g, "flag").intValue();
                group.offset = i;
                JSONArray times = (JSONArray) g.get("time");
                group.time = new int[times.size()][2];
                for (int t = 0; t < times.size(); t++) {
                    JSONArray span = (JSONArray) times.get(t);
                    group.time[t][0] = ((Number) span.get(0)).intValue();
                    group.time[t][1] = ((Number) span.get(1)).intValue();
                }
                market.groups.add(group);
            }
            markets.add(market);
        }
        for (Object o : (JSONArray) root.get("contracts")) {
            JSONObject c = (JSONObject) o;
            Contract contract = new Contract();
            contract.market = market(num(c, "m").intValue());
            contract.group = contract.market.groups.get(num(c, "group").intValue());
            contract.code = c.getAsString("code");
            contract.name = c.getAsString("name");
            contract.dec = num(c, "dec").intValue();
            contract.close = num(c, "close").doubleValue();
            contract.unit = num(c, "unit").intValue();
            contract.mult = num(c, "mult").intValue();
            contract.option = (JSONObject) c.get("option");
            contract.members = (JSONArray) c.get("members");
            contract.market.contracts.add(contract);
            contracts.add(contract);
        }
    }

    public Market market(int id) {
        for (Market m : markets) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public Contract contract(int marketId, String code) {
        for (Contract c : contracts) {
            if (c.market.id == marketId && c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    /** A contract by its trade market code (field "54") and code. */
    public Contract tradeContract(String tradeMarket, String code) {
        for (Contract c : contracts) {
            if ((tradeMarket == null || tradeMarket.isEmpty() || c.market.trade.equalsIgnoreCase(tradeMarket))
                    && c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    public JSONArray list(String key) {
        return (JSONArray) root.get(key);
    }

    public static Number num(JSONObject o, String key) {
        Object v = o.get(key);
        if (v instanceof Number) {
            return (Number) v;
        }
        try {
            return Double.valueOf(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(String resource) {
        StringBuilder text = new StringBuilder();
        try {
            InputStream in = EngineSeed.class.getResourceAsStream(resource);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("#")) {
                    text.append(line).append('\n');
                }
            }
            reader.close();
        } catch (Exception e) {
            throw new IllegalStateException("seed " + resource + " unreadable", e);
        }
        return text.toString();
    }
}
