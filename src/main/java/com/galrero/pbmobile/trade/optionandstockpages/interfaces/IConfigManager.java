/*
 * Declares a source of three ordered string lists plus one default key string.
 */
package com.galrero.pbmobile.trade.optionandstockpages.interfaces;

import java.util.List;

public interface IConfigManager {

    List<String> getFirstList();

    List<String> getSecondList();

    List<String> getThirdList();

    String getDefaultKey();
}
