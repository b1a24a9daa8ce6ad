/*
 * Runs the stock buy page with 802501 as its owner, receiver and page id.
 */
package com.galrero.pbmobile.trade;

/**
 * Margin (credit account) buy page: the stock buy page with the margin page ids, so replies to
 * its requests are routed to this page.
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    @Override
    protected void initPageIds() {
        ownerId = 802501;
        receiverId = 802501;
        pageId = 802501;
    }
}
