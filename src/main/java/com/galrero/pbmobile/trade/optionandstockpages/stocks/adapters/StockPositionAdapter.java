/*
 * Renders the stock position list, where each row's cells are formatted from the position JSON
 * object that row is bound to. The two bindView overloads both reach bindItem, which lets the base
 * class fill the cells and then attaches one click listener to the row's buy, sell and market
 * buttons. formatField handles five field keys itself and computes the float amount and ratio from
 * live quote data held by PbHQDataManager. The listener does its lookups on an io thread and hands
 * the result to the main thread, either as a UI command that opens the quote page or as an
 * order-page index.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockPositionAdapter extends BaseOptionAndStockAdapter {
    public StockPositionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindView(BaseListItemViewHolder holder, @NonNull Object data, int index, View convertView, ViewGroup parent) {
        bindItem(((StockPositionListItem)holder), data, index, convertView, parent);
    }

    @Override
    protected JSONArray getColumns() {
        return StockConfig.getInstance().getPosition();
    }

    @Override
    protected boolean shouldSkipItem(BaseListItemViewHolder holder, JSONObject item, Object data, int index) {
        // Delegates to the isExtraEnabled hook so subclasses can decide per item while working
        // with the concrete StockPositionListItem type.
        return isExtraEnabled(((StockPositionListItem)holder), item, data, index);
    }

    /**
     * The default returns false for every item; override this in a subclass to change it.
     */
    protected boolean isExtraEnabled(StockPositionListItem holder, JSONObject item, Object data, int index) {
        return false;
    }

    /**
     * The base binding must run first. Each bind then creates a new listener tied to this row's
     * data object, so a recycled row never keeps the previous position's listener.
     */
    protected void bindItem(StockPositionListItem holder, @NonNull Object data, int index, View convertView, ViewGroup parent) {
        super.bindView(holder, data, index, convertView, parent);

        // One listener instance serves all three buttons and tells them apart by the view's tag.
        OnExtraButtonsClickedListener listener = new OnExtraButtonsClickedListener(((Activity) context), ((JSONObject) data));
        holder.setBuyClickListener(listener);
        holder.setSellClickListener(listener);
        holder.setMarketClickListener(listener);
    }

    @Override
    protected BaseViewHolder createViewHolder(Context context) {
        return createItem((Activity) context);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter createExtraAdapter(BaseListItemViewHolder viewHolder, @NonNull JSONObject data) {
        return createExtraInfosAdapter(((StockPositionListItem)viewHolder), data);
    }

    /**
     * This overload and the one above both cast to StockPositionListItem, so createViewHolder must
     * keep returning that type.
     */
    @Override
    protected void bindView(BaseViewHolder holder, @NonNull Object data, int index, View convertView, ViewGroup parent) {
        bindItem(((StockPositionListItem)holder), data, index, convertView, parent);
    }

    protected StockPositionListItem createItem(Activity context) {
        return new StockPositionListItem(context);
    }

    /**
     * The default returns null, so a row gets no extra-info adapter unless a subclass overrides
     * this.
     */
    @Nullable
    protected BaseExtraInfosAdapter createExtraInfosAdapter(StockPositionListItem holder, @NonNull JSONObject data) {
        return null;
    }

    @Override
    protected CharSequence formatField(JSONObject data, String field) {
        CharSequence dataString;

        // An empty or null field key shows a placeholder instead of reaching the base formatter.
        if (TextUtils.isEmpty(field)) {
            dataString = "----";
        } else if ("141".equalsIgnoreCase(field)) {
            SpannableStringBuilder content = new SpannableStringBuilder();

            String code = data.getAsString("63");
            String market = data.getAsString("54");
            PbNameTableItem nameItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(market, code);
            // Three decimals is the fallback when the code and market fields do not resolve to a
            // name table item.
            int price_dec = 3;
            if (nameItem != null) {
                price_dec = nameItem.PriceDecimal;
            }
            PbStockRecord record = new PbStockRecord();
            // The amount and the ratio are computed only when the name item exists and a quote
            // record is found for it. Otherwise the two-line placeholder is shown instead.
            if (nameItem != null && PbHQDataManager.getInstance().getHQData_Other().getData(record, nameItem.MarketID, nameItem.ContractID, false))
            {
                BigDecimal lastDecimal = OptionStockUtils.getRecordPrice(record);
                // Fields 135 and 139 must hold numeric strings, because new BigDecimal throws on
                // null or non-numeric text and nothing here catches that.
                BigDecimal volDecimal = new BigDecimal(data.getAsString("135"));
                BigDecimal commDecimal = new BigDecimal(data.getAsString("139"));
                //浮动盈亏
                BigDecimal totalIncomeDecimal = lastDecimal.subtract(commDecimal).multiply(volDecimal);
                String totalIncome = PbTradeDetailUtils.formatNumber(totalIncomeDecimal.toString(), price_dec);
                SpannableString totalSS = new SpannableString(totalIncome);
                int colorID = 0;
                if (totalIncomeDecimal.compareTo(BigDecimal.ZERO)> 0) {
                    colorID = R.color.pb_color2;
                } else if (totalIncomeDecimal.compareTo(BigDecimal.ZERO) < 0) {
                    colorID = R.color.pb_color3;
                } else {
                    colorID = R.color.pb_color18;
                }
                // The ratio on the second line reuses this colour, so both lines show the sign of
                // the amount.
                int color = ((Activity) context).getResources().getColor(colorID);
                totalSS.setSpan(new ForegroundColorSpan(color), 0, totalIncome.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The CRLF splits the cell into two lines: the amount on top and the ratio below.
                content.append(totalSS).append("\r\n");

                //盈亏比例
                BigDecimal incomeDecimal = commDecimal.multiply(new BigDecimal(1000));
                // Both prices are scaled by 1000 before subtracting. The ratio is (last*1000 -
                // cost*1000) / (cost*1000), so the scaling cancels out of the result.
                BigDecimal profitDecimal = lastDecimal.multiply(new BigDecimal(1000)).subtract(incomeDecimal);//盈亏
                SpannableString rateSS = new SpannableString("----");
                // BigDecimal.equals also compares scale, so this test only rejects a zero that has
                // the same scale as BigDecimal.ZERO.
                if (!incomeDecimal.equals(BigDecimal.ZERO))  {
                    String profitRate = "";
                    try {
                        // Example with price_dec 3: 500 / 10000 at scale 5 gives 0.05000, times
                        // 100 gives 5.00000, and "%.2f" turns that into "5.00%". If formatting
                        // throws, the "----" placeholder is kept.
                        profitRate = String.format("%.2f",profitDecimal.divide(incomeDecimal,price_dec + 2,RoundingMode.HALF_UP).multiply(new BigDecimal(100))) + "%";
                        rateSS = new SpannableString(profitRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                rateSS.setSpan(new ForegroundColorSpan(color), 0, rateSS.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                content.append(rateSS);
                dataString = content;
            } else {
                dataString = "----.--\r\n----";
            }
        } else if ("64".equalsIgnoreCase(field)) {
            // Price is on the first line and field 142 on the second. Only the second line is
            // coloured.
            String price = data.getAsString(field);
            String availablequantity = data.getAsString("142");
            SpannableStringBuilder content = new SpannableStringBuilder();
            SpannableString available = new SpannableString(availablequantity);
            available.setSpan(new ForegroundColorSpan(((Activity) context).getResources().getColor(R.color.pb_color1)), 0, available.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            content.append(price).append("\r\n").append(available);
            dataString = content;
        } else if ("135".equalsIgnoreCase(field)) {
            String fieldValue = data.getAsString(field);
            SpannableString fieldValueSS = new SpannableString(fieldValue);
            fieldValueSS.setSpan(new ForegroundColorSpan(((Activity) context).getResources().getColor(R.color.pb_color1)), 0, fieldValueSS.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            dataString = fieldValueSS;
        } else if ("136".equalsIgnoreCase(field)) {
            StringBuffer marketBuffer = new StringBuffer();
            StringBuffer codeBuffer = new StringBuffer();
            // getMarketAndCode fills the two buffers and returns the market as an int. Only the
            // code buffer is used after this.
            int market = PbTradeDetailUtils.getMarketAndCode(data, codeBuffer, marketBuffer);
            String code = codeBuffer.toString();
            int openquantity_pricedec = PbTradeDetailUtils.getPriceDecimal(market, code);
            String originalCostPrice = data.getAsString("136");
            // Cost is shown with one more decimal than the contract's price precision. A contract
            // with 2 price decimals asks formatNumber for 3.
            String costPrice = PbTradeDetailUtils.formatNumber(originalCostPrice, openquantity_pricedec + 1);
            SpannableString costPriceSS = new SpannableString(costPrice);
            costPriceSS.setSpan(new ForegroundColorSpan(((Activity) context).getResources().getColor(R.color.pb_color1)), 0, costPriceSS.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            dataString = costPriceSS;
        } else if ("138".equalsIgnoreCase(field)) {
            StringBuffer marketBuffer = new StringBuffer();
            StringBuffer codeBuffer = new StringBuffer();
            int market = PbTradeDetailUtils.getMarketAndCode(data, codeBuffer, marketBuffer);
            String code = codeBuffer.toString();
            int price_dec = PbTradeDetailUtils.getPriceDecimal(market, code);
            PbStockRecord record = new PbStockRecord();
            // The boolean result is ignored here. If no quote is found, the record stays freshly
            // constructed and is passed to getRecordPriceText as is.
            PbHQDataManager.getInstance().getHQData_Other().getData(record, ((short) market), code, false);
            String priceData = OptionStockUtils.getRecordPriceText(record);
            // Only numeric text is reformatted to the price precision. Anything else from
            // getRecordPriceText is shown unchanged.
            if (PbTradeDetailUtils.isNumeric(priceData)) {
                priceData = PbTradeDetailUtils.formatNumber(priceData, price_dec);
            }
            dataString = priceData;
        } else {
            dataString = super.formatField(data, field);
        }

        return dataString;
    }

    @Override
    public void notifyDataSetChanged() {
        // While scrollIdle is false the refresh request is dropped, not deferred. The next call
        // after scrolling settles redraws the rows.
        if (!scrollIdle) {
            return;
        }

        super.notifyDataSetChanged();
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    /**
     * The marketId and code fields are filled by loadInfo on the io thread. Each branch of onClick
     * calls loadInfo before it reads them.
     */
    static class OnExtraButtonsClickedListener implements View.OnClickListener {
        Activity activity;
        JSONObject object;
        short marketId;
        String code;
        private PbStockRecord stockRecord;
        private String market;

        OnExtraButtonsClickedListener(Activity activity, JSONObject object) {
            this.activity = activity;
            this.object = object;
        }

        @Override
        public void onClick(View v) {
            if(object != null){
                // Every button that uses this listener needs a non-null tag, because toString is
                // called on it directly.
                String tag = v.getTag().toString();
                if ("marketBtn".equalsIgnoreCase(tag)) {
                    Observable.create((emitter)->{
                        // When the cloud token is missing and command 801001 requires registration
                        // login, the register page opens and nothing is emitted, so no navigation
                        // happens.
                        if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
                        {
                            PbRegisterManager.getInstance().openRegisterPage(false);
                            emitter.onComplete();
                        } else {
                            loadInfo(object);
                            PbNameTable nametable = PbHQDataManager.getInstance().getNameTable(marketId);
                            // With no name table for the market, the stream completes without
                            // emitting, and the click does nothing.
                            if (nametable == null) {
                                emitter.onComplete();
                                return;
                            }
                            PbNameTableItem item = new PbNameTableItem();
                            nametable.getItemData(item, marketId, code);
                            //跳转行情页
                            Intent intent = new Intent();
                            intent.putExtra("market", item.MarketID);
                            intent.putExtra("code", item.ContractID);
                            intent.putExtra("groupflag", item.GroupFlag);
                            intent.putExtra("hideflag", "1");
                            intent.putExtra("langflag", "1");
                            // The command is built on the io thread but executed by the subscriber
                            // on the main thread.
                            PbUICommand command = new PbUICommand(801001, activity, intent, false);
                            emitter.onNext(command);
                            emitter.onComplete();
                        }
                    }).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribeOn(Schedulers.io()).subscribe((command)->{
                        PbUIManager.getInstance().execUICommand((PbUICommand) command);
                    });
                } else {
                    // This branch requires the hosting activity to be a PbTradeDetailActivity;
                    // otherwise the cast throws.
                    PbTradeDetailActivity context = (PbTradeDetailActivity) activity;
                    Observable.create((emitter)->{
                        loadInfo(object);
                        PbCodeInfo codeInfo = new PbCodeInfo();
                        codeInfo.MarketID = marketId;
                        codeInfo.ContractID = code;
                        // The current option is set before any index is emitted, so the order page
                        // sees this code when setOrderPageChecked runs.
                        PbGlobalData.getInstance().setCurrentOption(codeInfo);
                        if ("buyBtn".equalsIgnoreCase(tag)) {
                            //跳转买入
                            emitter.onNext(0);
                            emitter.onComplete();
                        } else
                            if ("sellBtn".equalsIgnoreCase(tag))
                            {
                                //跳转卖出
                                emitter.onNext(1);
                                emitter.onComplete();
                            }
                    }).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribeOn(Schedulers.io()).subscribe((o)->{
                        context.setOrderPageChecked(((Integer) o));
                    });
                }
            }
        }

        void loadInfo (JSONObject object) {
            this.object = object;
            code = this.object.getAsString("63");
            market = this.object.getAsString("54");
            this.stockRecord = new PbStockRecord();
            // Converts the trade-side market and code into the short market id that quote lookups
            // use.
            this.marketId = ((short) PbTradeData.GetHQMarketFromTradeMarket(market, code));
            // Fills stockRecord from the quote cache. The record is kept on the listener but is
            // not read anywhere in this class.
            PbHQDataManager.getInstance().getHQData(this.stockRecord, this.marketId, code,false);
        }
    }
}
