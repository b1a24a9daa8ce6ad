/*
 * Declares a single mapping from a title string to another string.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.interfaces;

public interface IMappingData
{
    String translate(String title);
}
