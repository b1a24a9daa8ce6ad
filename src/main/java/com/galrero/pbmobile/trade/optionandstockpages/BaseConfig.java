/*
 * Loads a JSON configuration object once, at construction: first from
 * pbres/<JGID>/conf/<getFileName()> under the app's files directory, and otherwise from the
 * subclass's default string. The getters read the stored object and return null until one has been
 * loaded.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 配置项
 */
public abstract class BaseConfig {

  private JSONObject config;
  private File configFile;

  /**
   * initConfig runs inside this constructor, so subclass overrides of getFileName and
   * getDefaultConfig execute before the subclass's own field initializers.
   */
  protected BaseConfig() {
    initConfig();
  }

  protected void initConfig() {
    File rootDir = new File(
        PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath() + "/pbres/"
            + PbGlobalData.getInstance().getJGID() + "/conf");
    configFile = new File(rootDir, getFileName());
    // A null result covers a missing file, an empty file and any read or parse failure; each of
    // these falls back to the default string.
    if (null == readConfigFile()) {
      loadConfig();
    }
  }

  public JSONArray getDealings() {
    return null == this.config ? null : (JSONArray) this.config.get("dealings");
  }

  public JSONArray getEntrust() {
    return null == this.config ? null : (JSONArray) this.config.get("entrust");
  }

  public JSONArray getPosition() {
    return null == this.config ? null : (JSONArray) this.config.get("position");
  }

  protected void loadConfig() {
    this.config = parseJson(getDefaultConfig());
  }

  protected @Nullable
  JSONObject getConfig() {
    return config;
  }

  protected abstract String getFileName();

  protected abstract String getDefaultConfig();

  protected JSONObject readConfigFile() {
    if (configFile == null || !configFile.exists()) {
      return null;
    }
    BufferedReader bf = null;
    try {
      bf = new BufferedReader(new FileReader(configFile));
      StringBuilder sb = new StringBuilder();
      // Lines are joined with no separator, so line breaks are dropped before parsing.
      String s = bf.readLine();
      while (s != null) {
        sb.append(s);
        s = bf.readLine();
      }

      String result = sb.toString();
      config = parseJson(result);
      return config;
    } catch (Exception e) {
      // Failures, including a file whose JSON is not an object, are printed and end in a null
      // return.
      e.printStackTrace();
    } finally {
      PbH5Utils.closeStream(bf);
    }
    return null;
  }

  private JSONObject parseJson(String jsonStr) {
    if (TextUtils.isEmpty(jsonStr)) {
      return null;
    }
    return (JSONObject) JSONValue.parse(jsonStr);
  }
}
