/*
 * Runs the stock sell page with 802502 as its owner, receiver and page id.
 */
package com.galrero.pbmobile.trade;

/**
 * Margin (credit account) sell page: the stock sell page with the margin page ids, so replies to
 * its requests are routed to this page.
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    @Override
    protected void initPageIds() {
        ownerId = 802502;
        receiverId = 802502;
        pageId = 802502;
    }
}
