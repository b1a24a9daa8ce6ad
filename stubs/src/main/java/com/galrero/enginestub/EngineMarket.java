/*
 * Stand-in for the market-data servers behind the native HQ engine: quotes, trend, ticks and
 * K-lines of the seed contracts, computed from each contract's last close and the wall clock, so
 * that they are the same for the same moment and move as time passes. Prices are integers scaled
 * by the market's rate; JSON keys are the field numbers PbHQDataManager reads.
 */
package com.galrero.enginestub;

import com.galrero.enginestub.EngineSeed.Contract;
import com.galrero.enginestub.EngineSeed.Group;
import com.galrero.enginestub.EngineSeed.Market;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EngineMarket {

    private EngineMarket() {
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double phase(Contract c) {
        return ((c.market.id * 31 + c.code.hashCode()) & 0xffff) / 65536.0 * 2 * Math.PI;
    }

    /** The price at epoch second t: the last close with three slow waves, on the tick grid. */
    public static double price(Contract c, long t) {
        double p = phase(c);
        double f = 0.012 * Math.sin(2 * Math.PI * t / 5400.0 + p)
                + 0.004 * Math.sin(2 * Math.PI * t / 420.0 + 2 * p)
                + 0.0015 * Math.sin(2 * Math.PI * t / 37.0 + 3 * p);
        double tick = c.tick();
        return Math.max(tick, Math.round(c.close * (1 + f) / tick) * tick);
    }

    /** Volume traded in the minute that starts at epoch second t. */
    static long minuteVolume(Contract c, long t) {
        double base = c.mult > 1 ? 40 : 20000;
        return Math.round(base * (1.2 + Math.sin(t / 97.0 + phase(c))));
    }

    private static Calendar calendar(long t) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t * 1000);
        return cal;
    }

    public static int date(long t) {
        Calendar cal = calendar(t);
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /** hhmmss */
    public static int time(long t) {
        Calendar cal = calendar(t);
        return cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
    }

    private static long dayStart(long t) {
        Calendar cal = calendar(t);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Epoch seconds of today's trading minutes up to now (the whole day before the first session
     * starts or after the last one ends).
     */
    static List<Long> minutes(Contract c, long now) {
        List<Long> list = new ArrayList<Long>();
        int hhmm = time(now) / 100;
        int[][] spans = c.group.time;
        boolean cut = hhmm >= spans[0][0];
        long day = dayStart(now);
        for (int[] span : spans) {
            int from = span[0] / 100 * 60 + span[0] % 100;
            int to = span[1] / 100 * 60 + span[1] % 100;
            for (int m = from + 1; m <= to; m++) {
                if (cut && (m / 60) * 100 + m % 60 > hhmm) {
                    return list;
                }
                list.add(day + m * 60L);
            }
        }
        return list;
    }

    static int hhmm(long t) {
        return time(t) / 100;
    }

    /** The quote of the contract at now: fields "10".."47" and five bid and ask levels. */
    public static JSONObject quote(Contract c, long now) {
        List<Long> mins = minutes(c, now);
        double open = mins.isEmpty() ? price(c, now) : price(c, mins.get(0) - 60);
        double last = price(c, now);
        double high = Math.max(open, last);
        double low = Math.min(open, last);
        long volume = 0, outer = 0;
        double amount = 0;
        for (long m : mins) {
            double p = price(c, m);
            high = Math.max(high, p);
            low = Math.min(low, p);
            long v = minuteVolume(c, m);
            volume += v;
            amount += v * p * c.mult;
            outer += p >= price(c, m - 60) ? v : 0;
        }
        double limit = c.market.id == 1000 || c.market.id == 1001 ? 0.1 : 0.06;
        JSONObject q = new JSONObject();
        q.put("10", c.code);
        q.put("11", c.market.id);
        q.put("20", date(now));
        q.put("21", date(now));
        q.put("22", time(now) * 1000L);
        q.put("23", c.scaled(c.close));
        q.put("24", c.scaled(c.close));
        q.put("25", c.mult > 1 ? 50000 : 0);
        q.put("26", c.scaled(open));
        q.put("27", c.scaled(high));
        q.put("28", c.scaled(low));
        q.put("29", c.scaled(last));
        q.put("30", c.scaled(c.close * (1 + limit)));
        q.put("31", c.scaled(c.close * (1 - limit)));
        q.put("32", c.scaled(volume > 0 ? amount / volume / c.mult : last));
        q.put("33", 0);
        q.put("34", 0);
        q.put("35", volume);
        q.put("36", Math.round(amount));
        q.put("37", outer);
        q.put("39", c.mult > 1 ? 50000 + volume / 10 : 0);
        q.put("7", 1);
        q.put("44", mins.size());
        q.put("45", last >= price(c, now - 3) ? 1 : 2);
        q.put("47", minuteVolume(c, now) / 20);
        if (c.group.flag == 10) {
            q.put("TID", 16);
            int up = 0, down = 0, all = 0;
            Contract lead = null;
            double rateSum = 0;
            for (Contract s : members(c)) {
                all++;
                double rate = (price(s, now) - s.close) / s.close;
                rateSum += rate;
                if (rate >= 0) {
                    up++;
                } else {
                    down++;
                }
                if (lead == null || rate > (price(lead, now) - lead.close) / lead.close) {
                    lead = s;
                }
            }
            q.put("6001", up);
            q.put("6002", down);
            q.put("6003", all);
            if (c.members != null && lead != null) {
                // a sector: its leading stock (highest change rate), its price and rate in percent
                q.put("6004", lead.code + "." + lead.market.trade);
                q.put("6005", String.format("%.2f", rateSum / all * 100));
                q.put("6006", lead.scaled(price(lead, now)));
                q.put("6007", String.format("%.2f", (price(lead, now) - lead.close) / lead.close * 100));
            }
        } else {
            JSONArray bids = new JSONArray();
            JSONArray asks = new JSONArray();
            for (int i = 0; i < 5; i++) {
                JSONObject bid = new JSONObject();
                bid.put("40", c.scaled(last - (i + 1) * c.tick()));
                bid.put("41", (10 * (i + 1) + minuteVolume(c, now + i) % 50) * c.unit);
                bids.add(bid);
                JSONObject ask = new JSONObject();
                ask.put("42", c.scaled(last + (i + 1) * c.tick()));
                ask.put("43", (10 * (i + 1) + minuteVolume(c, now - i) % 50) * c.unit);
                asks.add(ask);
            }
            q.put("BidSize", bids);
            q.put("AskSize", asks);
        }
        return q;
    }

    /** The stocks an index counts: a sector's members, else the other contracts of its market. */
    public static List<Contract> members(Contract index) {
        List<Contract> list = new ArrayList<Contract>();
        if (index.members != null) {
            for (Object m : index.members) {
                String[] mc = String.valueOf(m).split(",");
                Contract s = EngineSeed.get().contract(Integer.parseInt(mc[0].trim()), mc[1].trim());
                if (s != null) {
                    list.add(s);
                }
            }
            return list;
        }
        for (Contract s : index.market.contracts) {
            if (s.group.flag != 10) {
                list.add(s);
            }
        }
        return list;
    }

    public static JSONObject data(JSONArray rows) {
        JSONObject reply = new JSONObject();
        reply.put("Data", rows);
        return reply;
    }

    public static JSONObject trend(Contract c, long now) {
        JSONArray points = new JSONArray();
        long volume = 0;
        double amount = 0;
        List<Long> mins = minutes(c, now);
        if (!mins.isEmpty()) {
            // the opening point: the session start at the opening price, before the day's first minute
            mins.add(0, mins.get(0) - 60);
        }
        for (int i = 0; i < mins.size(); i++) {
            long m = mins.get(i);
            double p = price(c, m);
            double open = i == 0 ? p : price(c, m - 60);
            long v = i == 0 ? 0 : minuteVolume(c, m);
            volume += v;
            amount += v * p * c.mult;
            JSONObject point = new JSONObject();
            point.put("21", date(m));
            point.put("22", hhmm(m));
            point.put("29", c.scaled(p));
            // the minute's open, high and low
            point.put("26", c.scaled(open));
            point.put("27", c.scaled(Math.max(open, p)));
            point.put("28", c.scaled(Math.min(open, p)));
            point.put("32", c.scaled(volume > 0 ? amount / volume / c.mult : p));
            point.put("35", volume);
            point.put("36", Math.round(amount));
            point.put("39", c.mult > 1 ? 50000 + volume / 10 : 0);
            points.add(point);
        }
        JSONObject series = header(c);
        series.put("23", c.scaled(c.close));
        series.put("24", c.mult > 1 ? 50000 : 0);
        series.put("TrendSize", points);
        JSONArray rows = new JSONArray();
        rows.add(series);
        return data(rows);
    }

    /** The last count ticks, three seconds apart, with the running volume in "35". */
    public static JSONObject ticks(Contract c, long now, int count) {
        JSONArray list = new JSONArray();
        long volume = 0;
        for (long m : minutes(c, now)) {
            volume += minuteVolume(c, m);
        }
        volume -= (long) count * (minuteVolume(c, now) / 20);
        for (int i = count - 1; i >= 0; i--) {
            long t = now - 3L * i;
            volume += Math.max(1, minuteVolume(c, t) / 20);
            JSONObject tick = new JSONObject();
            tick.put("21", date(t));
            tick.put("22", time(t));
            tick.put("29", c.scaled(price(c, t)));
            tick.put("35", Math.max(0, volume));
            tick.put("39", c.mult > 1 ? 50000 + volume / 10 : 0);
            tick.put("45", price(c, t) >= price(c, t - 3) ? 1 : 2);
            list.add(tick);
        }
        JSONObject series = header(c);
        series.put("TickSize", list);
        JSONArray rows = new JSONArray();
        rows.add(series);
        return data(rows);
    }

    /** The close of a past trading day: a slow walk around the last close. */
    private static double dayClose(Contract c, int dayIndex) {
        double p = phase(c);
        double f = 0.05 * Math.sin(dayIndex / 7.0 + p) + 0.02 * Math.sin(dayIndex / 2.3 + 2 * p);
        double tick = c.tick();
        return Math.max(tick, Math.round(c.close * (1 + f) / tick) * tick);
    }

    /**
     * K-lines: period 0 day, 5 week, 6 month; 1, 2, 3, 4 are 1, 5, 60 and 15 minute bars of the days before today.
     * The last day bar is today's quote.
     */
    public static JSONObject klines(Contract c, long now, int period, int count) {
        JSONArray bars = new JSONArray();
        if (period >= 1 && period <= 4) {
            // bars of the past trading days: today's minutes come with the trend, which the app adds on
            int step = period == 1 ? 1 : period == 2 ? 5 : period == 3 ? 60 : 15;
            Calendar cal = calendar(dayStart(now) - 1);
            for (int back = 0; back < 30 && bars.size() < Math.max(1, count); back++, cal.add(Calendar.DAY_OF_MONTH, -1)) {
                int wd = cal.get(Calendar.DAY_OF_WEEK);
                if (wd == Calendar.SATURDAY || wd == Calendar.SUNDAY) {
                    continue;
                }
                List<Long> mins = minutes(c, cal.getTimeInMillis() / 1000);
                JSONArray day = new JSONArray();
                for (int i = 0; i < mins.size(); i += step) {
                    List<Long> part = mins.subList(i, Math.min(mins.size(), i + step));
                    day.add(bar(c, date(part.get(0)), time(part.get(part.size() - 1)), price(c, part.get(0) - 60), part));
                }
                day.addAll(bars);
                bars = day;
            }
        } else {
            Calendar cal = calendar(now);
            List<int[]> days = new ArrayList<int[]>();
            int index = 0;
            int want = Math.max(1, count) * (period == 5 ? 5 : period == 6 ? 22 : 1);
            while (days.size() < want) {
                int wd = cal.get(Calendar.DAY_OF_WEEK);
                if (wd != Calendar.SATURDAY && wd != Calendar.SUNDAY) {
                    days.add(new int[]{date(cal.getTimeInMillis() / 1000), index++});
                }
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            Collections.reverse(days);
            JSONObject today = quote(c, now);
            JSONObject pending = null;
            int key = 0;
            for (int[] day : days) {
                JSONObject b = new JSONObject();
                b.put("21", day[0]);
                b.put("22", 0);
                if (day[1] == 0) {
                    for (String k : new String[]{"26", "27", "28", "35", "36", "39"}) {
                        b.put(k, today.get(k));
                    }
                    b.put("34", today.get("29"));
                } else {
                    double close = dayClose(c, day[1]);
                    double open = dayClose(c, day[1] + 1);
                    b.put("26", c.scaled(open));
                    b.put("34", c.scaled(close));
                    b.put("27", c.scaled(Math.max(open, close) * 1.006));
                    b.put("28", c.scaled(Math.min(open, close) * 0.994));
                    long v = minuteVolume(c, day[0]) * 240;
                    b.put("35", v);
                    b.put("36", Math.round(v * close * c.mult));
                    b.put("39", c.mult > 1 ? 50000 : 0);
                }
                b.put("33", b.get("34"));
                int k = period == 5 ? weekIndex(day[0]) : period == 6 ? day[0] / 100 : day[0];
                if (pending != null && k == key) {
                    pending.put("27", Math.max(((Number) pending.get("27")).longValue(), ((Number) b.get("27")).longValue()));
                    pending.put("28", Math.min(((Number) pending.get("28")).longValue(), ((Number) b.get("28")).longValue()));
                    pending.put("34", b.get("34"));
                    pending.put("33", b.get("34"));
                    pending.put("21", b.get("21"));
                    pending.put("35", ((Number) pending.get("35")).longValue() + ((Number) b.get("35")).longValue());
                    pending.put("36", ((Number) pending.get("36")).longValue() + ((Number) b.get("36")).longValue());
                } else {
                    pending = b;
                    key = k;
                    bars.add(b);
                }
            }
        }
        while (count > 0 && bars.size() > count) {
            bars.remove(0);
        }
        JSONObject series = header(c);
        series.put("KLineSize", bars);
        JSONArray rows = new JSONArray();
        rows.add(series);
        return data(rows);
    }

    /** The number of the Monday-to-Sunday week since 1970 (a week across a month end stays one week). */
    private static int weekIndex(int yyyymmdd) {
        long epochDay = java.time.LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100).toEpochDay();
        return (int) ((epochDay + 3) / 7);
    }

    private static JSONObject bar(Contract c, int date, int time, double open, List<Long> mins) {
        double high = open, low = open, close = open, amount = 0;
        long volume = 0;
        for (long m : mins) {
            close = price(c, m);
            high = Math.max(high, close);
            low = Math.min(low, close);
            long v = minuteVolume(c, m);
            volume += v;
            amount += v * close * c.mult;
        }
        JSONObject b = new JSONObject();
        b.put("21", date);
        b.put("22", time);
        b.put("26", c.scaled(open));
        b.put("27", c.scaled(high));
        b.put("28", c.scaled(low));
        b.put("34", c.scaled(close));
        b.put("33", c.scaled(close));
        b.put("35", volume);
        b.put("36", Math.round(amount));
        b.put("39", c.mult > 1 ? 50000 : 0);
        return b;
    }

    private static JSONObject header(Contract c) {
        JSONObject h = new JSONObject();
        h.put("10", c.code);
        h.put("11", c.market.id);
        return h;
    }

    /** Market description read by PbHQDataManager.parseMarketInfoData. */
    public static JSONObject marketInfo(Market m) {
        JSONObject info = new JSONObject();
        info.put("ID", m.id);
        info.put("Attr", 0);
        info.put("Name", m.name);
        info.put("Code", m.code);
        info.put("TimeZone", 8);
        info.put("MaxNumber", Math.max(100, m.contracts.size()));
        info.put("Start", m.groups.get(0).time[0][0]);
        info.put("End", m.groups.get(0).time[m.groups.get(0).time.length - 1][1]);
        JSONArray groups = new JSONArray();
        for (Group g : m.groups) {
            JSONObject group = new JSONObject();
            group.put("Code", g.code);
            group.put("Name", g.name);
            group.put("Flag", g.flag);
            group.put("FlagAskBid", 0);
            JSONArray times = new JSONArray();
            for (int[] span : g.time) {
                JSONObject time = new JSONObject();
                time.put("Start", span[0]);
                time.put("End", span[1]);
                times.add(time);
            }
            group.put("TradeTime", times);
            groups.add(group);
        }
        info.put("Group", groups);
        return info;
    }

    /** Code table read by PbHQDataManager.parseCodeTableData. */
    public static JSONObject nameTable(Market m, long now) {
        JSONObject table = new JSONObject();
        table.put("11", m.id);
        table.put("21", date(now));
        table.put("22", 0);
        table.put("100", crc(m));
        table.put("101", 0);
        JSONArray items = new JSONArray();
        for (Contract c : m.contracts) {
            JSONObject item = new JSONObject();
            item.put("10", c.code);
            item.put("2", c.code.replace("(", "").replace(")", ""));
            item.put("3", c.name);
            item.put("14", c.dec);
            item.put("15", c.unit);
            item.put("16", m.rate);
            item.put("17", c.group.offset);
            item.put("18", contractCrc(c));
            item.put("19", c.mult);
            items.add(item);
        }
        table.put("TableSize", items);
        return table;
    }

    public static int contractCrc(Contract c) {
        return (c.code.hashCode() ^ c.name.hashCode()) & 0x7fff;
    }

    static int crc(Market m) {
        int sum = 0;
        for (Contract c : m.contracts) {
            sum += contractCrc(c);
        }
        return sum % 65536;
    }

    /** Option descriptions (function 5) of the contracts with an "option" part in the markets. */
    public static JSONObject optionInfo(List<Integer> marketIds, long now) {
        JSONArray rows = new JSONArray();
        for (Contract c : EngineSeed.get().contracts) {
            if (c.option == null || (!marketIds.isEmpty() && !marketIds.contains(c.market.id))) {
                continue;
            }
            String target = c.option.getAsString("target");
            Contract under = underlying(target);
            double strike = EngineSeed.num(c.option, "strike").doubleValue();
            int cp = EngineSeed.num(c.option, "cp").intValue();
            double s = under != null ? price(under, now) : strike;
            double delta = 0.5 + Math.max(-0.45, Math.min(0.45, (s - strike) / strike * 5));
            JSONObject o = new JSONObject();
            o.put("10", c.code);
            o.put("11", c.market.id);
            o.put("3001", target);
            o.put("3002", 0);
            o.put("3003", 0);
            o.put("3004", String.valueOf(strike));
            Calendar expire = calendar(now);
            expire.add(Calendar.MONTH, EngineSeed.num(c.option, "expireMonths").intValue());
            o.put("3005", expire.get(Calendar.YEAR) * 10000 + (expire.get(Calendar.MONTH) + 1) * 100 + 25);
            o.put("3006", c.mult);
            o.put("3007", cp);
            o.put("3008", "0.20");
            o.put("3009", String.format("%.4f", cp == 0 ? delta : delta - 1));
            o.put("3010", "0.0500");
            o.put("3011", "0.0100");
            o.put("3012", "-0.0200");
            o.put("3013", "0.0300");
            o.put("6", "0.18");
            rows.add(o);
        }
        return data(rows);
    }

    /** "510050.SH": the contract of that code in the market with that code. */
    public static Contract underlying(String target) {
        if (target == null) {
            return null;
        }
        int dot = target.lastIndexOf('.');
        String code = dot < 0 ? target : target.substring(0, dot);
        String market = dot < 0 ? "" : target.substring(dot + 1);
        for (Contract c : EngineSeed.get().contracts) {
            if (c.code.equalsIgnoreCase(code) && (market.isEmpty() || c.market.code.equalsIgnoreCase(market))) {
                return c;
            }
        }
        return null;
    }

    /** Base data (function 2) of a stock: capital figures derived from its code. */
    public static JSONObject baseInfo(Contract c, long now) {
        long seed = (c.code.hashCode() & 0xffff) + 1;
        JSONObject b = header(c);
        b.put("1002", 0);
        b.put("1003", minuteVolume(c, now) * 240);
        b.put("1010", seed * 1000000L);
        b.put("1011", seed * 800000L);
        b.put("1012", String.format("%.2f", c.close * 0.6));
        b.put("1013", String.format("%.3f", c.close / 15));
        b.put("1014", String.format("%.3f", c.close / 14));
        b.put("1015", seed * 50000L);
        b.put("1016", seed * 3000000L);
        b.put("1017", seed * 1800000L);
        return b;
    }

    /**
     * The contracts of the given markets (and group offsets, -1 for all) ordered by a sort field;
     * another field orders by change rate.
     */
    public static List<Contract> sorted(List<int[]> marketGroups, final String field, final boolean descending, final long now) {
        List<Contract> list = new ArrayList<Contract>();
        for (Contract c : EngineSeed.get().contracts) {
            for (int[] mg : marketGroups) {
                if (c.market.id == mg[0] && (mg[1] < 0 || c.group.offset == mg[1]) && !list.contains(c)) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<Contract>() {
            @Override
            public int compare(Contract a, Contract b) {
                int r = Double.compare(sortValue(a, field, now), sortValue(b, field, now));
                return descending ? -r : r;
            }
        });
        return list;
    }

    /** The app's sort field ids (last, volume, amount, close, open, high, low, open interest) and their quote keys. */
    private static final String[][] SORT_KEYS = {{"5", "29"}, {"6", "35"}, {"7", "36"}, {"1", "23"}, {"2", "26"},
            {"3", "27"}, {"4", "28"}, {"305", "39"}};

    public static double sortValue(Contract c, String field, long now) {
        String key = null;
        for (String[] k : SORT_KEYS) {
            if (k[0].equals(field)) {
                key = k[1];
            }
        }
        Object v = key == null ? null : quote(c, now).get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return (price(c, now) - c.close) / c.close;
    }
}
