/*
 * Searches contract items held in memory by code or name initials on one background worker thread
 * and returns at most 100 matches ranked by weight. enqueue drops pending requests, puts the new
 * one at the queue head and starts the worker when none runs. The worker loads all items on first
 * need, matches by substring for a leading letter or hyphen and by position from the end for a
 * leading digit, and stores resultItems. It then wakes the caller waiting in searchIn on the
 * keyword string or calls the listener. Load waiters block on the load token constant until
 * loadCount changes.
 */
package com.galrero.uimanager.data.tools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingDeque;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 搜索
 * 1.提供无监听器模式和提供监听器模式
 * 2.数据一次性加载整个内存，多次匹配。
 */
public class PbSearchManager {
    /**
     * Single shared instance; every caller goes through the same queue, worker and cached item
     * lists.
     */
    private static final PbSearchManager INSTANCE = new PbSearchManager();
    /**
     * Filled by filterByType for type "8" and rebuilt only while null or empty; later calls return
     * this list object itself.
     */
    private ArrayList<PbStockSearchDataItem> cachedGroup8Items;
    /**
     * Filled by filterByType for type "10" from the global spot list, with the same rebuild rule
     * as the type "8" cache.
     */
    private ArrayList<PbStockSearchDataItem> cachedSpotHyItems;

    private PbSearchManager() {
    }

    public static PbSearchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Receives the result list of a finished search on the worker thread, only when no newer
     * request is waiting and the request was not a load.
     */
    public interface onResultListener {
        void onResult(ArrayList<PbStockSearchDataItem> items);
    }

    //停止标识符
    private static final String CANCEL_TOKEN = "{--!@#--";
    //加载所有标识符
    private static final String LOAD_ALL_TOKEN = "{--!@#!--";

    /**
     * Set by searchWithListener or setListener, cleared by cancel, and read by publishResult on
     * the worker thread.
     */
    private onResultListener listener;

    /**
     * Set to null when the worker takes a request, to the load token after loading, and to the
     * keyword once its results are stored.
     */
    private String lastKeyword;

    /**
     * New requests go to the head and the worker takes from the head; enqueue drains older entries
     * first, so normally at most one request waits.
     */
    private LinkedBlockingDeque<SearchBean> requestQueue = new LinkedBlockingDeque<>();

    /**
     * 按权重排序的结果
     */
    private TreeMap<Double, ArrayList<PbStockSearchDataItem>> sortedResults;
    //传入搜索数据时，这里就不需要存储所有的数据了
    private volatile ArrayList<PbStockSearchDataItem> allItems = null;
    //搜索结果，最多100个元素
    private ArrayList<PbStockSearchDataItem> resultItems;
    //标记运行
    private boolean running = false;
    //加载次数
    private volatile int loadCount = 0;

