/*
 * Builds the lists of market titles a user can choose from, and the subset they have chosen, and
 * keeps that choice in a JSON file. init(Context) must run first. It reads the default-title XML
 * into defaultMarkets (every market) and defaultTitles (only those marked checked). It then builds
 * one static list per market group from PbGlobalData, keeps only markets whose id appears in
 * defaultMarkets, and joins the groups into allModels. refresh() loads the saved selection (or
 * defaultTitles), drops unsupported groups, and fills each display list with that group's models
 * minus the selected ones. setSelectedModels saves a new selection and then empties the selection
 * and display lists, so refresh() is needed again before they are read.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockMenuSettingData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * A single shared instance comes from getInstance(). The per-group lists are static and can be
 * read through static getters without an instance, but they are only filled once the instance's
 * init(Context) has run.
 */
public class PbMineHQDataManager {

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static PbMineHQDataManager instance = null;

    /**
     * Used to locate both the XML file and the JSON file; while it is null, parsing returns null
     * and saving writes nothing.
     */
    private Context context;

    /**
     * Entries from the XML whose checked attribute is 1, in document order; they become the
     * selection whenever no valid saved file can be read.
     */
    private static ArrayList<PbMineHQModel> defaultTitles;

    /**
     * Every pbmarket entry from the XML. It acts as the filter for every build method and for
     * readSelectedFromFile: a market id that is absent here is dropped, and the kept model takes
     * its shortName from here.
     */
    private static ArrayList<PbMineHQModel> defaultMarkets;

    /**
     * Filled by the matching build method; a group whose support code is off is never built and
     * stays empty.
     */
    private static ArrayList<PbMineHQModel> qhModels;
    private static ArrayList<PbMineHQModel> optionModels;
    private static ArrayList<PbMineHQModel> wpModels;
    private static ArrayList<PbMineHQModel> stockOptionModels;
    private static ArrayList<PbMineHQModel> stockMenuModels;
    private static ArrayList<PbMineHQModel> gjModels;
    private static ArrayList<PbMineHQModel> xhModels;
    /**
     * All groups joined in the fixed order qh, option, wp, stock option, stock menu, gj, xh.
     */
    private ArrayList<PbMineHQModel> allModels;

    /**
     * Starts as "1.0" and is replaced by the version attribute of the pbmarkets tag; a saved file
     * is accepted only if its version equals this value, ignoring case.
     */
    private String version = "1.0";

    /**
     * The user's chosen titles, in order. It is always refilled in place with clear and addAll, so
     * a list returned by getSelectedModels stays the same object that later calls change.
     */
    private ArrayList<PbMineHQModel> selectedModels;

    /**
     * Each holds one group's models minus the selected ones; buildDisplayLists rebuilds them.
     */
    private ArrayList<PbMineHQModel> displayQhModels;
    private ArrayList<PbMineHQModel> displayOptionModels;
    private ArrayList<PbMineHQModel> displayWpModels;
    private ArrayList<PbMineHQModel> displayStockOptionModels;
    private ArrayList<PbMineHQModel> displayStockMenuModels;
    private ArrayList<PbMineHQModel> displayGjModels;
    private ArrayList<PbMineHQModel> displayXhModels;

    /**
     * The first call also runs initLists through the constructor, but the lists stay empty until
     * init(Context) is called.
     */
    public static PbMineHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    private PbMineHQDataManager() {
        initLists();
    }

