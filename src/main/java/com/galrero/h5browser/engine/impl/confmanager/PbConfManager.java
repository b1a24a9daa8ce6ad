/*
 * Resolves page addresses for the H5 engine and decides whether a module may load them, based on
 * JSON files under the app's files folder. The constructor reads the redirect file for the current
 * jgid and the shared permission file once. Later setJGID or restoreJGID calls change the paths
 * that getValidUrl and redirectRecursive build, but they do not reload that configuration.
 * getValidUrl turns a relative page path into a file URL under baseUrl, first passing it through
 * redirectToUrl, which rewrites the module part of the path up to the configured step count.
 * queryPermission resolves the address through getValidUrl, then checks remote addresses against
 * the whitelist and local ones against the blacklist.
 */
package com.galrero.h5browser.engine.impl.confmanager;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbMODULE_NAME;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 配置信息维护者
 * 跳转配置信息
 * 黑白名单配置
 */

public class PbConfManager {
    // 基础URL
    private final String baseUrl = "file://" + PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath()+"/pbres/";
    /**
     * Starts as "-1", but the constructor replaces it with the value from PbGlobalData before the
     * redirect file is loaded.
     */
    private String jgid = "-1";
    public void setJGID(String jgid){
        this.jgid = jgid;
    }
    public String getJGID(){
        return jgid;
    }
    // 黑、白名单配置信息
    private JSONArray whitelist;
    private JSONArray blacklist;

    // 当前跳转步数
    private int redirectStep;
    // 跳转原始信息
    private JSONObject redirectConf;
    // 跳转映射配置
    private JSONObject redirectData;

    /**
     * The first call also reads both configuration files, on the calling thread.
     */
    public static PbConfManager getInstance()
    {
        PbConfManager manager = instance;
        if (manager == null)
            synchronized (PbConfManager.class) {
                manager = instance;
                if (manager == null) {
                    instance = manager = new PbConfManager();
                }
            }
        return manager;
    }
    private static volatile PbConfManager instance = null;

    private PbConfManager() {
        jgid = PbGlobalData.getInstance().getJGID();
        // 加载跳转配置
        loadRedirect();
        // 加载黑白名单配置
        loadPermission();
    }

    public void restoreJGID(){
        this.jgid = PbGlobalData.getInstance().getJGID();
    }

    /**
     * 黑、白名单验证
     *
     * 黑、白名单是针对页面资源的
     * 因此本地资源标准路径就是相对 ${baseUrl} 的正斜杠开头绝对相对路径 如：/1000/Conf/permission.json
     * 网络资源标准路径就是完整的url
     *@param url 页面请求路径
     * @param modulName 模块名称
     **/
    public boolean queryPermission(String url, PbMODULE_NAME modulName){
        // 空值直接通过验证
        if(TextUtils.isEmpty(url)||modulName==null){
            return true;
        }

        String modul = modulName.getName();
        boolean result = false;

        // The check runs on the resolved address, so redirects and the "/1000/" to "/public/"
        // rewrite are applied before any list is matched.
        String validUrl = getValidUrl(url);

        // 网络资源
        if(validUrl.startsWith("http")){
            // A whitelist entry grants access when its address is a prefix of the URL and its
            // module array names this module, compared ignoring case. Without such a match, every
            // module except WT is still allowed.
            if(whitelist!=null&&whitelist.size()>0){
                for (Object o : whitelist) {
                    JSONObject lst = (JSONObject) o;
                    if(validUrl.startsWith(lst.getAsString("address"))){
                        JSONArray mode = (JSONArray) lst.get("module");
                        for (Object m : mode) {
                            if(modul.equalsIgnoreCase((String)m)){
                                return true;
                            }
                        }
                    }
                }
            }
            // 白名单中未找到匹配项
            result = modulName != PbMODULE_NAME.WT;

        // 本地资源
        }else{
            // Keeps the path from the slash just before the part after "pbres/". For
            // ".../pbres/public/hq/index.html" the suffix is "/public/hq/index.html", the form
            // that blacklist addresses use.
            String suffix = validUrl.substring(validUrl.indexOf("pbres/")+"pbres/".length()-1);


            boolean flag = true;
            // Access is denied only when a blacklist entry's address is a prefix of the suffix and
            // its module array contains this module. Entries that match by address but not by
            // module leave flag true, and the scan goes on. With no blacklist, or an empty one,
            // every local page passes.
            if(blacklist!=null&&blacklist.size()>0){
                for (Object o : blacklist) {
                    JSONObject lst = (JSONObject) o;

                    if(suffix.startsWith(lst.getAsString("address"))){
                        JSONArray mode = (JSONArray) lst.get("module");
                        for (Object m : mode) {
                            if(modul.equalsIgnoreCase((String)m)){
                                flag = false;
                                break;
                            }
                            flag = true;
                        }
                        if(!flag){
                            result = false;
                            break;
                        }
                    }
                }
                result = flag;
            }else{
                result = true;
            }
        }

        return result;

    }

