/* Stand-in for the news server that infoserver.cfg names (infoListUrl, infoDetailUrl; the real one can't be had):
   an HTTP server on 127.0.0.1 with the news items of newsserver-news.txt (on the class path). /news/list answers
   the news service's column lists (gcount=N&group1..groupN, count: the newest items of those columns) and the detail
   pages' contract lists (type=kv&key=K) as {"Indexes":[{ID, Title, Pubtime, Type}]}, newest first; /news/detail?id=
   answers one item with its Content, and refuses an id it doesn't have (404 with a Message). */
package newsserver;

import com.galrero.enginestub.LoopbackHttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsServer {
    /** id, list ("group:N" or "key:K"), type, pubtime, title, content */
    private final List<String[]> items = new ArrayList<>();
    private HttpServer server;

    public NewsServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                NewsServer.class.getResourceAsStream("/newsserver-news.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    items.add(line.split("\\|", 6));
                }
            }
        }
        // newest first
        items.sort((a, b) -> b[3].compareTo(a[3]));
    }

    /** Serves /news/list and /news/detail on 127.0.0.1:port (0: a free one); the port it listens on. */
    public int start(int port) throws IOException {
        server = LoopbackHttp.serve(port, "/news/list", exchange -> LoopbackHttp.reply(exchange, 200,
                "application/json;charset=UTF-8", list(LoopbackHttp.form(exchange.getRequestURI().getRawQuery()))
                        .toJSONString()));
        server.createContext("/news/detail", this::detail);
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject list(Map<String, String> q) {
        Set<String> lists = new HashSet<>();
        if ("kv".equals(q.get("type")) && q.get("key") != null) {
            lists.add("key:" + q.get("key"));
        }
        int groups = q.containsKey("gcount") ? Integer.parseInt(q.get("gcount")) : 0;
        for (int i = 1; i <= groups; i++) {
            lists.add("group:" + q.get("group" + i));
        }
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : Integer.MAX_VALUE;
        JSONArray indexes = new JSONArray();
        for (String[] item : items) {
            if (indexes.size() < count && lists.contains(item[1])) {
                indexes.add(index(item));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("Indexes", indexes);
        return reply;
    }

    private static JSONObject index(String[] item) {
        JSONObject index = new JSONObject();
        index.put("ID", item[0]);
        index.put("Title", item[4]);
        index.put("Pubtime", item[3]);
        index.put("Type", item[2]);
        return index;
    }

    private void detail(HttpExchange exchange) throws IOException {
        String id = LoopbackHttp.form(exchange.getRequestURI().getRawQuery()).get("id");
        for (String[] item : items) {
            if (item[0].equals(id)) {
                JSONObject news = index(item);
                news.put("Content", item[5]);
                LoopbackHttp.reply(exchange, 200, "application/json;charset=UTF-8", news.toJSONString());
                return;
            }
        }
        JSONObject refused = new JSONObject();
        refused.put("Message", "资讯不存在: " + id);
        LoopbackHttp.reply(exchange, 404, "application/json;charset=UTF-8", refused.toJSONString());
    }

}
