/*
 * Fetches news lists and details over HTTP and delivers each body to the module callback through
 * DataAllReturn. Each public query bumps requestCounter and returns the new value, and that same
 * value travels with every callback for the query so the caller can match them. List queries first
 * return any copy cached in memory or on disk under the full URL. Except in the Re variants, they
 * then fetch from the network and refresh both caches. Detail queries skip the cache. The single
 * shared instance must receive a context and callback through init before any query.
 */
package com.galrero.informationservice;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;
import com.galrero.informationutils.PbInfoConstant;
import com.galrero.informationutils.PbLocalCacheUtils;
import com.galrero.informationutils.PbMemoryCacheUtils;

import java.util.Iterator;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbInformationService implements PbInformationModuleServiceInterface {

    private static PbInformationService instance = null;
    private Context context;
    private int moduleId;
    private PbModuleCallbackInterface callback = null;
    /**
     * Starts at 1 and is incremented before each request, so the first id handed out is 2; the
     * WithUrl variants return -1 without incrementing when the URL is empty.
     */
    private int requestCounter = 1;
    private PbAsyncHttpClient httpClient = null;
    private PbMemoryCacheUtils memoryCache;
    private PbLocalCacheUtils localCache;

    /**
     * 获取缓存数据
     *
     * @param urlString
     * @return
     */
    private String getCachedNews(String urlString) {
        String newsContent = "";
        if (urlString != null && urlString.length() != 0) {
            if (memoryCache == null) {
                memoryCache = new PbMemoryCacheUtils();
            }
            if (localCache == null) {
                localCache = new PbLocalCacheUtils(context);
            }

            // Memory is checked first, and only a null there falls back to the file cache; an
            // empty or null URL returns an empty string without creating either cache.
            newsContent = memoryCache.getNewsFromMem(urlString);
            if (newsContent == null) {
                newsContent = localCache.getNewsFromLocal(urlString);
            }
        }
        return newsContent;
    }

    /**
     * 合并参数串成完整的url
     *
     * @param urlString
     * @param jsonString
     * @return
     */
    private String buildRequestUrl(String urlString, String jsonString) {
        // Parameters are appended straight after the root, so the root has to end in a separator
        // such as '?'; e.g. {"groupIDs":["a","b"],"page":1} yields root +
        // "gcount=2&group1=a&group2=b&page=1".
        StringBuilder sb = new StringBuilder();
        sb.append(urlString);

        if (jsonString != null && jsonString.length() != 0) {
            JSONObject jsonObj = (JSONObject) JSONValue.parse(jsonString);
            //查找数组
            JSONArray groupIDsArray = (JSONArray)jsonObj.get("groupIDs");
            boolean isFirst = true;
            if (groupIDsArray !=null) {
                // Once group parameters are written, every further field needs a leading '&'.
                isFirst = false;
                int count = groupIDsArray.size();
                sb.append("gcount="+count);
                for (int index = 0; index < count; index++) {
                    // Group ids are numbered from 1, and each element is cast to String, so a
                    // non-string id throws.
                    sb.append("&group"+(index+1)+"="+(String)groupIDsArray.get(index));
                }
            }
            //其他字段
            Iterator it = jsonObj.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String)entry.getKey();
                if ("groupIDs".equals(key)) {
                    continue;
                }
                String value = entry.getValue().toString();
                if (isFirst) {
                    sb.append(key + "=" + value);
                    isFirst = false;
                } else {
                    sb.append("&" + key + "=" + value);
                }
            }

            PbLog.i("===InforUrl===", sb.toString());
            return sb.toString();
        } else {
            return sb.toString();
        }
    }

    /**
     * 如果有缓存数据则返回缓存数据
     *
     * @param userdata
     * @param chartId
     * @param urlString
     */
    private void returnCachedData(final int userdata, final int chartId, String urlString) {

        if (urlString == null || urlString.length() == 0) {
            return;
        } else {
            String cachedNews = getCachedNews(urlString);
            // Nothing is sent when there is no cached copy, so the caller gets only the later
            // network reply, if any.
            if (!TextUtils.isEmpty(cachedNews)) {
                callback.DataAllReturn(moduleId, 0, userdata, chartId, requestCounter, 0, 0, 0, cachedNews.length(), cachedNews);
            }
        }
    }

    /**
     * 根据urlString请求列表信息
     *
     * @param userdata
     * @param chartId
     * @param urlString
     */
    private void requestListFromNetwork(final int userdata, final int chartId, final String urlString) {

        if (urlString == null || urlString.length() == 0) {
            return;
        } else {
            if (httpClient == null) {
                httpClient = new PbAsyncHttpClient();
            }

            // Captured now because requestCounter may advance before the asynchronous reply
            // arrives; the reply still carries the id returned for this query.
            final int requestId = requestCounter;
            // No failure handler is overridden for lists, so a failed fetch reports nothing
            // through callback beyond cached data already sent.
            httpClient.get(urlString, new PbAsyncHttpResponseHandler() {

                /**
                 * 网络请求成功，缓存数据
                 */
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (!TextUtils.isEmpty(content)) {
                        if (memoryCache == null) {
                            memoryCache = new PbMemoryCacheUtils();
                        }
                        if (localCache == null) {
                            localCache = new PbLocalCacheUtils(context);
                        }
                        // Only non-empty bodies are cached and returned; the URL is the cache key
                        // that returnCachedData later looks up.
                        localCache.putNewsToLocal(urlString, content);
                        memoryCache.putNewsToMem(urlString, content);

                        callback.DataAllReturn(moduleId, 0, userdata, chartId, requestId, 0, 0, 0, content.length(), content);
                    }
                }
            });
        }
    }

    /**
     * 根据urlString请求详情
     *
     * @param userdata
     * @param chartId
     * @param urlString
     */
    private void requestDetailFromNetwork(final int userdata, final int chartId, final String urlString) {

        if (urlString == null || urlString.length() == 0) {
            return;
        } else {
            if (httpClient == null) {
                httpClient = new PbAsyncHttpClient();
            }

            final int requestId = requestCounter;
            httpClient.get(urlString, new PbAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (!TextUtils.isEmpty(content)) {
                        callback.DataAllReturn(moduleId, 0, userdata, chartId, requestId, 0, 0, 0, content.length(), content);
                    }
                }

                /**
                 * 服务器拒绝(如无此新闻)，错误码-1和服务器的说明返回
                 */
                @Override
                public void onFailure(Throwable error, String content) {
                    // The seventh argument carries -1 to mark failure; the server's text is
                    // forwarded, with length 0 when it is null.
                    callback.DataAllReturn(moduleId, 0, userdata, chartId, requestId, 0, -1, 0, content == null ? 0 : content.length(), content);
                }
            });
        }
    }


    /**
     * Service类的单例方法
     *
     * @return
     */
    public static PbInformationService getInstance() {
        // Double-checked creation under the class lock yields one instance, shared by every module
        // start.
        if (instance == null) {
            synchronized (PbInformationService.class) {
                if (instance == null) {
                    instance = new PbInformationService();
                }
            }
        }
        return instance;
    }


    @Override
    public String getInformationModuleName() {
        return "PbModuleInformation";
    }

    @Override
    public String getInformationRunStatus() {
        // Reports the module's state code as text, e.g. "4" after stop.
        return PbSTD.IntToString(PbInformationModule.getInstance().getModuleState());
    }

    @Override
    public String getInformationVersion() {
        return PbInfoConstant.NEWS_VERSION;
    }

    /**
     * 获取新闻详情
     *
     * @param userdata
     * @param chartId
     * @param jsonString
     * @return
     */
    @Override
    public int inforQueryDetailWithJson(int userdata, int chartId, String jsonString) {
        requestCounter++;

        // The JSON variants never return -1: even with empty JSON, the bare root URL is requested.
        String urlString = buildRequestUrl(PbInfoConstant.DETAIL_ROOT_URL, jsonString);
        requestDetailFromNetwork(userdata, chartId, urlString);
        return requestCounter;
    }

    /**
     * 获取新闻详情
     *
     * @param userdata
     * @param chartId
     * @param urlString
     * @return
     */
    @Override
    public int inforQueryDetailWithUrl(int userdata, int chartId, String urlString) {
        if (urlString == null || urlString.length() == 0) {
            return -1;
        }
        requestCounter++;
        // Detail by URL uses the URL exactly as given, without the configured root.
        requestDetailFromNetwork(userdata, chartId, urlString);
        return requestCounter;
    }

    /**
     * 获取新闻列表
     *
     * @param userdata
     * @param chartId
     * @param jsonString
     * @return
     */
    @Override
    public int inforQueryListWithJson(int userdata, int chartId, String jsonString) {
        requestCounter++;

        String urlString = buildRequestUrl(PbInfoConstant.LIST_ROOT_URL, jsonString);
        // The cached copy goes out synchronously before the network request starts, so a caller
        // may receive two replies with the same id: cached first, then fresh.
        returnCachedData(userdata, chartId, urlString);//如果有缓存先返回缓存数据
        requestListFromNetwork(userdata, chartId, urlString);//然后请求网络列表
        return requestCounter;
    }

    /**
     * 获取新闻列表(根据缓存并取消网络请求方式)
     *
     * @param userdata
     * @param chartId
     * @param jsonString
     * @return
     */
    @Override
    public int inforQueryListWithJsonRe(int userdata, int chartId, String jsonString) {
        requestCounter++;

        // Cache-only: no network request is made, so nothing at all is delivered when the cache is
        // empty.
        String urlString = buildRequestUrl(PbInfoConstant.LIST_ROOT_URL, jsonString);
        returnCachedData(userdata, chartId, urlString);
        return requestCounter;
    }

    /**
     * 获取新闻列表
     *
     * @param userdata
     * @param chartId
     * @param urlString
     * @return
     */
    @Override
    public int inforQueryListWithUrl(int userdata, int chartId, String urlString) {
        if (urlString == null || urlString.length() == 0) {
            return -1;
        }
        requestCounter++;
        returnCachedData(userdata, chartId, urlString);//如果有缓存先返回缓存数据
        requestListFromNetwork(userdata, chartId, urlString);//然后请求网络列表
        return requestCounter;
    }

    /**
     * 获取新闻列表(根据缓存并取消网络请求方式)
     *
     * @param userdata
     * @param chartId
     * @param urlString
     * @return
     */
    @Override
    public int inforQueryListWithUrlRe(int userdata, int chartId, String urlString) {
        if (urlString == null || urlString.length() == 0) {
            return -1;
        }
        requestCounter++;
        returnCachedData(userdata, chartId, urlString);
        return requestCounter;
    }

    /**
     * Context and callback are replaced on every call, but the HTTP client and caches are built
     * only once, so the file cache keeps the first context it was given.
     */
    public void init(Context context, int moduleId, PbModuleCallbackInterface callback) {
        this.context = context;
        this.callback = callback;
        this.moduleId = moduleId;
        if (httpClient == null) {
            httpClient = new PbAsyncHttpClient();
        }
        if (memoryCache == null) {
            memoryCache = new PbMemoryCacheUtils();
        }
        if (localCache == null) {
            localCache = new PbLocalCacheUtils(context);
        }
    }
}