    /**
     * 初始化工作线程
     */
    private void startWorker() {
        // Called only from enqueue while it holds the lock on this instance, the same lock the
        // worker's cancel check uses, so the two agree on whether a worker is alive.
        running = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    SearchBean bean = null;
                    try {
                        // Blocks until a request arrives and takes the head, where enqueue and
                        // cancel both insert.
                        bean = requestQueue.takeFirst();
                        lastKeyword = null;
                        // The cancel token stops the thread only if nothing was queued after it;
                        // otherwise the loop moves on to the newer request. Checking and clearing
                        // running under the lock on this instance pairs with enqueue, so a request
                        // added at that moment is either seen here or starts a new worker.
                        if (CANCEL_TOKEN.equals(bean.keyword)) {
                            synchronized (PbSearchManager.this) {
                                if (requestQueue.isEmpty()) {
                                    running = false;
                                    break;
                                }
                            }
                            continue;
                        }
                        // All items are loaded on an explicit load request, or while the cache is
                        // still empty, because a pending load request may have been replaced.
                        if (LOAD_ALL_TOKEN.equals(bean.keyword) || allItems == null)//未加载
                            ensureLoaded();
                        resetResults();
                        // Keywords are never empty here because enqueue skips empty ones. A
                        // leading character that is not a letter, hyphen or digit, such as the
                        // load token's brace, runs no matching and publishes an empty result.
                        char head = bean.keyword.charAt(0);//首个字符
                        if (isAsciiWordChar(head)) {
                            matchContains(bean);
                        } else if (isDigit(head)) {
                            matchSuffix(bean);
                        }
                        // Runs even when matching stopped early for a newer request, so a waiting
                        // caller gets the partial list; the listener is skipped then because the
                        // queue is not empty.
                        publishResult(bean.keyword);
                        // Sets done and wakes the caller in searchIn after resultItems is stored,
                        // so the woken caller reads this request's list.
                        finish(bean);
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is printed and the loop goes on as long as
                        // running stays true.
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.setName("搜索线程");
        worker.start();
    }

    /**
     * 保证数据加载
     */
    private void ensureLoaded() throws InterruptedException {
        // Callers of loadAllItems and queryByType wait on this same constant. loadCount is raised
        // before notifyAll so a caller that arrives late skips its wait.
        synchronized (LOAD_ALL_TOKEN) {
            // loadItems builds the list only while allItems is null; a later load request just
            // returns the existing list.
            loadItems();
            lastKeyword = LOAD_ALL_TOKEN;
            loadCount++;
            LOAD_ALL_TOKEN.notifyAll();
        }
    }

    /**
     * 发布结果
     * 只有一个线程在做搜索
     */
    private void publishResult(String keyword) {

        // Locks the same string object the caller in searchIn waits on, because the request's
        // keyword is that caller's text reference.
        synchronized (keyword) {
            // Copies up to 100 items into a new list, so a list handed out earlier is not changed
            // by this search.
            resultItems = collectTopResults();
            lastKeyword = keyword;
            keyword.notify();
        }
        //加载所有的时候结果不返回
        boolean isQueueEmpty = requestQueue.isEmpty();
        //加载所有不用回调
        if (listener != null && isQueueEmpty && !LOAD_ALL_TOKEN.equals(keyword)) {
            // The listener runs on the worker thread.
            listener.onResult(resultItems);
        }
    }

    /**
     * Marks a request finished under its keyword's lock and wakes every thread waiting on that
     * string; used after a search completes and by enqueue for requests dropped before running.
     */
    private void finish(SearchBean bean) {
        synchronized (bean.keyword) {
            bean.done = true;
            bean.keyword.notifyAll();
        }
    }

    /**
     * Walks the weight map in ascending order, copying items of one weight in the order they were
     * added, and stops at 100. With 60 items at weight -1 and 70 at weight 2, all 60 come first,
     * then the first 40 of weight 2.
     */
    @NonNull
    private ArrayList<PbStockSearchDataItem> collectTopResults() {
        ArrayList<PbStockSearchDataItem> list = new ArrayList<>();
        if (sortedResults.size() == 0)
            return list;
        int count = 0;
        Iterator<Map.Entry<Double, ArrayList<PbStockSearchDataItem>>> entries = sortedResults.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Double, ArrayList<PbStockSearchDataItem>> entry = entries.next();
            ArrayList<PbStockSearchDataItem> entryValue = entry.getValue();
            for (int i = 0; i < entryValue.size(); i++) {
                list.add(entryValue.get(i));
                count++;
                if (count >= 100) {
                    return list;
                }
            }
        }
        return list;
    }


