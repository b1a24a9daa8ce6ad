/*
 * Declares the information calls as pairs of JSON and URL variants, with additional Re forms for
 * list queries; every call returns an int.
 */
package com.galrero.h5browser.engine.interfaces.info;

/**
 * 资讯类接口
 */
public interface INFOInterface {
    int inforQueryDetailWithJson(String jsonString);

    int inforQueryDetailWithUrl(String urlString);

    int inforQueryListWithJson(String jsonString);

    int inforQueryListWithJsonRe(String jsonString);

    int inforQueryListWithUrl(String urlString);

    int inforQueryListWithUrlRe(String urlString);
}
