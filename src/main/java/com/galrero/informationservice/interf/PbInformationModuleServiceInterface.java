/*
 * Query contract of the news service. Each list or detail query takes a caller tag (userdata) and
 * a chart id, with the request given either as a JSON string or as a URL. Three getters report the
 * service's name, run status and version.
 */
package com.galrero.informationservice.interf;

/**
 * The news service registered as "PbModuleInformation": list and detail queries answer through
 * the module callback and return a request number (-1 when refused).
 */
public interface PbInformationModuleServiceInterface {
    String getInformationModuleName();

    String getInformationRunStatus();

    String getInformationVersion();

    int inforQueryDetailWithJson(int userdata, int chartId, String jsonString);

    int inforQueryDetailWithUrl(int userdata, int chartId, String urlString);

    int inforQueryListWithJson(int userdata, int chartId, String jsonString);

    int inforQueryListWithJsonRe(int userdata, int chartId, String jsonString);

    int inforQueryListWithUrl(int userdata, int chartId, String urlString);

    int inforQueryListWithUrlRe(int userdata, int chartId, String urlString);
}