    /**
     * 包含匹配
     */
    private void matchContains(SearchBean bean) {
        // Uses the request's own list when given, otherwise the loaded items; with neither the map
        // stays empty and an empty result is published.
        ArrayList<PbStockSearchDataItem> items = bean.items;
        String keyword = bean.keyword;
        items = items == null ? allItems : items;
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            // Stops as soon as a newer request waits, leaving only the matches found so far in the
            // map.
            if (requestQueue.size() > 0)//有新请求时中止
                return;
            PbStockSearchDataItem item = items.get(i);
            // Double.MAX_VALUE marks no match; lower weights sort first, so the negative exact and
            // prefix weights come before any substring position.
            double weight = Double.MAX_VALUE;
            String uCase = keyword.toUpperCase();
            String uCode = item.compareCode.toUpperCase();
            String uPinyin = item.jianpin.toUpperCase();
            // The first check that hits sets the weight: exact code -1, exact initials -0.9, code
            // prefix followed by a digit -0.8, initials prefix followed by a digit -0.7. For
            // keyword "AB", compareCode "ab12" gets -0.8 while "XAB" falls through to the position
            // rule.
            if (matchesCode(keyword, item)) {
                weight = -1;//代码完整匹配
            } else if (matchesJianpin(keyword, item)) {
                weight = -0.9;//拼音完整匹配
            } else if (containsCode(keyword, item)) {
                weight = -0.8;//代码前缀匹配
            } else if (containsJianpin(keyword, item)) {
                weight = -0.7;//拼音前缀匹配
            } else {
                // Otherwise the weight is the match position, so earlier matches rank first. For
                // keyword "AB" and compareCode "XAB", codeIdx is 1 and the weight is 1; if the
                // initials hold "AB" at index 3, that position differs from codeIdx and replaces
                // it as 3.1.
                int codeIdx = uCode.indexOf(uCase);
                int pinyinIdx = uPinyin.indexOf(uCase);
                if (codeIdx != -1) {
                    weight = codeIdx;
                }

                if (pinyinIdx != -1 && codeIdx != pinyinIdx) {
                    weight = pinyinIdx + 0.1d;
                }

            }

            //排序值（大在后，小在前）
            if (weight != Double.MAX_VALUE)
                addScored(item, weight);
        }

    }

    /**
     * 后缀匹配
     */
    private void matchSuffix(SearchBean bean) {
        // Runs for keywords starting with a digit, against the request's list or the loaded items.
        ArrayList<PbStockSearchDataItem> items = bean.items;
        String keyword = bean.keyword;
        items = items == null ? allItems : items;
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            // Same early stop as matchContains when a newer request waits.
            if (requestQueue.size() > 0)
                return;
            PbStockSearchDataItem item = items.get(i);
            double weight = Double.MAX_VALUE;
            if (matchesCode(keyword, item)) {
                weight = -1;//代码完整匹配
            } else if (matchesJianpin(keyword, item)) {
                weight = -0.9;//拼音完整匹配
            } else {
                // Uses the last occurrence, case-sensitive, and ranks by how near it ends to the
                // end of the code: at the end 0, at the start 0.2, elsewhere the count of
                // characters after the match. For keyword "34" in "123456", lastIndexOf gives 2
                // and the weight is 6 - 2 - 2 = 2; keyword "56" ends the code and gets 0.
                int codeIdx = item.compareCode.lastIndexOf(keyword);
                int pinyinIdx = item.jianpin.lastIndexOf(keyword);
                if (codeIdx != -1) {
                    if (codeIdx == item.compareCode.length() - keyword.length()) {
                        weight = 0;
                    } else if (codeIdx == 0) {
                        weight = 0.2;
                    } else {
                        weight = item.compareCode.length() - codeIdx - keyword.length();
                    }
                }

                // Initials are ranked the same way with 0.1 added (end 0.1, start 0.3, elsewhere
                // distance plus 0.1), and this weight replaces the code weight whenever the
                // initials match at a different position.
                if (pinyinIdx != -1 && pinyinIdx != codeIdx) {
                    if (pinyinIdx == item.jianpin.length() - keyword.length()) {
                        weight = 0.1;
                    } else if (pinyinIdx == 0) {
                        weight = 0.3;
                    } else {
                        weight = item.jianpin.length() - keyword.length() - pinyinIdx + 0.1;
                    }
                }
            }

            if (weight != Double.MAX_VALUE)
                addScored(item, weight);

        }
    }


    /**
     * 增加权重记录
     */
    private void addScored(PbStockSearchDataItem item, double weight) {

        // Items with equal weight share one list, kept in scan order.
        ArrayList<PbStockSearchDataItem> list = sortedResults.get(weight);
        if (list == null) {
            list = new ArrayList<>();
            sortedResults.put(weight, list);
        }

        //直接加入新结果
        list.add(item);

    }

    /**
     * Builds the weight map once, ordering keys ascending by the sign of their difference, and
     * only clears it on later requests.
     */
    private void resetResults() {
        if (sortedResults == null) {
            sortedResults = new TreeMap<>(new Comparator<Double>() {
                @Override
                public int compare(Double o1, Double o2) {
                    if ((o1 - o2) > 0) {
                        return 1;
                    } else if ((o1 - o2) < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } else
            sortedResults.clear();
        // The last result list may still be held by a caller or listener, so it is replaced, not
        // cleared.
        if (resultItems != null) {
            resultItems = new ArrayList<>();
        }
    }


    //完全匹配
    private boolean matchesCode(String keyword, PbStockSearchDataItem item) {

        // Exact match ignoring case against compareCode, which toSearchItem sets to the exchange
        // code or the plain code.
        return keyword.equalsIgnoreCase(item.compareCode);
    }

    private boolean matchesJianpin(String keyword, PbStockSearchDataItem item) {
        return keyword.equalsIgnoreCase(item.jianpin);
    }

    /**
     * True only when the initials start with the keyword, ignoring case, and the next character is
     * a digit: for "AB", initials "AB9X" match but "ABC9" do not. A keyword equal to the whole
     * initials is caught earlier by matchesJianpin.
     */
    private boolean containsJianpin(String keyword, PbStockSearchDataItem item) {
        if (isAsciiWordChar(keyword.charAt(0))) {
            String jianpin = item.jianpin;
            String upperInp = keyword.toUpperCase();
            String upperJianpin = jianpin.toUpperCase();

            if (upperJianpin.contains(upperInp)) {
                int idx = upperJianpin.indexOf(upperInp);
                int next = idx + upperInp.length();
                if (upperJianpin.startsWith(upperInp)) {
                    if (isDigit(upperJianpin.charAt(next))) {
                        return true;
                    }

                }

            }
        }
        return false;

    }

    /**
     * Same rule applied to compareCode: "AB" matches "ab12" but not "abc1".
     */
    private boolean containsCode(String keyword, PbStockSearchDataItem item) {

        if (isAsciiWordChar(keyword.charAt(0))) {
            String code = item.compareCode;
            String upperInp = keyword.toUpperCase();
            String upperCode = code.toUpperCase();
            if (upperCode.contains(upperInp)) {
                int idx = upperCode.indexOf(upperInp);
                int next = idx + upperInp.length();
                if (upperCode.startsWith(upperInp)) {
                    if (isDigit(upperCode.charAt(next))) {
                        return true;
                    }

                }
            }
        }
        return false;

    }


    private boolean isDigit(char c) {
        // ASCII '0' to '9' only; other Unicode digits do not count.
        return (c >= 48) && (c <= 57);
    }

    //带-号的也允许
    private boolean isAsciiWordChar(char c) {
        // ASCII codes 97 to 122 and 65 to 90 are the letters a to z and A to Z.
        return ((c >= 97) && (c <= 122)) || ((c >= 65) && (c <= 90)) || (c == 45);
    }

    /**
     * Queues a search of the loaded items and returns at once; results reach only a listener set
     * earlier.
     */
    public void searchAsync(String text) throws InterruptedException {
        enqueue(new SearchBean(text, null));
    }

    /**
     * Replaces the listener even when text is empty; a null source searches the loaded items.
     */
    public void searchWithListener(String text, ArrayList<PbStockSearchDataItem> source, onResultListener listener) throws InterruptedException {
        this.listener = listener;
        if (!TextUtils.isEmpty(text))
            enqueue(new SearchBean(text, source));
    }

    /**
     * Blocks until the worker finishes, searching all loaded items.
     */
    public ArrayList<PbStockSearchDataItem> search(String text) throws InterruptedException {
        return searchIn(text, null);
    }

    public ArrayList<PbStockSearchDataItem> searchIn(String text, ArrayList<PbStockSearchDataItem> items) throws InterruptedException {
        // Only text starting with a digit, ASCII letter or hyphen is queued; anything else returns
        // a new empty list without waiting.
        if ((!TextUtils.isEmpty(text)) && (isDigit(text.charAt(0)) | isAsciiWordChar(text.charAt(0)))) {
            SearchBean bean = new SearchBean(text, items);
            enqueue(bean);
            //加载所有时不等待
            if (!LOAD_ALL_TOKEN.equals(text)) {
                synchronized (text) {
                    // If the worker already finished this request, done is set and the wait is
                    // skipped. Without this check the notify could fire before wait and the
                    // caller would block forever.
                    while (!bean.done) {//尚未执行完
                        // Returns after publishResult stores resultItems, or after a newer request
                        // drops this one. In the second case resultItems may belong to another
                        // keyword.
                        text.wait();
                    }
                }
            }
            // A later search starts a new list, so the one returned keeps its rows.
            return resultItems;
        }
        return new ArrayList<PbStockSearchDataItem>();
    }

    /**
     * 等待加载所有数据
     */
    public ArrayList<PbStockSearchDataItem> loadAllItems() throws InterruptedException {
        // Waits for a load only while nothing is cached, reading loadCount before queuing so the
        // loop ends on the next completed load. Returns null when that load found no items.
        if (allItems == null) {
            int seen = loadCount;
            enqueue(new SearchBean(LOAD_ALL_TOKEN, null));
            synchronized (LOAD_ALL_TOKEN) {
                while (loadCount == seen) {//尚未执行完
                    LOAD_ALL_TOKEN.wait();
                }
            }
        }
        return allItems;
    }

    /**
     * Empties pending requests and puts the cancel token at the head, so the worker stops once it
     * reaches the token with nothing queued behind it.
     */
    public void cancel() {
        requestQueue.clear();
        requestQueue.addFirst(new SearchBean(CANCEL_TOKEN, null));
        listener = null;
    }

    /**
     * Market ids in priority order, read by loadLevelMarketIds and kept after the first non-empty
     * read.
     */
    private ArrayList<Short> levelMarketIds;

    private void enqueue(SearchBean bean) throws InterruptedException {
        // Drained requests other than load requests are finished so callers waiting in searchIn
        // wake up; they return whatever resultItems holds at that moment.
        if (requestQueue.size() > 0) {
            ArrayList<SearchBean> dropped = new ArrayList<>();
            requestQueue.drainTo(dropped);
            for (SearchBean b : dropped) {
                if (!LOAD_ALL_TOKEN.equals(b.keyword))
                    finish(b);
            }
        }
        // An empty keyword only drains the queue and is not added.
        if (!TextUtils.isEmpty(bean.keyword)) {
            synchronized (this) {
                // Adding and the running check share the lock the worker uses for its cancel
                // check, so a stopped worker is restarted for this request.
                requestQueue.putFirst(bean);

                if (!running) //未运行
                    startWorker();
            }
        }
    }

    /**
     * One queued request: its keyword, an optional list searched instead of the loaded items, and
     * done, set by finish under the keyword's lock.
     */
    private class SearchBean {
        public SearchBean(String keyword, ArrayList<PbStockSearchDataItem> items) {
            this.keyword = keyword;
            this.items = items;

        }

        public String keyword;
        public ArrayList<PbStockSearchDataItem> items;
        public boolean done;
    }

    /**
     * Queues a load without waiting, so a later search can find items ready.
     */
    public void preload() throws InterruptedException {
        if (allItems == null)
            enqueue(new SearchBean(LOAD_ALL_TOKEN, null));
    }

    /**
     * Returns a subset of the loaded items, waiting for a load first when nothing is cached; an
     * unknown type or a load that found nothing gives an empty list.
     */
    public ArrayList<PbStockSearchDataItem> queryByType(String type) throws InterruptedException {
        ArrayList<PbStockSearchDataItem> list = new ArrayList<>();
        if (allItems == null) {
            int seen = loadCount;
            enqueue(new SearchBean(LOAD_ALL_TOKEN, null));
            synchronized (LOAD_ALL_TOKEN) {
                while (loadCount == seen) {//尚未执行完
                    LOAD_ALL_TOKEN.wait();
                }
                // Filtering inside the lock uses the list the worker has just stored.
                if (allItems != null && !allItems.isEmpty()) {
                    list = filterByType(type, list);
                }
            }
        } else {
            list = filterByType(type, list);
        }
        return list;
    }

    /**
     * Fills list with items of one type: "8" and "10" are cached after the first non-empty build,
     * "6" and "0" are filtered on every call, and any other type returns list unchanged.
     */
    @NonNull
    private ArrayList<PbStockSearchDataItem> filterByType(String type, ArrayList<PbStockSearchDataItem> list) {
        if (type.equalsIgnoreCase("8")) {
            if (cachedGroup8Items == null || cachedGroup8Items.isEmpty()) {
                cachedGroup8Items = new ArrayList<>();
                for (PbStockSearchDataItem item : allItems) {
                    if (PbDataTools.isTradeType8Market(item.market, item.groupFlag)) {
                        list.add(item);
                    }
                }
                cachedGroup8Items.addAll(list);
            } else {
                // Returns the cache object itself, not a copy.
                list = cachedGroup8Items;
            }
        } else if (type.equalsIgnoreCase("6")) {
            for (PbStockSearchDataItem item : allItems) {
                if (PbDataTools.isOptionTypeA(item.market)) {
                    list.add(item);
                }
            }
        } else if (type.equalsIgnoreCase("0")) {
            for (PbStockSearchDataItem item : allItems) {
                if (PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag)) {
                    list.add(item);
                }
            }
        } else if (type.equalsIgnoreCase("10")) {//现货HY
            if (cachedSpotHyItems == null || cachedSpotHyItems.isEmpty()) {
                cachedSpotHyItems = new ArrayList<>();
                // Keeps the global spot list's order, adding per entry only the first item with
                // the same market and a code equal ignoring case.
                ArrayList<PbCodeInfo> spotHY = PbGlobalData.getInstance().getSpotHY();
                if (spotHY != null && !spotHY.isEmpty()) {
                    int size = spotHY.size();
                    for (int i = 0; i < size; i++) {
                        PbCodeInfo codeInfo = spotHY.get(i);
                        for (PbStockSearchDataItem item : allItems) {
                            if (codeInfo.MarketID == item.market && codeInfo.ContractID.equalsIgnoreCase(item.code)) {
                                list.add(item);
                                break;
                            }
                        }
                    }
                }
                cachedSpotHyItems.addAll(list);
            } else {
                list = cachedSpotHyItems;
            }

        }
        return list;
    }


    /**
     * 加载所有代码
     */
    public ArrayList<PbStockSearchDataItem> loadItems() {
        // Builds the list only once; later calls return the same list.
        if (allItems == null) {
            ArrayList<PbStockSearchDataItem> result = new ArrayList<>();
            ArrayList<Short> markets = null;
            try {
                // A missing or unreadable priority file leaves markets null, and every market is
                // then loaded by the second loop in market list order.
                markets = loadLevelMarketIds();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<PbMarketBasicInfo> marketList = PbHQDataManager.getInstance().getMarketInfo().getMarketList();
            if (marketList == null) {
                return null;
            }
            // Copy of all markets; each priority market is removed from it, leaving the ones to
            // load afterwards.
            final ArrayList<PbMarketBasicInfo> left = new ArrayList<>(marketList.size());
            left.addAll(marketList);
            Comparator<PbStockSearchDataItem> comparator = new Comparator<PbStockSearchDataItem>() {
                @Override
                public int compare(PbStockSearchDataItem o1, PbStockSearchDataItem o2) {
                    return o1.code.compareTo(o2.code);
                }
            };
            // Orders type 8 items by code and keeps one per code within a group, since the set
            // treats equal codes as the same element.
            TreeSet<PbStockSearchDataItem> spots = new TreeSet<>(comparator);
            ArrayList<PbStockSearchDataItem> items = new ArrayList<>();
            boolean hasG6 = PbGlobalData.getInstance().isHQSupport("6");
            boolean hasG0 = PbGlobalData.getInstance().isHQSupport("0");
            // When HQ support has "6" but not "0", markets 1000 and 1001 are skipped in both
            // loops.
            boolean shouldFilter = hasG6 && (!hasG0);

            int size = markets != null ? markets.size() : 0;
            // Priority markets are read group by group; each group's type 8 items go into result
            // at once, sorted by code, while other items wait in items until the end.
            for (int i = 0; i < size; i++) {
                Short marketId = markets.get(i);
                if (!shouldFilter || (marketId != 1000 && marketId != 1001)) {
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
                    if (table != null) {
                        ArrayList<String> groupList = table.getGroupList();
                        if (groupList == null || groupList.isEmpty()) {
                            continue;
                        }
                        for (int j = 0; j < groupList.size(); j++) {
                            ArrayList<PbNameTableItem> data = table.getDataByGroup(marketId, groupList.get(j));
                            if (data != null) {
                                for (int k = 0; k < data.size(); k++) {
                                    PbStockSearchDataItem item = toSearchItem(data.get(k));
                                    if (PbDataTools.isTradeType8Market(item.market, item.groupFlag)) {
                                        spots.add(item);
                                    } else {
                                        items.add(item);
                                    }
                                }
                                if (!spots.isEmpty()) {
                                    result.addAll(spots);
                                    spots.clear();
                                }
                            }
                        }
                    }
                    // Removes the first market with this id from left, even when the market had no
                    // name table.
                    Iterator<PbMarketBasicInfo> it = left.listIterator();
                    while (it.hasNext()) {
                        PbMarketBasicInfo marketInfo = it.next();
                        if (marketId == marketInfo.MarketId) {
                            it.remove();
                            break;
                        }
                    }
                }
            }

            // Markets outside the priority list load all their data at once, after the priority
            // markets.
            for (int i = 0; i < left.size(); i++) {
                short id = left.get(i).MarketId;
                if (!shouldFilter || (id != 1000 && id != 1001)) {
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(id);
                    ArrayList<PbNameTableItem> data = table != null ? table.getData(id) : null;
                    if (data != null) {
                        for (int j = 0; j < data.size(); j++) {
                            PbStockSearchDataItem item = toSearchItem(data.get(j));
                            // Sets the same compareCode that toSearchItem already chose.
                            if (item.extcode != null && !item.extcode.isEmpty() && (!PbDataTools.isOptionTypeA(item.market))) {
                                item.compareCode = item.extcode;
                            } else {
                                item.compareCode = item.code;
                            }
                            items.add(item);
                        }
                    }
                }
            }
            // Final order: type 8 items of priority markets, by priority then group, followed by
            // all other items in load order; searches keep this order within equal weights.
            result.addAll(items);
            // An empty result is not kept: the market list may not have arrived yet, and the next
            // request loads again.
            if (!result.isEmpty())
                allItems = result;
        }
        return allItems;
    }

    /**
     * Converts one name table row into a search item, building initials from the contract name.
     */
    private PbStockSearchDataItem toSearchItem(PbNameTableItem o) {
        PbStockSearchDataItem dataItem = new PbStockSearchDataItem();
        String jianpin = "";
        String name = o.ContractName;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // ASCII digits, letters in their own case and '-' are copied, '+' and space are
            // dropped, and any other character becomes its initial from PbPinYin. For name "A+B 1"
            // the initials are "AB1".
            if ((c >= '0') && (c <= '9')) {
                jianpin = jianpin + c;
            } else if ((c >= 'a') && (c <= 'z')) {
                jianpin = jianpin + c;
            } else if ((c >= 'A') && (c <= 'Z')) {
                jianpin = jianpin + c;
            } else if ((c == '+') || (c == ' ')) {
            } else if (c == '-') {
                jianpin = jianpin + c;
            } else {
                // The value is moved from the 'a' range to the 'A' range, so a returned 'z'
                // becomes 'Z'.
                int initnum = PbPinYin.getPinyinInitial(c);
                initnum -= 'a';
                initnum += 'A';
                jianpin = jianpin + (char) initnum;
            }
        }
        dataItem.name = o.ContractName;
        dataItem.code = o.ContractID;
        dataItem.groupOffset = o.GroupOffset;
        dataItem.market = o.MarketID;
        dataItem.jianpin = jianpin;
        dataItem.extcode = o.ExchContractID;
        dataItem.groupFlag = o.GroupFlag;
        dataItem.groupCode = o.GroupCode;
        // compareCode, the code searches match against, is the exchange contract id when present,
        // except in option type A markets, which use the plain code.
        if (dataItem.extcode != null && !dataItem.extcode.isEmpty() && (!PbDataTools.isOptionTypeA(dataItem.market))) {
            dataItem.compareCode = dataItem.extcode;
        } else {
            dataItem.compareCode = dataItem.code;
        }
        return dataItem;
    }

    /**
     * 加载搜索优先级
     */
    public ArrayList<Short> loadLevelMarketIds() throws Exception {
        // Reads the file only while nothing is cached; a missing or empty file returns null
        // without caching, so the next call reads again.
        if (levelMarketIds == null) {
            //读取配置文件
            String jgid = PbGlobalData.getInstance().getJGID();
            // A JGID of 1000 reads from the public folder instead of its own.
            if (PbSTD.StringToInt(jgid) == 1000) {
                jgid = "public";
            }
            String fname = "pbres/" + jgid + "/conf/PbSearchMarketLevel.json";
            PbFileService tmpFS = new PbFileService(PbGlobalData.getInstance().getContext());
            String configStr = tmpFS.readFileWithPath(fname);

            if (configStr == null || configStr.isEmpty())
                return null;

            // Expects a JSON array of objects, each with a MarketId array of numeric strings; ids
            // are appended in file order, which sets market priority in loadItems.
            JSONArray confArr = (JSONArray) JSONValue.parse(configStr);
            levelMarketIds = new ArrayList<Short>();
            for (int index = 0; index < confArr.size(); index++) {
                JSONObject obj = (JSONObject) confArr.get(index);
                JSONArray marketArray = (JSONArray) obj.get("MarketId");

                for (int j = 0; j < marketArray.size(); j++) {
                    String markStr = (String) marketArray.get(j);
                    short marketId = (short) PbSTD.StringToInt(markStr);
                    levelMarketIds.add(Short.valueOf(marketId));
                }
            }
        }
        return levelMarketIds;
    }


    /**
     * 如果延迟回来的回调
     */
    public void setListener(@NonNull onResultListener listener) {
        // Replaces the listener publishResult calls; a result reaches it only if published after
        // this call while no newer request waits.
        this.listener = listener;
    }
}
