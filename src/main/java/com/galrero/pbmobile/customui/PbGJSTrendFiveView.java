/*
 * Shows a five-level quote panel: latest, previous-close, limit-up and limit-down values, plus
 * five sell rows and five buy rows of price and volume, all filled from a PbStockRecord.
 * setStockRecord stores the record and refreshes both parts, and clearValues blanks them. Tapping
 * a buy or sell row sends the price text shown in that row to the Handler given to the
 * constructor, as a message with what set to 11.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGJSTrendFiveView extends LinearLayout {

    public static final String TAG = PbGJSTrendFiveView.class.getSimpleName();

    protected Context context;
    private FiveClickListener clickListener;
    private PbStockRecord stockRecord;
    private DisplayMetrics displayMetrics;
    private Handler handler;

    private TextView latestView; // 最新
    private TextView prevCloseView; // 昨收
    private TextView limitUpView; // 涨停
    private TextView limitDownView;// 跌停

    /**
     * Each array holds five views in level order, with index 0 for level 1. bindClickListeners
     * fills them.
     */
    private TextView[] sellPriceViews;
    private TextView[] sellAmountViews;
    private TextView[] buyPriceViews;
    private TextView[] buyAmountViews;
    private View contentView;

    /**
     * The listener must be created before initView, because initView calls bindClickListeners,
     * which attaches it to the rows.
     */
    public PbGJSTrendFiveView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        clickListener = new FiveClickListener();
        initMetrics();
        initView();
    }

    /**
     * This constructor sets no handler and no click listener. The rows are therefore bound to a
     * null listener, and taps send no message.
     */
    public PbGJSTrendFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMetrics();
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void initMetrics() {
        displayMetrics = PbViewTools.getDisplayMetrics(context);
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout file's own root parameters are dropped. Explicit
        // MATCH_PARENT parameters are set before the view is added.
        contentView = inflater.inflate(R.layout.pb_jy_zq_five_trend_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        addView(contentView);
        setFocusable(true);
        setFocusableInTouchMode(true);

        initAmountViews();
        bindClickListeners();

        // Makes this view fill its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    public void initAmountViews() {
        latestView = (TextView) findViewById(R.id.pb_jy_zq_xj_amount);
        prevCloseView = (TextView) findViewById(R.id.pb_jy_zq_zs_amount);
        limitUpView = (TextView) findViewById(R.id.pb_jy_zq_zt_amount);
        limitDownView = (TextView) findViewById(R.id.pb_jy_zq_dt_amount);
    }

    public void bindClickListeners() {
        // These are the tappable row containers. Each is paired by index with the price views
        // below.
        View buy1 = findViewById(R.id.buy1);
        View buy2 = findViewById(R.id.buy2);
        View buy3 = findViewById(R.id.buy3);
        View buy4 = findViewById(R.id.buy4);
        View buy5 = findViewById(R.id.buy5);
        View sell1 = findViewById(R.id.sell1);
        View sell2 = findViewById(R.id.sell2);
        View sell3 = findViewById(R.id.sell3);
        View sell4 = findViewById(R.id.sell4);
        View sell5 = findViewById(R.id.sell5);

        View[] buyArr = {buy1, buy2, buy3, buy4, buy5};

        View[] sellArr = {sell1, sell2, sell3, sell4, sell5};

        // Views whose ids start with maic go into the sell arrays, and those starting with maij go
        // into the buy arrays.
        TextView sellp1 = (TextView) findViewById(R.id.maic1_price);
        TextView sellp2 = (TextView) findViewById(R.id.maic2_price);
        TextView sellp3 = (TextView) findViewById(R.id.maic3_price);
        TextView sellp4 = (TextView) findViewById(R.id.maic4_price);
        TextView sellp5 = (TextView) findViewById(R.id.maic5_price);

        TextView[] sellpv = {sellp1, sellp2, sellp3, sellp4, sellp5};

        TextView sella1 = (TextView) findViewById(R.id.maic1_amount);
        TextView sella2 = (TextView) findViewById(R.id.maic2_amount);
        TextView sella3 = (TextView) findViewById(R.id.maic3_amount);
        TextView sella4 = (TextView) findViewById(R.id.maic4_amount);
        TextView sella5 = (TextView) findViewById(R.id.maic5_amount);

        TextView[] sellav = {sella1, sella2, sella3, sella4, sella5};

        TextView buyp1 = (TextView) findViewById(R.id.maij1_price);
        TextView buyp2 = (TextView) findViewById(R.id.maij2_price);
        TextView buyp3 = (TextView) findViewById(R.id.maij3_price);
        TextView buyp4 = (TextView) findViewById(R.id.maij4_price);
        TextView buyp5 = (TextView) findViewById(R.id.maij5_price);

        TextView[] buypv = {buyp1, buyp2, buyp3, buyp4, buyp5};

        TextView buya1 = (TextView) findViewById(R.id.maij1_amount);
        TextView buya2 = (TextView) findViewById(R.id.maij2_amount);
        TextView buya3 = (TextView) findViewById(R.id.maij3_amount);
        TextView buya4 = (TextView) findViewById(R.id.maij4_amount);
        TextView buya5 = (TextView) findViewById(R.id.maij5_amount);

        TextView[] buyav = {buya1, buya2, buya3, buya4, buya5};

        sellPriceViews = sellpv;
        sellAmountViews = sellav;
        buyPriceViews = buypv;
        buyAmountViews = buyav;

        // One loop covers both sides because each side has exactly five rows.
        for (int i = 0; i < sellpv.length; i++) {
            buyArr[i].setOnClickListener(clickListener);
            sellArr[i].setOnClickListener(clickListener);
        }
    }

    public void setStockRecord(PbStockRecord record) {
        stockRecord = record;
        updateAmounts();
        updateFiveLevels();
    }

    /**
     * Does nothing until a record is set. Field IDs 5, 1, 70 and 71 fill the latest,
     * previous-close, limit-up and limit-down views. Each view also takes the color PbViewTools
     * returns for that field.
     */
    public void updateAmounts() {
        if (stockRecord != null) {
            latestView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            latestView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

            prevCloseView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
            prevCloseView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));

            limitUpView.setText(PbViewTools.getStringByFieldID(stockRecord, 70));
            limitUpView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));

            limitDownView.setText(PbViewTools.getStringByFieldID(stockRecord, 71));
            limitDownView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
        }
    }

    /**
     * The record's price arrays set the number of rows filled. Each must have at most five
     * entries, since the view arrays hold five. The volume arrays must be at least as long as the
     * matching price arrays.
     */
    public void updateFiveLevels() {
        if (stockRecord == null) return;
        String valueStr = new String();
        for (int i = 0; i < stockRecord.HQRecord.sellPrice.length; i++) {
            valueStr = PbViewTools.formatPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            sellPriceViews[i].setText(valueStr);
            // Price colors are chosen against HQRecord.nLastClear rather than by field ID.
            sellPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));

            // Volumes are divided by the record's VolUnit before formatting and are always shown
            // in opaque black.
            valueStr = PbViewTools.formatVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6,false, true);
            sellAmountViews[i].setText(valueStr);
            sellAmountViews[i].setTextColor(0xFF000000);
        }

        for (int i = 0; i < stockRecord.HQRecord.buyPrice.length; i++) {
            valueStr = PbViewTools.formatPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            buyPriceViews[i].setText(valueStr);
            buyPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

            valueStr = PbViewTools.formatVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, true);
            buyAmountViews[i].setText(valueStr);
            buyAmountViews[i].setTextColor(0xFF000000);
        }
    }

    /**
     * Resets only the text. Colors from earlier updates remain, and the stored record is kept, so
     * the next update refills everything.
     */
    public void clearValues() {
        latestView.setText("---");
        prevCloseView.setText("---");
        limitUpView.setText("---");
        limitDownView.setText("---");

        for (int i = 0; i < 5; i++) {
            buyPriceViews[i].setText("");
            buyAmountViews[i].setText("");
            sellPriceViews[i].setText("");
            sellAmountViews[i].setText("");
        }
    }

    /**
     * Only the ten row containers are registered, so the default case is not reached from this
     * view. If it were, the message would carry an empty string.
     */
    class FiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Requires a non-null handler. The message carries the formatted price text that
            // updateFiveLevels or clearValues last wrote, which is an empty string after
            // clearValues.
            Message msg = handler.obtainMessage();
            msg.what = 11;
            String value = "";
            switch (view.getId()) {
                case R.id.buy1:
                    value = buyPriceViews[0].getText().toString();
                    break;
                case R.id.buy2:
                    value = buyPriceViews[1].getText().toString();
                    break;
                case R.id.buy3:
                    value = buyPriceViews[2].getText().toString();
                    break;
                case R.id.buy4:
                    value = buyPriceViews[3].getText().toString();
                    break;
                case R.id.buy5:
                    value = buyPriceViews[4].getText().toString();
                    break;
                case R.id.sell1:
                    value = sellPriceViews[0].getText().toString();
                    break;
                case R.id.sell2:
                    value = sellPriceViews[1].getText().toString();
                    break;
                case R.id.sell3:
                    value = sellPriceViews[2].getText().toString();
                    break;
                case R.id.sell4:
                    value = sellPriceViews[3].getText().toString();
                    break;
                case R.id.sell5:
                    value = sellPriceViews[4].getText().toString();
                    break;
                default:
                    break;
            }
            msg.obj = value;
            handler.sendMessage(msg);
        }
    }
}
