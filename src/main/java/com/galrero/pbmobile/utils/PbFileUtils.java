/*
 * Reads an asset text file whose name is the given url plus ".txt" and decodes it as UTF-8. It
 * returns a fixed Chinese error message instead of throwing when opening or reading fails.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class PbFileUtils {
    /**
     * 读取assets下的文本（自动追加 .txt 后缀）
     */
    public static String readAssetText(Context mContext, String url) {
        String result;
        try {
            InputStream is = mContext.getAssets().open(url+".txt");
            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            result = "读取错误，请检查文件名";
        }
        return result;
    }

}