    /**
     * Allocates every list so that the later clear and addAll calls never see null; the static
     * lists are reassigned here as well.
     */
    private void initLists() {
        defaultMarkets = new ArrayList<>();
        defaultTitles = new ArrayList<>();

        qhModels = new ArrayList<>();
        optionModels = new ArrayList<>();
        wpModels = new ArrayList<>();
        stockOptionModels = new ArrayList<>();
        stockMenuModels = new ArrayList<>();
        gjModels = new ArrayList<>();
        xhModels = new ArrayList<>();
        allModels = new ArrayList<>();

        selectedModels = new ArrayList<PbMineHQModel>();

        displayQhModels = new ArrayList<PbMineHQModel>();
        displayOptionModels = new ArrayList<PbMineHQModel>();
        displayWpModels = new ArrayList<PbMineHQModel>();
        displayStockOptionModels = new ArrayList<PbMineHQModel>();
        displayStockMenuModels = new ArrayList<PbMineHQModel>();
        displayGjModels = new ArrayList<PbMineHQModel>();
        displayXhModels = new ArrayList<PbMineHQModel>();
    }


    /**
     * The context must be set before loadDefaultTitles, which reads from the files directory.
     * buildAllModels must come after it, because every build method filters against
     * defaultMarkets.
     */
    public void init(Context context) {
        this.context = context;
        loadDefaultTitles();
        buildAllModels();
    }

    /**
     * Empties defaultTitles and refills it; if parsing returns null, the list is left empty.
     */
    private void loadDefaultTitles() {
        if (defaultTitles != null) {
            defaultTitles.clear();
        }
        ArrayList<PbMineHQModel> titles = parseDefaultTitles();
        if (titles != null) {
            defaultTitles.addAll(titles);
        }
    }