    /**
     * 加载黑白名单配置信息
     */
    private void loadPermission() {
        String baseDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        File file = new File(baseDir.concat("/").concat("pbres/conf/permission.json"));
        // The list file is shared by all jgid values. If it is missing, empty or fails to parse,
        // both lists stay null. Remote pages then pass for every module except WT, and all local
        // pages pass.
        if(file.exists()&&file.length()>0){
            JSONObject permission = null;
            try {
                permission = readJson("pbres/conf/permission.json",JSONObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            applyPermission(permission);
        }
    }

    /**
     * 加载本地和网络资源名单配置
     * 本地为黑名单 网络为白名单
     * @param permission 配置对象
     */
    private void applyPermission(JSONObject permission){
        if(permission != null){
            whitelist = (JSONArray) permission.get("whitelist");
            blacklist = (JSONArray) permission.get("blacklist");
        }
    }

    /**
     * 加载跳转配置
     */
    private void loadRedirect() {

        // For example, jgid "1000" reads "pbres/public/conf/redirect.json", while "2001" reads
        // "pbres/2001/conf/redirect.json".
        String path = "pbres/".concat(jgid).concat("/conf/redirect.json").replace("/1000/","/public/");
        String dir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        File file = new File(dir.concat("/").concat(path));
        // When the file is missing, redirectStep keeps its default of 0, which redirectRecursive
        // treats like -1: no redirection.
        if(file.exists()&&file.length()>0){
            try {
                redirectConf = readJson(path,JSONObject.class);
            } catch (Exception e) {
                redirectConf = null;
                e.printStackTrace();
            }
            if(redirectConf != null) {
                Number stepNumber = redirectConf.getAsNumber("step");
                // 跳转次数大于0 则启用跳转
                if(stepNumber != null && stepNumber.intValue() > 0) {
                    redirectStep = stepNumber.intValue();
                    loadRedirectData();
                }else{
                    redirectStep = -1;
                }
            }else{
                redirectStep = -1;
            }
        }

    }

    /**
     * 加载跳转地址映射信息
     */
    private void loadRedirectData() {
        if(redirectConf!=null) {
            redirectData = (JSONObject) redirectConf.get("data");
        }
    }

    /**
     * 读取本地JSON
     * @param classz 最终类型
     */
    private <T> T readJson(String path,Class<T> classz){
        // The path is relative to the files folder. Returns null if the file is missing or if
        // reading or parsing fails; either way, the stream is passed to PbH5Utils.closeStream in
        // finally.
        T t = null;
        FileInputStream iClose = null;
        Context context = PbGlobalData.getInstance().getContext();
        try {
            File file = new File(context.getFilesDir().getAbsolutePath()+"/"+path);
            if(file.exists()){
                iClose = new FileInputStream(file);

                t = JSONValue.parse(iClose,classz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PbH5Utils.closeStream(iClose);
        }
        return t;
    }

    /**
     * 获取重定向的有效地址(按配置的跳转次数重定向 直到没有映射地址)
     */
    public String redirectToUrl(String url){
        // Each rewritten URL is added to this list. Its size counts the steps taken and stops the
        // recursion at redirectStep.
        List<StringBuilder> statistics = new LinkedList<StringBuilder>();
        return redirectRecursive(new StringBuilder(url),statistics);
    }

    /**
     * 递归重定向
     * @param originUrl 原始地址
     * @param statistics 历史跳转统计
     */
    private String redirectRecursive(StringBuilder originUrl, List<StringBuilder> statistics) {
        // 空判断
        if(TextUtils.isEmpty(originUrl)){
            return "";
        }
        // 不启用跳转 或 跳转次数已达到上限 则将最后一次地址返回
        if(redirectStep<=0){
            return originUrl.toString();
        }else if(statistics.size() == redirectStep){
            return statistics.get(statistics.size()-1).toString();
        }
        final String module;
        try {
            originUrl = new StringBuilder(originUrl.toString());
            // 获取当前模块英文缩写
            module = PbH5Utils.getModuleFromUri(originUrl.toString());
        } catch (Exception e) {
            // 获取模块时发生错误 停止跳转并返回原地址
            return originUrl.toString();
        }
        // 获取映射关系 若有则替换
        String fix = redirectData.getAsString(module);
        if(!TextUtils.isEmpty(fix)){
            StringBuilder fixed = new StringBuilder(originUrl.toString().replace("/".concat(jgid).concat("/").concat(module).concat("/"),"/".concat(fix).concat("/")));
            statistics.add(fixed);
            return redirectRecursive(fixed,statistics);
        }else{
            // 没有符合规则的映射地址 返回原地址
            return originUrl.toString();
        }
    }


    /**
     * 资源地址转换
     */
    public String getValidUrl(String url){
        String result;
        // url为空值 跳转到错误页
        if(TextUtils.isEmpty(url)){
            // Empty input leads to the jgid's error page, with "/1000/" also mapped to the shared
            // "public" folder.
            result = (baseUrl.concat(jgid).concat("/err.html")).replace("/1000/","/public/");
        }else if(url.startsWith("http") || url.startsWith("https")){
            // Remote URLs are only redirected; "https" addresses already pass the "http" test.
            result = redirectToUrl(url);
        }else{
            String path = redirectToUrl("/".concat(jgid).concat("/").concat(url).replaceAll("/{2,}","/"));
            path = path.replace("/1000/","/public/").replaceAll("/+","/");
            result = baseUrl.concat(path).replaceAll("pbres//","pbres/");
        }
        return result;
    }
}
