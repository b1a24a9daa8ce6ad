/*
 * Grid adapter that shows one "name:value" cell for each entry of an extraInfo array, taken from
 * the column configuration and filled from a single JSON record. setData swaps the record and
 * redraws the grid. Each cell's text is built on the adapter's executor and then written to its
 * holder on the main thread.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.PublicExtraInfoViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseExtraInfosAdapter extends BaseTradeAdapter {

    protected JSONObject data;
    protected JSONArray extraInfos;

    private final GridView gridView;

    public BaseExtraInfosAdapter(Context context, GridView gridView, JSONObject data) {
        super(context);
        this.gridView = gridView;
        this.data = data;

        // Called from the constructor, so a subclass implementation runs before subclass fields
        // are initialized. An empty array makes the get below throw IndexOutOfBoundsException.
        JSONArray controlInfos = getExtraInfoList();
        JSONObject mlParam = (JSONObject) controlInfos.get(controlInfos.size() - 1);
        // The last column is checked first. Otherwise the loop, which has no break, keeps the last
        // column marked isExtra. If no column is marked, extraInfos and dataList stay null.
        if ("true".equalsIgnoreCase(mlParam.getAsString("isExtra"))) {
            extraInfos = (JSONArray) mlParam.get("extraInfo");
        } else {
            for (JSONObject m : (Iterable<JSONObject>) (Iterable) controlInfos) {
                if ("true".equalsIgnoreCase(m.getAsString("isExtra"))) {
                    extraInfos = (JSONArray) m.get("extraInfo");
                }
            }
        }

        dataList = extraInfos;
    }

    @Override
    protected void bindView(BaseViewHolder holder, @NonNull Object item, int position, View convertView, ViewGroup parent) {
        loadExtraInfo((PublicExtraInfoViewHolder) holder, item, position, convertView, parent);
    }

    protected BaseViewHolder onCreateViewHolder(Context context) {
        return createViewHolder(context);
    }

    protected void loadExtraInfo(PublicExtraInfoViewHolder holder, @NonNull Object item, int position, View convertView, ViewGroup parent) {
        Observable<StringBuilder> observable = Observable.create(emitter -> {
            StringBuilder sb = new StringBuilder();
            JSONObject info = (JSONObject) item;
            sb.append(info.getAsString("name")).append(":");
            String field = info.getAsString("field");
            String value = "";
            // With no record, the value stays empty, so an entry named A shows "A:". With a record
            // but a missing or empty field, the value becomes "----", giving "A:----".
            if (null != data) {
                value = getFieldValue(field);
                if (TextUtils.isEmpty(value)) {
                    value = "----";
                }
            }
            sb.append(value);
            emitter.onNext(sb);
            emitter.onComplete();
        });

        // Building runs on the executor. The main-thread observer, with a buffer of 100, writes
        // the text into the holder captured at bind time.
        observable.observeOn(AndroidSchedulers.mainThread(), false, 100) //处理主线程
                .subscribeOn(Schedulers.from(executor)) //请求在新线程执行
                .subscribe(result -> {
                    holder.setMemo(result.toString());
                });
    }

    private String getFieldValue(String field) {
        return data.getAsString(field);
    }

    protected PublicExtraInfoViewHolder createViewHolder(Context context) {
        return new PublicExtraInfoViewHolder(context);
    }

    protected abstract JSONArray getExtraInfoList();

    public void setData(JSONObject data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
