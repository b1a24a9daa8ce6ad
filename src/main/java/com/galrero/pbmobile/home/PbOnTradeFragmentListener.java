/*
 * Navigation callbacks a trade fragment hands to its host; the login type string is passed on as
 * given.
 */
package com.galrero.pbmobile.home;

/**
 * Implemented by the activities hosting the trade fragments: going to the login page or to the
 * trade guide of a login type.
 */
public interface PbOnTradeFragmentListener {
    void gotoLoginFragment();

    void gotoTradeGuideFragment(String loginType);
}
