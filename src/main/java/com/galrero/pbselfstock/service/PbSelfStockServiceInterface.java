/*
 * Each operation takes the calling page ID and a result ID, plus a plate ID and stock lists as
 * JSON strings where needed. updateSelfStock takes both the new and the original JSON.
 */
package com.galrero.pbselfstock.service;

/**
 * The watchlist service registered as "PbModuleSelfStock"; each call returns a request number,
 * or a negative value when refused.
 */
public interface PbSelfStockServiceInterface {
    int addSelfStock(int pageId, int moduleResultId, String plateId, String stockJson);

    int delSelfStock(int pageId, int moduleResultId, String plateId, String stockJson);

    int updateLocaltoCloud(int pageId, int moduleResultId, String plateId);

    int sycSelfStock(int pageId, int moduleResultId);

    int updateSelfStock(int pageId, int moduleResultId, String plateId, String newStockJson, String orginalStockJson);
}
