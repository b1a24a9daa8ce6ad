/*
 * Sends one GET request for a key derived from the code and reads the whole reply into memory. It
 * parses the reply as JSON and appends one PbNews to the caller's list for each entry of the
 * Indexes array. An exception partway through the loop keeps the entries appended before it.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.informationutils.PbInfoConstant;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking news-list download of the detail pages (call it off the main thread).
 */
public class PbHttpUtil {

    /**
     * Milliseconds, used for both connecting and reading, so each phase can block for up to 10
     * seconds.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Adds the latest news of a contract to newsList: the list is looked up by the first four
     * characters of the code, at the news list address of PbInfoConstant. Nothing is added when
     * the request or the reply fails.
     */
    public static void getNewsList(String code, short market, List<PbNews> newsList) {
        if (code == null || code.isEmpty()) {
            return;
        }
        // Code "ABCDEF" gives key "ABCD"; codes of four characters or fewer are used whole.
        String key = code.length() > 4 ? code.substring(0, 4) : code;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PbInfoConstant.LIST_ROOT_URL + "type=kv&key=" + key + "&doc=json");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request; any status other than 200 returns with nothing
            // added.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            // The whole body is collected before decoding, so a multibyte UTF-8 character split
            // across two reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            Object reply = JSONValue.parse(out.toString("UTF-8"));
            if (!(reply instanceof JSONObject)) {
                return;
            }
            Object indexes = ((JSONObject) reply).get("Indexes");
            if (!(indexes instanceof JSONArray)) {
                return;
            }
            for (Object item : (JSONArray) indexes) {
                JSONObject index = (JSONObject) item;
                PbNews news = new PbNews();
                // String.valueOf turns a missing field into the text "null", not a null reference.
                news.setPubTime(String.valueOf(index.get("Pubtime")));
                news.setTitle(String.valueOf(index.get("Title")));
                news.setNewsId(String.valueOf(index.get("ID")));
                news.setType(PbSTD.StringToInt(String.valueOf(index.get("Type"))));
                newsList.add(news);
            }
        } catch (Exception e) {
            // A failed download leaves the list as it was.
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns and a caught exception.
                connection.disconnect();
            }
        }
    }
}