    /**
     * Reads PbMineHQDefaultTitle.xml and returns the checked markets in document order. As side
     * effects it refills defaultMarkets with every market and overwrites version. It returns null
     * when the context is null or when parsing fails before the start of the document is reached.
     */
    private ArrayList<PbMineHQModel> parseDefaultTitles() {
        ArrayList<PbMineHQModel> items = null;

        InputStream input = null;
        PbMineHQModel markets = null;
        PbMineHQModel item = null;
        boolean isDefaultTitle = false;
        XmlPullParser parser;
        try {
            if (this.context == null) {
                PbLog.d("mAppContext === null in PbMineHQDataManager");
                return items;
            }
            // The file sits under the app's files directory, at the relative path that
            // PbGlobalData gives for this file name.
            String resConfPath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.getInstance().getPbresConfPathWithFileName("PbMineHQDefaultTitle.xml");
            File xmlfile = new File(resConfPath);
            input = new FileInputStream(xmlfile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        parser = Xml.newPullParser();
        try {
            parser.setInput(input, "UTF-8");
            int eventEType = parser.getEventType();

            while (eventEType != XmlPullParser.END_DOCUMENT) {
                switch (eventEType) {
                    // Both lists are reset at the start of the document, so parsing again does not
                    // add duplicates.
                    case XmlPullParser.START_DOCUMENT:
                        if (items == null) {
                            items = new ArrayList<PbMineHQModel>();
                        }
                        items.clear();
                        if (defaultMarkets == null) {
                            defaultMarkets = new ArrayList<>();
                        }
                        defaultMarkets.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each pbmarket always yields an item for defaultMarkets, and yields a
                        // second copy for the returned list only when checked is 1. For example,
                        // checked="0" adds the market to defaultMarkets only, while checked="1"
                        // adds it to both.
                        if (name.equalsIgnoreCase("pbmarket")) {
                            String marketName = parser.getAttributeValue(null, "name");
                            String marketId = parser.getAttributeValue(null, "id");
                            String hqTitleType = parser.getAttributeValue(null, "hqTitleType");
                            int checked = (int) PbSTD.StringToValue(parser.getAttributeValue(null, "checked"));
                            // Kept until the matching end tag so that END_TAG knows whether to add
                            // the checked copy.
                            isDefaultTitle = checked == 1;
                            if (isDefaultTitle) {
                                markets = new PbMineHQModel();
                                markets.shortName = marketName;
                                markets.marketId = PbSTD.StringToInt(marketId);
                                markets.hqTitleType = PbSTD.StringToInt(hqTitleType);
                            }
                            item = new PbMineHQModel();
                            item.shortName = marketName;
                            item.marketId = PbSTD.StringToInt(marketId);
                            item.hqTitleType = PbSTD.StringToInt(hqTitleType);

                        } else if (name.equalsIgnoreCase("pbmarkets")) {
                            // Overwrites the version that saved files are compared against.
                            version = parser.getAttributeValue(null, "version");
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        // Entries are added on the closing tag, so both lists follow document
                        // order.
                        if (parser.getName().equalsIgnoreCase("pbmarket")) {
                            if (isDefaultTitle) {
                                items.add(markets);
                                markets = null;
                            }
                            defaultMarkets.add(item);
                            item = null;
                        }
                        break;
                }
                eventEType = parser.next();
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * A group whose support code is off adds nothing to allModels.
     */
    private void buildAllModels() {
        buildQhModels();
        buildOptionModels();
        buildWpModels();
        buildStockOptionModels();
        buildStockMenuModels();
        buildGjModels();
        buildXhModels();
        allModels.addAll(qhModels);
        allModels.addAll(optionModels);
        allModels.addAll(wpModels);
        allModels.addAll(stockOptionModels);
        allModels.addAll(stockMenuModels);
        allModels.addAll(gjModels);
        allModels.addAll(xhModels);
    }

    //期货模型从PbGlobalData的QHsettingList加载
    private void buildQhModels() {
        // Nothing is built unless support code "8" is on; the list then keeps what it held before,
        // which is empty after initLists.
        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            return;
        }
        ArrayList<PbMineHQModel> tmpModels = new ArrayList<>();
        ArrayList<PbCUserMarket> userMarkets = PbGlobalData.getInstance().getQHsettingList();
        // Each user market becomes a temporary model whose id is the numeric value of mIds.
        for (int i = 0; i < userMarkets.size(); i++) {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = userMarkets.get(i).mName;
            model.marketId = (int) PbSTD.StringToValue(userMarkets.get(i).mIds);
            model.hqTitleType = PbMineHQModel.TYPE_QH;
            tmpModels.add(model);
        }

        if (qhModels != null) {
            qhModels.clear();
        }

        // The result follows the order of the settings list, not the XML order. Each market is
        // kept only if its id is in defaultMarkets, with marketName from the settings and
        // shortName from the XML. For example, settings ids [5, 7] with only 7 in defaultMarkets
        // give one model, for 7.
        for (PbMineHQModel tmpModel : tmpModels) {
            for (int i = 0; i < defaultMarkets.size(); i++) {
                PbMineHQModel market = defaultMarkets.get(i);
                if (market.marketId == tmpModel.marketId) {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = tmpModel.marketName;
                    model.shortName = market.shortName;
                    model.marketId = market.marketId;
                    model.hqTitleType = PbMineHQModel.TYPE_QH;
                    qhModels.add(model);
                    break;
                }
            }
        }

    }

    /**
     * Returns the live static list, not a copy.
     */
    public static ArrayList<PbMineHQModel> getQhModels() {
        return qhModels;
    }

    /**
     * Builds at most one entry, with the fixed id 607 and a fixed label, and only when
     * defaultMarkets contains 607. It shares support code "8" with the qh group, and isSupported
     * applies the same check.
     */
    private void buildOptionModels() {
        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            return;
        }

        if (optionModels != null) {
            optionModels.clear();
        }

        // The temporary model only supplies the label and the id to look up.
        PbMineHQModel tmpModel = new PbMineHQModel();
        tmpModel.marketName = "期货期权";
        tmpModel.shortName = "期货期权";
        tmpModel.marketId = 607;
        tmpModel.hqTitleType = PbMineHQModel.TYPE_OPTION;

        for (int i = 0; i < defaultMarkets.size(); i++) {
            PbMineHQModel market = defaultMarkets.get(i);
            if (market.marketId == tmpModel.marketId) {
                PbMineHQModel model = new PbMineHQModel();
                model.marketName = tmpModel.marketName;
                model.shortName = market.shortName;
                model.marketId = market.marketId;
                model.hqTitleType = PbMineHQModel.TYPE_OPTION;
                optionModels.add(model);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getOptionModels() {
        return optionModels;
    }

    /**
     * Follows the same steps as buildQhModels, but uses the WP settings list and support code "9".
     */
    private void buildWpModels() {
        if (!PbGlobalData.getInstance().isHQSupport("9")) {
            return;
        }
        ArrayList<PbMineHQModel> tmpModels = new ArrayList<>();
        ArrayList<PbCUserMarket> userMarkets = PbGlobalData.getInstance().getWPsettingList();
        for (int i = 0; i < userMarkets.size(); i++) {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = userMarkets.get(i).mName;
            model.marketId = (int) PbSTD.StringToValue(userMarkets.get(i).mIds);
            model.hqTitleType = PbMineHQModel.TYPE_WP;
            tmpModels.add(model);
        }

        if (wpModels != null) {
            wpModels.clear();
        }

        for (PbMineHQModel tmpModel : tmpModels) {
            for (int i = 0; i < defaultMarkets.size(); i++) {
                PbMineHQModel market = defaultMarkets.get(i);
                if (market.marketId == tmpModel.marketId) {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = tmpModel.marketName;
                    model.shortName = market.shortName;
                    model.marketId = market.marketId;
                    model.hqTitleType = PbMineHQModel.TYPE_WP;
                    wpModels.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getWpModels() {
        return wpModels;
    }

    /**
     * Builds at most one entry, with the fixed id 608, when support code "6" is on and
     * defaultMarkets contains 608.
     */
    private void buildStockOptionModels() {
        if (!PbGlobalData.getInstance().isHQSupport("6")) {
            return;
        }

        if (stockOptionModels != null) {
            stockOptionModels.clear();
        }

        PbMineHQModel tmpModel = new PbMineHQModel();
        tmpModel.marketName = "股票期权";
        tmpModel.shortName = "股票期权";
        tmpModel.marketId = 608;
        tmpModel.hqTitleType = PbMineHQModel.TYPE_STOCK_OPTION;

        for (int i = 0; i < defaultMarkets.size(); i++) {
            PbMineHQModel market = defaultMarkets.get(i);
            if (market.marketId == tmpModel.marketId) {
                PbMineHQModel model = new PbMineHQModel();
                model.marketName = tmpModel.marketName;
                model.shortName = market.shortName;
                model.marketId = market.marketId;
                model.hqTitleType = PbMineHQModel.TYPE_STOCK_OPTION;
                stockOptionModels.add(model);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getStockOptionModels() {
        return stockOptionModels;
    }

    private void buildStockMenuModels() {
        // Built when either type "0" or type "5" is supported. isSupported keeps a selected
        // stock menu under the same rule.
        if (!PbGlobalData.getInstance().isHQSupport("0") && !PbGlobalData.getInstance().isHQSupport("5")) {
            return;
        }

        // Only menus marked checked are used, in the order PbGlobalData returns them, and each
        // takes its marketName from the menu name.
        ArrayList<PbStockMenuSettingData> menus = PbGlobalData.getInstance().getStockMenus();

        if (stockMenuModels != null) {
            stockMenuModels.clear();
        }
        if (menus != null) {
            for (PbStockMenuSettingData menu : menus) {
                if (menu.checked) {
                    int id = menu.id;
                    String title = menu.name;
                    for (int i = 0; i < defaultMarkets.size(); i++) {
                        PbMineHQModel market = defaultMarkets.get(i);
                        if (market.marketId == id) {
                            PbMineHQModel model = new PbMineHQModel();
                            model.marketName = title;
                            model.shortName = market.shortName;
                            model.marketId = id;
                            model.hqTitleType = PbMineHQModel.TYPE_STOCK_MENU;
                            stockMenuModels.add(model);
                            break;
                        }
                    }
                }
            }
        } else {
            //股票
            LinkedHashMap<Integer, String> menu1 = new LinkedHashMap<Integer, String>();
            // When PbGlobalData returns no menu list, the fixed ids 615, 610, 611, 612, 613 and
            // 614 are used in insertion order, which LinkedHashMap keeps. Each id is kept only if
            // defaultMarkets contains it.
            menu1.put(615, "概览");
            menu1.put(610, "个股");
            menu1.put(611, "指数");
            menu1.put(612, "行业");
            menu1.put(613, "地区");
            menu1.put(614, "主题");

            Iterator<Map.Entry<Integer, String>> iterator = menu1.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> item = iterator.next();
                int id = item.getKey();
                String title = item.getValue();

                for (int i = 0; i < defaultMarkets.size(); i++) {
                    PbMineHQModel market = defaultMarkets.get(i);
                    if (market.marketId == id) {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = title;
                        model.shortName = market.shortName;
                        model.marketId = id;
                        model.hqTitleType = PbMineHQModel.TYPE_STOCK_MENU;
                        stockMenuModels.add(model);
                        break;
                    }
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getStockMenuModels() {
        return stockMenuModels;
    }

    /**
     * Follows the same steps as buildQhModels, but uses the GJS settings list and support code
     * "7".
     */
    private void buildGjModels() {
        if (!PbGlobalData.getInstance().isHQSupport("7")) {
            return;
        }
        ArrayList<PbMineHQModel> tmpModels = new ArrayList<>();
        ArrayList<PbCUserMarket> userMarkets = PbGlobalData.getInstance().getGJSsettingList();
        for (int i = 0; i < userMarkets.size(); i++) {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = userMarkets.get(i).mName;
            model.marketId = (int) PbSTD.StringToValue(userMarkets.get(i).mIds);
            model.hqTitleType = PbMineHQModel.TYPE_GJ;
            tmpModels.add(model);
        }

        if (gjModels != null) {
            gjModels.clear();
        }

        for (PbMineHQModel tmpModel : tmpModels) {
            for (int i = 0; i < defaultMarkets.size(); i++) {
                PbMineHQModel market = defaultMarkets.get(i);
                if (market.marketId == tmpModel.marketId) {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = tmpModel.marketName;
                    model.shortName = market.shortName;
                    model.marketId = market.marketId;
                    model.hqTitleType = PbMineHQModel.TYPE_GJ;
                    gjModels.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getGjModels() {
        return gjModels;
    }

    /**
     * Follows the same steps as buildQhModels, but uses the XH settings list and support code
     * "10".
     */
    private void buildXhModels() {
        if (!PbGlobalData.getInstance().isHQSupport("10")) {
            return;
        }
        ArrayList<PbMineHQModel> tmpModels = new ArrayList<>();
        ArrayList<PbCUserMarket> userMarkets = PbGlobalData.getInstance().getXHsettingList();
        for (int i = 0; i < userMarkets.size(); i++) {
            PbMineHQModel model = new PbMineHQModel();
            model.marketName = userMarkets.get(i).mName;
            model.marketId = (int) PbSTD.StringToValue(userMarkets.get(i).mIds);
            model.hqTitleType = PbMineHQModel.TYPE_XH;
            tmpModels.add(model);
        }

        if (xhModels != null) {
            xhModels.clear();
        }

        for (PbMineHQModel tmpModel : tmpModels) {
            for (int i = 0; i < defaultMarkets.size(); i++) {
                PbMineHQModel market = defaultMarkets.get(i);
                if (market.marketId == tmpModel.marketId) {
                    PbMineHQModel model = new PbMineHQModel();
                    model.marketName = tmpModel.marketName;
                    model.shortName = market.shortName;
                    model.marketId = market.marketId;
                    model.hqTitleType = PbMineHQModel.TYPE_XH;
                    xhModels.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getXhModels() {
        return xhModels;
    }

    /**
     * The selection must be loaded first, because the display lists are built by subtracting it.
     */
    public void refresh() {
        loadSelectedModels();
        buildDisplayLists();
    }

    /**
     * Copies each group list, then, for each selected model, removes one entry with the same id
     * from the list for its type. For example, qh ids [3, 5, 9] with a selected TYPE_QH id 5 give
     * a displayed list of [3, 9]. A selected type that matches no case is ignored.
     */
    private void buildDisplayLists() {
        displayQhModels.clear();
        displayOptionModels.clear();
        displayWpModels.clear();
        displayStockMenuModels.clear();
        displayStockOptionModels.clear();
        displayGjModels.clear();
        displayXhModels.clear();

        displayQhModels.addAll(qhModels);
        displayOptionModels.addAll(optionModels);
        displayWpModels.addAll(wpModels);
        displayStockMenuModels.addAll(stockMenuModels);
        displayStockOptionModels.addAll(stockOptionModels);
        displayGjModels.addAll(gjModels);
        displayXhModels.addAll(xhModels);

        for (int i = 0; i < selectedModels.size(); i++) {
            PbMineHQModel selectedModel = selectedModels.get(i);
            switch (selectedModel.hqTitleType) {
                case PbMineHQModel.TYPE_STOCK_MENU:
                    // The scan runs from the end and stops at the first match, so if a group holds
                    // the same id twice, each selected entry removes only the later copy.
                    for (int j = displayStockMenuModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayStockMenuModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayStockMenuModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_QH:
                    for (int j = displayQhModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayQhModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayQhModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_OPTION:
                    for (int j = displayOptionModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayOptionModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayOptionModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_WP:
                    for (int j = displayWpModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayWpModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayWpModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_STOCK_OPTION:
                    for (int j = displayStockOptionModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayStockOptionModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayStockOptionModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_GJ:
                    for (int j = displayGjModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayGjModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayGjModels.remove(j);
                            break;
                        }
                    }
                    break;
                case PbMineHQModel.TYPE_XH:
                    for (int j = displayXhModels.size() - 1; j >= 0; j--) {
                        PbMineHQModel displayModel = displayXhModels.get(j);
                        if (displayModel.marketId == selectedModel.marketId) {
                            displayXhModels.remove(j);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies the given list into the existing one and saves it, then clearAll empties the
     * selection as well. getSelectedModels therefore returns an empty list until refresh reads the
     * saved file back.
     */
    public void setSelectedModels(ArrayList<PbMineHQModel> selectedModels) {
        this.selectedModels.clear();
        this.selectedModels.addAll(selectedModels);

        writeSelectedToFile();

        clearAll();
    }

    /**
     * Returns the live list, so later refresh or setSelectedModels calls change what the caller
     * holds.
     */
    public ArrayList<PbMineHQModel> getSelectedModels() {
        return selectedModels;
    }

    public ArrayList<PbMineHQModel> getDisplayQhModels() {
        return displayQhModels;
    }

    public ArrayList<PbMineHQModel> getDisplayOptionModels() {
        return displayOptionModels;
    }

    public ArrayList<PbMineHQModel> getDisplayWpModels() {
        return displayWpModels;
    }

    public ArrayList<PbMineHQModel> getDisplayStockOptionModels() {
        return displayStockOptionModels;
    }

    public ArrayList<PbMineHQModel> getDisplayStockMenuModels() {
        return displayStockMenuModels;
    }

    public ArrayList<PbMineHQModel> getDisplayGjModels() {
        return displayGjModels;
    }

    public ArrayList<PbMineHQModel> getDisplayXhModels() {
        return displayXhModels;
    }

    /**
     * Empties the selection and all display lists; the group lists and allModels are not touched.
     */
    private void clearAll() {
        selectedModels.clear();
        displayQhModels.clear();
        displayOptionModels.clear();
        displayWpModels.clear();
        displayStockOptionModels.clear();
        displayStockMenuModels.clear();
        displayGjModels.clear();
        displayXhModels.clear();
    }

    /**
     * Any read failure replaces the selection with defaultTitles and saves it, so the next read
     * finds a valid file. Unsupported entries are removed only after that save, so the file can
     * still hold entries that are hidden at the moment.
     */
    public ArrayList<PbMineHQModel> loadSelectedModels() {
        boolean readSuccess = readSelectedFromFile() >= 0;
        if (!readSuccess) {
            selectedModels.clear();
            selectedModels.addAll(defaultTitles);
            writeSelectedToFile();
        }
        removeUnsupported();
        return selectedModels;
    }

    /**
     * Returns 0 on success and -1 on failure. An input that parses to null also returns -1, so
     * the defaults are restored.
     */
    private int readSelectedFromFile() {
        // Stays -1 on every early return and on any exception; only a full pass through the loops
        // sets it to 0.
        int iResult = -1;
        try {
            if (this.context == null) {
                PbLog.d("mAppContext === null in PbMineHQDataManager");
            }

            // A null context is only logged, and the method goes on to create the file service
            // with it.
            PbFileService fileService = new PbFileService(context);

            // A negative size means the file cannot be read, which counts as failure.
            int iFileLength = fileService.getFileSize("PbMineHQUserSelectTitle.json");
            if (iFileLength < 0) {
                return iResult;
            }

            byte[] data = new byte[iFileLength + 1];
            iFileLength = fileService.readFile("PbMineHQUserSelectTitle.json", data);
            if (iFileLength == -1) {
                return iResult;
            }
            String written = EncodingUtils.getString(data, "UTF-8");

            // The top level must be a JSON object; any other shape fails the cast, and the
            // exception is caught, so the method returns -1.
            net.minidev.json.JSONObject wholeData = (net.minidev.json.JSONObject) JSONValue.parse(written);
            if (wholeData == null) {
                return iResult;
            }
            String  markets = wholeData.getAsString("pbmarkets");
            String count = wholeData.getAsString("count");
            String version = wholeData.getAsString("version");
            // All three fields must be present, the version must be non-empty, and the version
            // must match the one taken from the XML.
            if (count == null || markets == null || version == null || version.isEmpty())
                return iResult;

            if (!version.equalsIgnoreCase(this.version))
                return iResult;

            // The markets array is stored as a JSON string inside the object, so it needs a second
            // parse.
            net.minidev.json.JSONArray data1 = (net.minidev.json.JSONArray) JSONValue.parse(markets);
            if (data1 == null) {
                return iResult;
            }

            if (selectedModels == null) {
                selectedModels = new ArrayList<>();
            }

            // The selection is cleared before it is rebuilt. If a later cast throws, the exception
            // is caught with the list partly filled, -1 is returned, and the caller replaces the
            // list with the defaults.
            selectedModels.clear();
            ArrayList<PbMineHQModel> tmpModels = new ArrayList<>();
            for (int i = 0; i < data1.size(); i++) {
                net.minidev.json.JSONObject jsonObject = (net.minidev.json.JSONObject) data1.get(i);
                PbMineHQModel markets_item = new PbMineHQModel();
                markets_item.marketName = jsonObject.getAsString("name");
                markets_item.shortName = jsonObject.getAsString("shortname");
                markets_item.marketId = (int) PbSTD.StringToValue(jsonObject.getAsString("id"));
                markets_item.hqTitleType = (int) PbSTD.StringToValue(jsonObject.getAsString("hqTitleType"));
                tmpModels.add(markets_item);
            }

            // Each saved entry is kept only if its id is in defaultMarkets. Only the name comes
            // from the file; shortName and hqTitleType come from the XML. For example, a saved id
            // whose XML entry has hqTitleType 1 is restored as TYPE_QH, whatever type the file
            // holds.
            for (PbMineHQModel tmpModel : tmpModels) {
                for (int i = 0; i < defaultMarkets.size(); i++) {
                    PbMineHQModel market = defaultMarkets.get(i);
                    if (market.marketId == tmpModel.marketId) {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = tmpModel.marketName;
                        model.shortName = market.shortName;
                        model.marketId = market.marketId;
                        model.hqTitleType = market.hqTitleType;
                        selectedModels.add(model);
                        break;
                    }
                }
            }

            iResult = 0;
        } catch (Exception e) {
        }
        return iResult;
    }

    /**
     * Writes {"pbmarkets": "<array as a JSON string>", "count": "n", "version": v}, with ids and
     * types stored as strings; readSelectedFromFile parses this format back. The bytes come from
     * String.getBytes() in the platform default charset.
     */
    private void writeSelectedToFile() {
        byte[] bytesData = null;
        if (selectedModels == null) {
            PbLog.e("MyHq_________", "writeMyHqSettingToFile Error!");
            return;
        } else {
            net.minidev.json.JSONArray data1 = new net.minidev.json.JSONArray();
            for (int i = 0; i < selectedModels.size(); i++) {
                PbMineHQModel markets_item = selectedModels.get(i);
                net.minidev.json.JSONObject subjsonObject = new net.minidev.json.JSONObject();
                subjsonObject.put("name", markets_item.marketName);
                subjsonObject.put("shortName", markets_item.shortName);
                subjsonObject.put("id", "" + markets_item.marketId);
                subjsonObject.put("hqTitleType", "" + markets_item.hqTitleType);
                data1.add(subjsonObject);
            }
            net.minidev.json.JSONObject jsonObject = new net.minidev.json.JSONObject();
            // The array is stored as a string, which is why the reader parses it a second time.
            jsonObject.put("pbmarkets", data1.toJSONString());
            jsonObject.put("count", "" + data1.size());
            jsonObject.put("version", version);
            bytesData = jsonObject.toString().getBytes();
        }

        // The JSON is built first, but nothing is written when the context is null.
        if (context == null) {
            PbLog.d("mAppContext === null in PbMineHQDataManager");
            return;
        }

        PbFileService fileService = new PbFileService(context);
        try {
            fileService.saveToFile("PbMineHQUserSelectTitle.json", bytesData, bytesData
                    .length);
            PbLog.i("MyHq_________", "writeMyHqSettingToFile Success!");
        } catch (Exception e) {
            PbLog.e("MyHq_________", "writeMyHqSettingToFile Error!");
        }
    }

    /**
     * Removes entries from the end so that the indices still to be visited stay valid.
     */
    private void removeUnsupported() {
        if (selectedModels == null || selectedModels.isEmpty()) {
            return;
        }

        for (int i = selectedModels.size() - 1; i >= 0; i--) {
            PbMineHQModel model = selectedModels.get(i);
            if (!isSupported(model)) {
                selectedModels.remove(i);
            }
        }
    }

    /**
     * Maps each type to the support code its build method checks. A type that matches no case
     * stays supported, so it is kept.
     */
    private boolean isSupported(PbMineHQModel model) {
        boolean supported = true;
        switch (model.hqTitleType) {
            case PbMineHQModel.TYPE_STOCK_MENU:
                // The same rule as buildStockMenuModels: either code "0" or code "5" is enough.
                supported = PbGlobalData.getInstance().isHQSupport("0") || PbGlobalData.getInstance().isHQSupport("5");
                break;
            case PbMineHQModel.TYPE_QH:
            case PbMineHQModel.TYPE_OPTION:
                supported = PbGlobalData.getInstance().isHQSupport("8");
                break;
            case PbMineHQModel.TYPE_STOCK_OPTION:
                supported = PbGlobalData.getInstance().isHQSupport("6");
                break;
            case PbMineHQModel.TYPE_WP:
                supported = PbGlobalData.getInstance().isHQSupport("9");
                break;
            case PbMineHQModel.TYPE_XH:
                supported = PbGlobalData.getInstance().isHQSupport("10");
                break;
            case PbMineHQModel.TYPE_GJ:
                supported = PbGlobalData.getInstance().isHQSupport("7");
                break;
        }
        return supported;
    }
}
