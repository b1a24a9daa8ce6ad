package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Fragment that turns held positions and same-day deals into per-row split plans, and sends orders
 * either whole or in fixed-size pieces. The three mRecord fields hold the parts that splitOrder
 * divides one order into.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    public static final String TAG = "PbGJSTradeOrderFragment";
    ViewFlipper mViewFlipper;
    private JSONObject mHoldStock;
    private JSONObject mHoldStockCopy;
    private JSONObject mTodayDeals;
    private JSONObject mTodayOrders;
    private int[] mRequestID;

    public ArrayList<Integer> mOrderIdList;
    private int mSessionID;
    private int mAccountIndex;
    public int mCurrentTabIndex = 1;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_CHAIDAN = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_CLOSE = 3;

    public PbTradeLocalRecord mRecord1;
    public PbTradeLocalRecord mRecord2;
    public PbTradeLocalRecord mRecord3;

    /**
     * Rebuilds mHoldStock from the current trade data and works on a deep copy, so rows added or
     * edited below never touch the source object. Nothing happens when the dealed list has no
     * "data" array.
     */
    public void refreshHoldStock()
    {
        mHoldStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        //复制数据
        PbJYDataManager.getInstance().getCurrentTradeData();
        // Every later edit goes into this copy. computeSplitPlan reads mHoldStock and writes
        // mHoldStockCopy, so the two must start out with matching rows.
        mHoldStockCopy = PbTradeData.deepCopy(mHoldStock);
        JSONArray dealedList = new JSONArray();

        JSONObject json = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList(); //已成交的委托
        JSONArray array = (JSONArray) json.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) mHoldStock.get("data");
            String code = null;
            String market = null;
            String code2 = null;
            String market2 = null;

            int dealedCount = 0;
            float dealedAverage = 0;
            if(arrayHold != null && arrayHold.size() > 0)
            {
                JSONArray arrayCopy = (JSONArray) mHoldStockCopy.get("data");

                // arrayCopy.size() is read on every pass because rows may be inserted while the
                // loop runs.
                for (int i = 0; i< arrayCopy.size();i++)
                {
                    JSONObject holdStock = (JSONObject) arrayCopy.get(i);

                    code = holdStock.getAsString("63");
                    market = holdStock.getAsString("54");

                    int dealedCountTmp = dealedList.size();
                    // The "244" value is written only when the dealed list is non-empty.
                    // dealedCount is declared outside the loop, so a row with no match gets the
                    // count from the last matched row, or 0 if no row has matched yet.
                    if(dealedCountTmp > 0)
                    {
                        for(int j=0; j<dealedCountTmp;j++)
                        {
                            JSONObject order = (JSONObject) dealedList.get(j);
                            String market3 = order.getAsString("54");

                            code2 = order.getAsString("63");
                            market2 = market3;
                            if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                            {
                                dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                break;
                            }
                        }
                        holdStock.put("244",String.valueOf(dealedCount));
                    }

                    if(PbTradeData.IsTradeMarketSupportPingJin(market))
                    {
                        String todayCount = holdStock.getAsString("1101");
                        String maxCount = holdStock.getAsString("135");
                        // 只有部分为今仓时，拆出一条单独的今仓记录
                        boolean splitToday = todayCount != null
                                && Integer.valueOf(todayCount) > 0
                                && Integer.valueOf(todayCount) < Integer.valueOf(maxCount);
                        if(splitToday)
                        {
                            holdStock.getAsString("64");
                            holdStock.getAsString("112");
                            JSONObject record = new JSONObject();
                            // Copies every key so the new row starts out identical to the source
                            // row. Only "137" and "1007" are overwritten after this.
                            for (Object key1 : holdStock.keySet())
                            {
                                String key = (String) key1;
                                record.put(key, holdStock.get(key1));
                            }
                            String closeCount = holdStock.getAsString("1104");
                            if(closeCount == null)
                            {
                                record.put("1007", '2');
                            }
                            else
                            {
                                int closeCountInt = Integer.valueOf(closeCount);
                                record.put("137", String.valueOf(Integer.valueOf(todayCount) - closeCountInt));
                                record.put("1007", '1');
                                // Advancing i before the insert places the new row right after its
                                // source and makes the loop skip it on the next pass.
                                i++;
                                arrayCopy.add(i, record);
                            }
                        }
                        else
                        {
                            String closeCount = holdStock.getAsString("1104");
                            if(closeCount == null)
                            {
                                holdStock.put("1007", '2');
                            }
                            else if(Integer.valueOf(closeCount) > 0)
                            {
                                int closeCountInt = Integer.valueOf(closeCount);
                                // "137" becomes the "1101" count minus the "1104" count. For
                                // example, 5 - 2 = 3.
                                holdStock.put("137", String.valueOf(Integer.valueOf(todayCount) - closeCountInt));
                                holdStock.put("1007", '1');
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits each held row into a today part and a remainder, using today's deals. Reads
     * mHoldStock and writes mHoldStockCopy, so refreshHoldStock must run first or mHoldStockCopy
     * is null.
     */
    public void computeSplitPlan()
    {
        mTodayDeals = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
        mTodayOrders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

        JSONArray arrHoldStockCopy = (JSONArray) mHoldStockCopy.get("data");
        JSONArray dealedList = new JSONArray();

        JSONObject jsonDealed = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList(); //已成交的委托
        JSONArray array = (JSONArray) jsonDealed.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) mHoldStock.get("data");
            String code2 = null;
            String market2 = null;

            if(arrayHold != null && arrayHold.size() > 0)
            {
                arrayHold.size();
                JSONArray arrayDeal = (JSONArray) mTodayDeals.get("data");
                if(arrayDeal != null && arrayDeal.size() > 0)
                {
                    float dealedAverage = 0;
                    int dealedCount = 0;
                    // i indexes mHoldStock and j indexes the copy. They move together until a row
                    // is inserted into the copy, and then j runs one ahead for each insert.
                    for (int i = 0,j=0; i< arrayHold.size() && j < arrHoldStockCopy.size();j++, i++)
                    {
                        JSONObject holdStock = (JSONObject) arrayHold.get(i);
                        String code3 = holdStock.getAsString("63");
                        String market3 = holdStock.getAsString("54");
                        String dir = holdStock.getAsString("64");

                        String sMMLB = holdStock.getAsString("112");  //买卖类别
                        int mmlb = 0;
                        if(sMMLB != null)
                        {
                            mmlb = Integer.valueOf(sMMLB);
                        }
                        boolean bOpen = (mmlb == 0);
                        boolean isSupportPingjin = PbTradeData.IsTradeMarketSupportPingJin(market3);

                        //查询已成交的委托，得到已报单的数量和详细
                        int dealedCountTmp = dealedList.size();
                        // Finds the first dealed order with the same "63" and "54" values.
                        // dealedCount and dealedAverage keep their earlier values when nothing
                        // matches.
                        if(dealedCountTmp > 0)
                        {
                            for(int n2=0; n2<dealedCountTmp;n2++)
                            {
                                JSONObject order = (JSONObject) dealedList.get(n2);
                                String market5 = order.getAsString("54");

                                code2 = order.getAsString("63");
                                market2 = market5;
                                if(code2.equalsIgnoreCase(code3) && market2.equalsIgnoreCase(market3))
                                {
                                    dealedCount = PbSTD.StringToInt(order.getAsString("244"));
                                    dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                    break;
                                }
                            }
                        }

                        //计算平今仓的数量和详细信息
                        int closeTodayCount;
                        float closeTodayTotal;
                        if(isSupportPingjin)
                        {
                            closeTodayCount = 0;
                            int offsetCount = 0;
                            closeTodayTotal = 0;
                            float offsetTotal = 0;
                            // Only deals whose "63" value equals the row's are summed. The "54"
                            // value is read but not compared.
                            for (int m = 0; m < arrayDeal.size(); m++)
                            {
                                JSONObject deal = (JSONObject) arrayDeal.get(m);
                                String code4 = deal.getAsString("63");
                                deal.getAsString("54");

                                char bs = ' ';
                                String buysell = deal.getAsString("117");
                                if(buysell != null)
                                {
                                    bs = buysell.charAt(0);
                                }
                                String sMmlb2 = deal.getAsString("112");
                                int mmlb2 = 0;
                                if(sMmlb2 != null)
                                {
                                    // Only the first character of "112" is used, so a longer
                                    // string still parses as a single digit.
                                    mmlb2 = Integer.valueOf(String.valueOf(sMmlb2.charAt(0)));
                                }
                                int count = Integer.valueOf(deal.getAsString("113"));
                                if(code4.equalsIgnoreCase(code3))
                                {
                                    float price = PbSTD.StringToValue(deal.getAsString("114"));
                                    // Deals with the same "112" class and a '0' flag under "117"
                                    // add to the today total. Deals with a different class and a
                                    // '2' flag add to the offset.
                                    if(mmlb == mmlb2)
                                    {
                                        if(bs == '0')
                                        {
                                            closeTodayTotal += price * count;
                                            closeTodayCount += count;
                                        }
                                    }
                                    else if(bs == '2')
                                    {
                                        offsetTotal += price * count;
                                        offsetCount += count;
                                    }
                                }
                            }

                            // The offset is taken away only if it does not exceed the today count,
                            // so the count never goes negative here. For example, 5 and 2 give 3,
                            // while 2 and 5 leave 2.
                            if(closeTodayCount >= offsetCount)
                            {
                                closeTodayCount -= offsetCount;
                                closeTodayTotal -= offsetTotal;
                            }
                        }
                        else
                        {
                            closeTodayTotal = 0;
                            closeTodayCount = 0;
                        }

                        if(closeTodayCount > 0&& isSupportPingjin)
                        {
                            int maxStock = Integer.valueOf(holdStock.getAsString("135"));
                            // When "135" is smaller than the today count, no row is changed at
                            // all, not even "244".
                            if(maxStock >= closeTodayCount)
                            {
                                // The whole row is the today part, so only the flag and the dealed
                                // count are set.
                                if(maxStock == closeTodayCount )  //原单不用拆分
                                {
                                    JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                                    row.put("1007", '1');
                                    row.put("244", String.valueOf(dealedCount));
                                }
                                else
                                {
                                    int countReduce = maxStock - closeTodayCount;
                                    // Cost of the remainder is the row price times "135", minus
                                    // today's cost. For example, price 25 and count 10 give 250.
                                    // Taking away today's 4 at 20 (80) leaves 170 over 6 lots,
                                    // about 28.33 each.
                                    float totalPriceReduce = PbSTD.StringToValue(holdStock.getAsString("136")) * maxStock - closeTodayTotal;
                                    float priceCloseToday = closeTodayTotal / closeTodayCount;
                                    // countReduce is at least 1 here because maxStock is greater
                                    // than closeTodayCount.
                                    float priceReduce =totalPriceReduce / countReduce;

                                    // The available amounts are counts minus the frozen amounts
                                    // from GetDJSL or GetJCDJSL, floored at 0.
                                    int canDeduceCount = countReduce - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code3, market3, bOpen, 0);
                                    if(canDeduceCount < 0)
                                    {
                                        canDeduceCount = 0;
                                    }
                                    int canDeduceCountCloseToday = closeTodayCount - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code3, market3, bOpen, 0);
                                    if(canDeduceCountCloseToday < 0)
                                    {
                                        canDeduceCountCloseToday = 0;
                                    }

                                    //format price
                                    String format = String.valueOf(dealedAverage);
                                    int index = format.indexOf(".");
                                    int length = 0;
                                    if (index > 0 && index < (format.length() - 1))
                                    {
                                        String s1 = format.substring(index + 1);
                                        length = s1.length();
                                    }
                                    // The doubled % yields a literal "%", so the result is a
                                    // format such as "%.2f".
                                    String formatString = "%%.%df";
                                    String finalString = String.format(formatString, length);
                                    String resultString = String.format(finalString, priceReduce);

                                    JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                                    row.put("135", String.valueOf(countReduce));
                                    row.put("137", String.valueOf(canDeduceCount));
                                    row.put("136", resultString);
                                    row.put("1007", '2');
                                    row.put("244", String.valueOf(dealedCount));

                                    //插入新的持仓记录
                                    row = new JSONObject();
                                    row.put("63", code3);
                                    row.put("64", dir);
                                    row.put("54", market3);
                                    row.put("141", "0");
                                    row.put("136", String.format(finalString, priceCloseToday));
                                    row.put("137", String.valueOf(canDeduceCountCloseToday));
                                    row.put("112", String.valueOf(mmlb));
                                    row.put("135", String.valueOf(closeTodayCount));
                                    row.put("244",  String.valueOf(dealedCount));
                                    row.put("1007", '1');

                                    // The new today row goes right after its source row. The j++
                                    // below, plus the loop's own j++, steps past it.
                                    arrHoldStockCopy.add(j+1, row);
                                    j++;
                                }
                            }
                        }
                        else
                        {
                            JSONObject row = (JSONObject) arrHoldStockCopy.get(j);
                            row.put("244", String.valueOf(dealedCount));
                            row.put("1007", '2');
                        }
                    }
                }
                else
                {
                    // There are no today deals, so only dealed counts are copied onto the copy's
                    // rows.
                    int dealedCount = 0;
                    for (int i = 0; i < arrHoldStockCopy.size(); i++)
                    {
                        JSONObject holdStock = (JSONObject) arrHoldStockCopy.get(i);
                        String code = holdStock.getAsString("63");
                        String market = holdStock.getAsString("54");

                        int dealedCountTmp = dealedList.size();
                        if(dealedCountTmp > 0)
                        {
                            for(int n2=0; n2<dealedCountTmp;n2++)
                            {
                                JSONObject order = (JSONObject) dealedList.get(n2);
                                String market5 = order.getAsString("54");

                                code2 = order.getAsString("63");
                                market2 = market5;
                                if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                                {
                                    dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                    PbSTD.StringToValue(order.getAsString("245"));
                                    break;
                                }
                            }
                            holdStock.put("244", String.valueOf(dealedCount));
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides an order into mRecord1 (flag '1'), mRecord2 (flag '2') and mRecord3 (the rest), with
     * mRecord3 taking whatever the first two cannot cover. All three are cleared first, so a row
     * that does not match leaves zero quantities.
     */
    private void splitOrder(PbTradeLocalRecord record)
    {
        mRecord1.clear();
        mRecord2.clear();
        mRecord3.clear();
        mRecord1.mWTSL = "0";
        mRecord2.mWTSL = "0";
        mRecord3.mWTSL = "0";
        int cn = 0;
        int cn2 = 0;
        if(mHoldStockCopy != null)
        {
            JSONArray array = (JSONArray) mHoldStockCopy.get("data");
            // With no rows, the whole order goes to mRecord3. The early return skips the quantity
            // split, so only mRecord3 keeps the full quantity.
            if (array == null)
            {
                mRecord3.mStockCode = record.mStockCode;
                mRecord3.mMarketCode = record.mMarketCode;
                mRecord3.mWTPrice = record.mWTPrice;
                mRecord3.mKPBZ = record.mKPBZ;
                mRecord3.mMMLB = record.mMMLB;
                mRecord3.mGDZH = record.mGDZH;
                mRecord3.mXWH = record.mXWH;
                mRecord3.mSJType = record.mSJType;
                mRecord3.mWTSL = record.mWTSL;
                return;
            }

            boolean foundPJ = false;
            for (int i=0;i<array.size();i++)
            {
                JSONObject rc = (JSONObject) array.get(i);
                String code = rc.getAsString("63");
                String market = rc.getAsString("54");
                String buysell = rc.getAsString("112");
                // A row matches on the opposite side. An order with "112" value '1' matches rows
                // marked '0', and any other order matches rows marked '1'.
                char bs = (record.mMMLB == '1') ? '0' : '1';

                if (record.mStockCode.equalsIgnoreCase(code)
                    && record.mMarketCode.equalsIgnoreCase(market)
                    && (bs == buysell.charAt(0)))
                {
                    mRecord2.mStockCode = code;
                    mRecord2.mMarketCode = market;
                    mRecord1.mStockCode = code;
                    mRecord1.mMarketCode = market;
                    mRecord3.mStockCode = code;
                    mRecord3.mMarketCode = market;

                    boolean bOpen;
                    boolean isSupportPingjin = PbTradeData.IsTradeMarketSupportPingJin(record.mMarketCode);
                    if (isSupportPingjin)
                    {
                        char kpbz = '2';
                        // With no "503" value the flag defaults to '2', and such a row is handled
                        // by the first branch, not the '1' branch.
                        String sKpbz = rc.getAsString("503");
                        if (null != sKpbz) {
                            kpbz = sKpbz.charAt(0);
                        }

                        boolean bClose = (kpbz == '1');
                        if (!bClose)
                        {
                            bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                            mRecord1.mWTPrice = record.mWTPrice;
                            mRecord3.mWTPrice = record.mWTPrice;

                            String dsString = rc.getAsString("137");
                            int dj = 0;
                            // "-99999999" means the amount is not given. It is then worked out as
                            // "135" minus the frozen amount from GetDJSL, floored at 0. For
                            // example, 10 - 4 = 6.
                            if (dsString.equalsIgnoreCase("-99999999"))
                            {
                                dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                                int ds = Integer.valueOf(rc.getAsString("135"));
                                ds -= dj;
                                if(ds < 0)
                                {
                                    ds = 0;
                                }
                                dsString = PbSTD.IntToString(ds);
                            }

                            // If several rows match, the last one sets cn or cn2, not their sum.
                            cn = Integer.valueOf(dsString);

                            mRecord1.mKPBZ = '1';
                            mRecord1.mMMLB = record.mMMLB;
                            mRecord3.mKPBZ = record.mKPBZ;
                            mRecord3.mMMLB = record.mMMLB;

                            mRecord1.mGDZH = record.mGDZH;
                            mRecord1.mXWH = record.mXWH;
                            mRecord1.mSJType = record.mSJType;
                            mRecord3.mGDZH = record.mGDZH;
                            mRecord3.mXWH = record.mXWH;
                            mRecord3.mSJType = record.mSJType;
                        }
                        else
                        {
                            bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                            mRecord2.mWTPrice = record.mWTPrice;
                            mRecord3.mWTPrice = record.mWTPrice;

                            String dsString = rc.getAsString("137");

                            int dj = 0;
                            if (dsString.equalsIgnoreCase("-99999999"))
                            {
                                dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                                int ds = Integer.valueOf(rc.getAsString("135"));
                                ds -= dj;
                                if(ds < 0)
                                {
                                    ds = 0;
                                }
                                dsString = PbSTD.IntToString(ds);
                            }

                            cn2 = Integer.valueOf(dsString);

                            mRecord2.mKPBZ = '2';
                            mRecord2.mMMLB = record.mMMLB;
                            mRecord3.mKPBZ = record.mKPBZ;
                            mRecord3.mMMLB = record.mMMLB;

                            mRecord2.mGDZH = record.mGDZH;
                            mRecord2.mXWH = record.mXWH;
                            mRecord2.mSJType = record.mSJType;
                            mRecord3.mGDZH = record.mGDZH;
                            mRecord3.mXWH = record.mXWH;
                            mRecord3.mSJType = record.mSJType;
                        }
                        foundPJ = true;
                    }
                    else
                    {
                        bOpen = (0 == PbSTD.StringToValue(rc.getAsString("112")));

                        mRecord1.mWTPrice = record.mWTPrice;
                        mRecord3.mWTPrice = record.mWTPrice;

                        String dsString = rc.getAsString("137");

                        int dj = 0;
                        if (dsString.equalsIgnoreCase("-99999999"))
                        {
                            dj = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market,  bOpen, 0);
                            int ds = Integer.valueOf(rc.getAsString("135"));
                            ds -= dj;
                            if(ds < 0)
                            {
                                ds = 0;
                            }
                            dsString = PbSTD.IntToString(ds);
                        }

                        cn = Integer.valueOf(dsString);

                        mRecord1.mKPBZ = '1';
                        mRecord1.mMMLB = record.mMMLB;
                        mRecord3.mKPBZ = record.mKPBZ;
                        mRecord3.mMMLB = record.mMMLB;

                        mRecord1.mGDZH = record.mGDZH;
                        mRecord1.mXWH = record.mXWH;
                        mRecord1.mSJType = record.mSJType;
                        mRecord3.mGDZH = record.mGDZH;
                        mRecord3.mXWH = record.mXWH;
                        mRecord3.mSJType = record.mSJType;
                        foundPJ = true;
                    }
                }
            }
                    if (!foundPJ)
                    {
                        mRecord3.mStockCode = record.mStockCode;
                        mRecord3.mMarketCode = record.mMarketCode;
                        mRecord3.mWTSL = record.mWTSL;
                        mRecord3.mWTPrice = record.mWTPrice;
                        mRecord3.mKPBZ = record.mKPBZ;
                        mRecord3.mMMLB = record.mMMLB;
                        mRecord3.mGDZH = record.mGDZH;
                        mRecord3.mXWH = record.mXWH;
                        mRecord3.mSJType = record.mSJType;
            }
        }

        // Integer.valueOf throws if mWTSL is not numeric.
        int total = Integer.valueOf(record.mWTSL);
        // The flag '2' part (cn2) is filled first. If cn plus cn2 is more than the total, cn is
        // trimmed, and if cn2 alone is more, cn2 takes the whole total. For example, total 10, cn
        // 6, cn2 7 gives cn2 7, cn 3, cn3 0. Total 5 with cn2 7 gives cn2 5, cn 0.
        if((cn2 + cn) >total)
        {
            if(total > cn2)
            {
                cn = total - cn2;
            }
            else
            {
                cn = 0;
                cn2 = total;
            }
        }
        int cn3 = total - cn2 - cn;

        mRecord2.mWTSL = String.valueOf(cn2);
        mRecord1.mWTSL = String.valueOf(cn);
        mRecord3.mWTSL = String.valueOf(cn3);
    }

    /**
     * Sends the order in pieces of the configured size, or as one order. The loading view is shown
     * either way.
     */
    public void submitSplitOrder(PbTradeLocalRecord record, boolean newOrder)
    {
        // A stored value of 0, or one not smaller than the quantity, means the order is not split.
        int splitNumber = PbPreferenceEngine.getInstance().getInt("MySettingConfig",  "DEFAULT_CHAIDAN_NUM_GJS",0);
        int total = PbSTD.StringToInt(record.mWTSL);
        String market = record.mMarketCode;
        String code = record.mStockCode;
        // For example, size 3 and quantity 10 send 3, 3, 3 and 1.
        if((splitNumber > 0) && (splitNumber < total))
        {
            int value = 0;
            if(newOrder)
            {
                if(mOrderIdList == null)
                    mOrderIdList = new ArrayList<>();
                // The id list is reset only for a new order, so resubmits keep the ids already
                // collected.
                mOrderIdList.clear();
            }
            while (total > 0)
            {
                if(total > splitNumber)
                    value = splitNumber;
                else
                    value = total;
                total -= value;
                String vol = PbSTD.IntToString(value);
                char gz = PbJYDefine.DEFAULT_GZ;
                char wtlb = PbJYDefine.DEFAULT_WTLB;
                char ordertype = '2';
                char kpbz = '1';
                String cond = "0";
                int reqId = PbJYDataManager.getInstance().Request_WT( -1, mSessionID, mAccountIndex, market, code,
                    record.mMMLB, record.mKPBZ, vol, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag,
                    record.mSJType, ordertype, gz, wtlb, kpbz, cond);

                if (newOrder)
                {
                    mOrderIdList.add(reqId);
                }

                try {
                    // Sleeps between sends on the calling thread. On a UI thread this blocks the
                    // screen for roughly the piece count times the interval.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showLoadingAndWait();
        }
        else
        {
            char gz = PbJYDefine.DEFAULT_GZ;
            char wtlb = PbJYDefine.DEFAULT_WTLB;
            char ordertype = '2';
            char kpbz= '1';
            String cond = "0";
            // On the unsplit path nothing is sent unless newOrder is true, and the id is stored in
            // slot 10 of mRequestID, which must already exist.
            if (newOrder)
            {
                mRequestID[10] = PbJYDataManager.getInstance().Request_WT(-1, mSessionID, mAccountIndex, market, code, record.mMMLB, record.mKPBZ,
                    record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag,
                    record.mSJType, ordertype, gz, wtlb, kpbz, cond);
            }
            showLoadingAndWait();
        }
    }

    /**
     * Writes the matched dealed count into mHoldStock's own rows, not into the copy, so a later
     * deep copy picks up these values.
     */
    public void fillDealedCounts()
    {
        JSONArray dealedList = new JSONArray();

        //已成交的委托
        JSONObject json = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();

        JSONArray array = (JSONArray) json.get("data");
        if(array != null)
        {
            if(array.size() > 0)  //之前有过委托
            {
                dealedList.addAll(array);
            }

            //更新成交信息
            JSONArray arrayHold = (JSONArray) mHoldStock.get("data");
            String code = null;
            String market = null;
            String code2 = null;
            String market2 = null;

            int dealedCount = 0;
            float dealedAverage = 0;
            if(arrayHold != null && arrayHold.size() > 0)
            {
                arrayHold.size();
                for (int i = 0; i< arrayHold.size();i++)
                {
                    JSONObject holdStock = (JSONObject) arrayHold.get(i);
                    code = holdStock.getAsString("63");
                    market = holdStock.getAsString("54");

                    int dealedCountTmp = dealedList.size();
                    if(dealedCountTmp > 0)
                    {
                        //找到对应的已成交表的记录
                        for(int i2=0; i2<dealedCountTmp;i2++)
                        {
                            JSONObject order = (JSONObject) dealedList.get(i2);
                            String market3 = order.getAsString("54");

                            code2 = order.getAsString("63");
                            market2 = market3;
                            if(code2.equalsIgnoreCase(code) && market2.equalsIgnoreCase(market))
                            {
                                dealedCount = (int) PbSTD.StringToValue(order.getAsString("244"));
                                dealedAverage =  PbSTD.StringToValue(order.getAsString("245"));
                                break;
                            }
                        }

                        // Rows with no match keep the count from the last matched row, because
                        // dealedCount is not reset inside the loop.
                        holdStock.put("244",String.valueOf(dealedCount));
                    }
                }
            }
        }
    }

}
