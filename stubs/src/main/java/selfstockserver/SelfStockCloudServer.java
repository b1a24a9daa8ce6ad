/* Stand-in for the self-stock cloud server that selfstockserver.cfg names (cloudServiceUrl; the real one can't be
   had): an HTTP server on 127.0.0.1 that keeps each user's watchlist plates and answers the JSON posts of
   pbselfstock's PbSelfStockService: addstock, deletestock, changepos_replace, getstock (type 1: every plate's
   timestamp; type 2: one plate's stocks) and the replay of operations queued while offline (a post without method).
   Requests without token or userid are refused. */
package selfstockserver;

import com.galrero.enginestub.LoopbackHttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelfStockCloudServer {
    private static class Plate {
        final List<String[]> stocks = new ArrayList<>(); // {market, code}, first shown first
        String timestamp;
    }

    private final Map<String, Map<String, Plate>> users = new LinkedHashMap<>();
    private long clock = 20260101000000L;
    private HttpServer server;

    /** Serves on 127.0.0.1:port (0: a free one) under path; the URL the app posts to. */
    public String start(int port, String path) throws IOException {
        server = LoopbackHttp.serve(port, path, this::handle);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The stocks of a user's plate as "market,code", first shown first. */
    public synchronized List<String> stocks(String userId, String plateId) {
        List<String> out = new ArrayList<>();
        Plate plate = users.getOrDefault(userId, new LinkedHashMap<>()).get(plateId);
        for (String[] s : plate == null ? new ArrayList<String[]>() : plate.stocks) {
            out.add(s[0] + "," + s[1]);
        }
        return out;
    }

    private Plate plate(String userId, String plateId) {
        Map<String, Plate> plates = users.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        return plates.computeIfAbsent(plateId, k -> new Plate());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = answer((JSONObject) JSONValue.parse(LoopbackHttp.body(exchange)));
        LoopbackHttp.reply(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString());
    }

    private JSONObject answer(JSONObject request) {
        JSONObject reply = new JSONObject();
        String userId = request == null ? null : request.getAsString("userid");
        String token = request == null ? null : request.getAsString("token");
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            reply.put("result", "-1");
            return reply;
        }
        String method = request.getAsString("method");
        reply.put("result", "0");
        if ("getstock".equals(method)) {
            if ("2".equals(request.getAsString("type"))) {
                Plate plate = plate(userId, request.getAsString("plateid"));
                JSONArray data = new JSONArray();
                for (String[] s : plate.stocks) {
                    JSONObject stock = new JSONObject();
                    stock.put("market", s[0]);
                    stock.put("code", s[1]);
                    data.add(stock);
                }
                reply.put("plateid", request.getAsString("plateid"));
                reply.put("timestamp", plate.timestamp);
                reply.put("total", String.valueOf(data.size()));
                reply.put("data", data);
            } else {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Plate> e : users.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
                    JSONObject p = new JSONObject();
                    p.put("plateid", e.getKey());
                    p.put("timestamp", e.getValue().timestamp);
                    data.add(p);
                }
                reply.put("data", data);
            }
        } else if (method == null) {
            // operations queued while offline: {"data":[{"plateid", "data":[operation...]}]}
            for (Object o : (JSONArray) request.get("data")) {
                JSONObject batch = (JSONObject) o;
                for (Object op : (JSONArray) batch.get("data")) {
                    apply(plate(userId, batch.getAsString("plateid")), (JSONObject) op);
                }
            }
        } else {
            Plate plate = plate(userId, request.getAsString("plateid"));
            apply(plate, request);
            reply.put("timestamp", plate.timestamp);
        }
        return reply;
    }

    private void apply(Plate plate, JSONObject op) {
        String method = op.getAsString("method");
        if ("addstock".equals(method)) {
            // each stock goes to the front in turn (the app sends its whole list last-first)
            for (Object o : (JSONArray) op.get("data")) {
                JSONObject s = (JSONObject) o;
                remove(plate, s.getAsString("marketid"), s.getAsString("code"));
                plate.stocks.add(0, new String[]{s.getAsString("marketid"), s.getAsString("code")});
            }
        } else if ("deletestock".equals(method)) {
            remove(plate, op.getAsString("marketid"), op.getAsString("code"));
        } else if ("changepos_replace".equals(method)) {
            // the edited list replaces the one the edit started from, in its order
            JSONArray deleted = (JSONArray) op.get("delete");
            for (Object o : deleted == null ? new JSONArray() : deleted) {
                JSONObject s = (JSONObject) o;
                remove(plate, s.getAsString("marketid"), s.getAsString("code"));
            }
            List<String[]> edited = new ArrayList<>();
            for (Object o : (JSONArray) op.get("data")) {
                JSONObject s = (JSONObject) o;
                remove(plate, s.getAsString("marketid"), s.getAsString("code"));
                edited.add(new String[]{s.getAsString("marketid"), s.getAsString("code")});
            }
            plate.stocks.addAll(0, edited);
        }
        plate.timestamp = String.valueOf(++clock);
    }

    private static void remove(Plate plate, String market, String code) {
        plate.stocks.removeIf(s -> s[0].equals(market) && s[1].equalsIgnoreCase(code));
    }
}
