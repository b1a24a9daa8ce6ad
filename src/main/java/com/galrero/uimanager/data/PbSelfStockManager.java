/*
 * Keeps an in-memory watch list of contracts (PbCodeInfo) and forwards add, delete, update, sync
 * and parameter requests to a separately loaded self-stock service module as JSON strings. Every
 * method that calls the service first repeats the same lazy lookup: when the holder has no module
 * object yet it asks PbPlatMainController to query "PbModuleSelfStock", and it gives up if that
 * still yields nothing. The local list changes only in parseSelfStock, which rebuilds it from a
 * JSON payload and sends delete requests back to the service for entries with a bad market or an
 * unknown contract. The list readers, modifySelfStockParam and parseSelfStock are synchronized on
 * the instance; the add, delete, update and sync calls are not.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbSelfStockManager
{
    private static final String TAG = "PbSelfStockManager";
    /**
     * Live list of parsed watch-list entries; getSelfStockList hands out this same reference, so
     * callers see the clear and add calls made later by parseSelfStock.
     */
    private ArrayList<PbCodeInfo> selfStockList;
    /**
     * Holder whose mModuleObj is filled in by queryModule and is then cast to PbSelfStockService
     * by every service-calling method.
     */
    private PbModuleObject moduleObject;


    private static PbSelfStockManager instance = null;

    /**
     * Lazily creates the shared instance under the class lock; the constructor is public, so other
     * instances with their own list and holder can still be made.
     */
    public static final synchronized PbSelfStockManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbSelfStockManager();
        }

        return instance;
    }

    /**
     * Both fields are still null here, so the checks always create them; the module lookup is
     * tried once now and retried by each service call if it failed.
     */
    public PbSelfStockManager()
    {
        if (selfStockList == null)
        {
            selfStockList = new ArrayList<PbCodeInfo>();
        }

        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
    }

    public synchronized ArrayList<PbCodeInfo> getSelfStockList()
    {
        return selfStockList;
    }

    public synchronized int getSelfStockNum()
    {
        if (selfStockList != null)
        {
            return selfStockList.size();
        }

        return 0;
    }

    public synchronized PbCodeInfo getSelfStockByIndex(int idx)
    {
        // Bounds come from getSelfStockNum, so with three entries an index of 3 or -1 returns null
        // instead of throwing.
        if ((idx < 0) || (idx >= getSelfStockNum()))
        {
            return null;
        }
        return selfStockList.get(idx);
    }

    /**
     *
     * @param bLoacalOnly 是否仅在本地保存
     * @param strToken  用户登录后的token
     * @param nUserID 用户登录后的userid
     */
    public synchronized void modifySelfStockParam(boolean bLoacalOnly, String strToken, long nUserID)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return;
        }

        // A null token is sent as an empty string so the "token" key is always present.
        if (strToken == null)
        {
            strToken = "";
        }

        JSONObject Obj = new JSONObject();
        Obj.put("token", strToken);
        Obj.put("userid", PbSTD.LongtoString(nUserID));
        if (bLoacalOnly)
        {
            Obj.put("localonly", "true");
        }
        else
        {
            Obj.put("localonly", "false");
        }

        String paramValue = Obj.toJSONString();

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        server.modifySelfStockParam(paramValue);
    }

    /**
     * Linear scan that needs both the contract code and the market to match, so the same code
     * listed under another market does not count as present.
     */
    public synchronized boolean isStockExist(String strContractID, int nMarketID)
    {
        int nSelfStockNum = getSelfStockNum();

        for (int i = 0; i < nSelfStockNum; i++)
        {
            if ((selfStockList.get(i).ContractID.compareTo(strContractID) == 0) &&
                    (selfStockList.get(i).MarketID == nMarketID))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 添加自选股
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @param categoryName 添加的品类。自选股为传"3"
     * @param infoList 需要添加的合约列表
     * @return -1：自选股模块不可用， -2：合约列表空，其他为自选股服务的返回值
     */
    public int addSelfStock(int iAction, int iPlatFlag, String categoryName, ArrayList<PbCodeInfo> infoList)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        // This check comes after the module check, so an unavailable module returns -1 even when
        // the list is also empty.
        if ((infoList == null) || (infoList.size() <= 0))
        {
            return -2;
        }

        int nStockNum = infoList.size();
        JSONArray arrayObj = new JSONArray();
        for (int i = 0; i < nStockNum; i++)
        {
            PbCodeInfo info = infoList.get(i);
            JSONObject obj = new JSONObject();
            obj.put("market", PbSTD.IntToString(info.MarketID));
            obj.put("code", info.ContractID);

            arrayObj.add(obj);
        }

        String value = arrayObj.toJSONString();

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.addSelfStock(iAction, iPlatFlag, categoryName, value);
    }

    /**
     * 删除自选股
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @param categoryName 自选股品类
     * @param codeinfo 需要删除的自选股信息
     * @return -1：自选股模块不可用 -2：合约信息为空，其他为自选股服务的返回值
     */
    public int delSelfStock(int iAction, int iPlatFlag, String categoryName, PbCodeInfo codeinfo)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if (codeinfo == null)
        {
            return -2;
        }

        JSONObject obj = new JSONObject();
        obj.put("market", PbSTD.IntToString(codeinfo.MarketID));
        obj.put("code", codeinfo.ContractID);

        String value = obj.toJSONString();

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.delSelfStock(iAction, iPlatFlag, categoryName, value);
    }

    /**
     * 删除自选股
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @param categoryName 自选股品类
     * @param szMarket 市场信息
     * @param szCode 合约信息
     * @return -1：自选股模块不可用 -2：合约信息非法，其他为自选股服务的返回值
     */
    public int delSelfStock(int iAction, int iPlatFlag, String categoryName, String szMarket, String szCode)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if (szMarket == null || szCode == null)
        {
            return -2;
        }

        JSONObject obj = new JSONObject();
        obj.put("market", szMarket);
        obj.put("code", szCode);

        String value = obj.toJSONString();

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.delSelfStock(iAction, iPlatFlag, categoryName, value);
    }

    /**
     * 更新自选股列表
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @param categoryName 自选股品类
     * @param delList 需要删除的合约列表
     * @param addList 需要添加的合约列表
     * @return -1：自选股模块不可用，其他为自选股服务的返回值
     */
    public int updateSelfStock(int iAction, int iPlatFlag, String categoryName, ArrayList<PbNameTableItem> delList, ArrayList<PbNameTableItem> addList)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        // A null list is sent as an empty string, while an empty non-null list is sent as "[]".
        String delValue = "";
        String addValue = "";

        if (delList!=null)
        {
            int nStockNum = delList.size();
            JSONArray arrayObj = new JSONArray();
            for (int i = 0; i < nStockNum; i++) {
                PbNameTableItem item = delList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("market", PbSTD.IntToString(item.MarketID));
                obj.put("code", item.ContractID);

                arrayObj.add(obj);
            }

            delValue = arrayObj.toJSONString();
        }


        if (addList!=null)
        {
            int nStockNum = addList.size();
            JSONArray arrayObj = new JSONArray();
            for (int i = 0; i < nStockNum; i++) {
                PbNameTableItem item = addList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("market", PbSTD.IntToString(item.MarketID));
                obj.put("code", item.ContractID);

                arrayObj.add(obj);
            }

            addValue = arrayObj.toJSONString();
        }

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.updateSelfStock(iAction, iPlatFlag, categoryName, delValue, addValue);
    }

    /**
     * 本地迁移到云端
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @param categoryName 自选股品类
     * @return -1：自选股模块不可用，其他为自选股服务的返回值
     */
    public int updateLocaltoCloud(int iAction, int iPlatFlag, String categoryName)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.updateLocaltoCloud(iAction, iPlatFlag, categoryName);
    }

    /**
     * 同步自选股列表
     * @param iAction 行为码
     * @param iPlatFlag 平台标志
     * @return -1：自选股模块不可用，其他为自选股服务的返回值
     */
    public int sycSelfStock(int iAction, int iPlatFlag)
    {
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        PbSelfStockService server = (PbSelfStockService) moduleObject.mModuleObj;
        return server.sycSelfStock(iAction, iPlatFlag);
    }

    /**
     * 解析自选股数据列表
     * @param js 自选股数据
     * @return js为空时返回false，否则返回true
     */
    public synchronized boolean parseSelfStock(JSONObject js)
    {
        int nRecordCount = 0;
        if (js == null) return false;

        js.getAsString("plateid");

        JSONArray array = (JSONArray) js.get("data");

        JSONObject obj;
        PbCodeInfo info;

        if (array != null)
        {
            int nStockNum = array.size();

            // The list is cleared only once a data array exists, so entries that get skipped or
            // deleted below are dropped from the rebuilt list.
            selfStockList.clear();
            for (int i = 0; i < nStockNum; i++)
            {
                obj = (JSONObject) array.get(i);
                if(obj == null) {
                    continue;
                }

                info = new PbCodeInfo();

                String strmarket = obj.getAsString("market");
                String code = obj.getAsString("code");
                // The market text is parsed and narrowed to short, and any result of zero or below
                // is treated as an invalid market.
                info.MarketID = (short) PbSTD.StringToInt(strmarket);
                info.ContractID = code;

                if(info.MarketID <= 0) {
                    //市场非法的合约删除掉
                    delSelfStock(-1, -1, "3", strmarket, code);
                    continue;
                }

                boolean bContract = false;

                // The contract must be found in the market's name table. If no table is available
                // for that market, bContract stays false and the entry is deleted as well.
                PbNameTable nametable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                PbNameTableItem nametableitem = null;
                if (nametable != null) {
                    nametableitem = new PbNameTableItem();
                    bContract = nametable.getItemData(nametableitem, info.MarketID, info.ContractID);
                }

                if (!bContract) {
                    //找不到的合约删除掉
                    delSelfStock(-1, -1, "3", info);
                } else {
                    // The group flag is taken from the name table item, since the JSON entry
                    // carries only a market and a code.
                    info.GroupFlag = nametableitem.GroupFlag;
                    selfStockList.add(info);
                }
            }
        }


        PbLog.e(TAG, "End parseOptionInfoData,nRecordCount=" + nRecordCount);

        return true;
    }
}
