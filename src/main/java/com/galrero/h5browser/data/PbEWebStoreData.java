/*
 * Process-wide in-memory string store: one HashMap behind a lazily created singleton, with put,
 * get, clear and per-key removal. Reads never return null, so callers get an empty string for
 * missing keys.
 */
package com.galrero.h5browser.data;

import java.util.HashMap;

public class PbEWebStoreData {

    private HashMap<String,String> store = new HashMap<>();

    private PbEWebStoreData() {

    }

    private static class PbEWebStoreDataHolder {
        /**
         * Built when the holder class is first touched, which the JVM does once and thread-safely,
         * on the first getInstance call.
         */
        private final static PbEWebStoreData INSTANCE = new PbEWebStoreData();
    }

    public static PbEWebStoreData getInstance() {
        return PbEWebStoreDataHolder.INSTANCE;
    }

    /**
     * 存入指定的内存数据
     */
    public boolean put(String key, String value){
        if(store == null){
            store = new HashMap<>();
        }
        store.put(key, value);
        // Always reports success, and an existing value for the key is replaced.
        return true;
    }

    /**
     * 根据key获取value
     */
    public String get(String key){
        String value;
        if(null == store){
            value = "";
        }else{
            value = store.get(key);
            // Both an absent key and a stored null value read back as "".
            if(null == value){
                value = "";
            }
        }
        return value;
    }

    /**
     * 清空内存数据
     */
    public void clear(){
        store.clear();
    }

    /**
     * 清除某一个key的内存数据
     */
    public void clearWithKey(String key){
        store.remove(key);
    }

}
