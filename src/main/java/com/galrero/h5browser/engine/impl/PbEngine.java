/*
 * Root object of the H5 browser bridge: it owns one implementation per interface group (HQ, INFO,
 * SYS, WS, WT, ZX, YTZ, GP). Java callers reach these through typed getters, and page scripts
 * reach them once injectJsInterface has registered them. Each implementation receives the engine
 * itself, so it can read the owner, receiver, handler and activity stored here. A shared instance
 * comes from getInstance, while the public constructor builds a separate engine bound to a handler
 * and activity. parseUrl delegates address resolution to PbConfManager and records the last
 * address requested.
 */
package com.galrero.h5browser.engine.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;
import com.galrero.h5browser.view.PbWebView;

/**
 *  H5 Engine 根类
 */
public class PbEngine {

    private static volatile PbEngine instance;
    private String currentUrl;
    /**
     * Field initializers run before either constructor body, so each implementation is built while
     * mHandler, activity, mOwner and mReceiver are still unset.
     */
    private final PbHQImpl hqImpl = new PbHQImpl(this);
    private final PbINFOImpl infoImpl = new PbINFOImpl(this);
    private final PbSYSImpl sysImpl = new PbSYSImpl(this);
    private final PbWSImpl wsImpl = new PbWSImpl(this);
    private final PbWTImpl wtImpl = new PbWTImpl(this);
    private final PbZXImpl zxImpl = new PbZXImpl(this);
    private final PbYTZImpl ytzImpl = new PbYTZImpl(this);
    private final PbGPImpl gpImpl = new PbGPImpl(this);
    private PbBaseModule[] modules;
    /**
     * Matched to modules by position: index 0 hqImpl is exposed as pbEHQ, index 6 ytzImpl as
     * pbEMSG and index 7 gpImpl as pbEGP, so both arrays must keep the same length and order.
     */
    private final String [] jsInterfaceNames = {"pbEHQ","pbEINFO","pbESYS","pbEWS","pbEWT","pbEZX","pbEMSG","pbEGP"};
    /**
     * Read by PbGPImpl when sending async requests.
     */
    public int mOwner;
    public int mReceiver;
    public Handler mHandler;
    public Activity activity;
    public boolean mbPagerShow = true;

    /**
     * Used only by getInstance, so the shared engine has no handler or activity, and owner and
     * receiver stay 0 until set.
     */
    private PbEngine() {
        initModules();
    }


    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        mHandler = handler;
        this.activity = activity;
        setOwnerAndReceiver(owner, receiver);
        initModules();
    }

    private void initModules() {
        modules = new PbBaseModule[]{hqImpl, infoImpl, sysImpl, wsImpl, wtImpl, zxImpl, ytzImpl, gpImpl};
    }

    /**
     * Double-checked locking, where the volatile field makes the fully built engine visible to
     * other threads.
     */
    public static PbEngine getInstance() {
        if (null == instance) {
            synchronized (PbEngine.class) {
                if (null == instance) {
                    instance = new PbEngine();
                }
            }
        }
        return instance;
    }

    @SuppressLint("JavascriptInterface")
    public void injectJsInterface(PbWebView webView) {
        if (null != webView) {
            // Relies on modules having at least as many entries as jsInterfaceNames.
            for (int index = 0; index < jsInterfaceNames.length; index++)
                webView.addJavascriptInterface(modules[index], jsInterfaceNames[index]);
        }
    }

    public void setHandler(Handler handler) {
        // A null handler is ignored, so the previous one is kept.
        if (null != handler) {
            this.mHandler = handler;
        }
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public void setPagerShow(boolean pagerShow) {
        // Updates only the HQ module's flag, not this engine's mbPagerShow.
        this.hqImpl.mbPagerShow = pagerShow;
    }

    /**
     * 行情类接口
     */
    public HQInterface HQ() {
        return hqImpl;
    }

    /**
     * 资讯类接口
     */
    public INFOInterface INFO() {
        return infoImpl;
    }

    /**
     * 系统类接口
     */
    public SYSInterface SYS() {
        return sysImpl;
    }

    /**
     * 传输层接口
     */
    public WSInterface WS() {
        return wsImpl;
    }

    /**
     * 交易类接口
     */
    @Nullable
    public WTInterface WT() {
        return wtImpl;
    }

    /**
     * 在线业务和消息接口
     */
    @Nullable
    public ZXInterface ZX() {
        return zxImpl;
    }

    public YTZInterface MSG() {
        return ytzImpl;
    }

    /**
     * 解析url
     *
     * @param url 待解析地址
     * @return 通过解析已经配置好的解析相关数据，将url转换成需要访问的真实地址
     */
    public String parseUrl(String url) {
        // The raw address is recorded before resolution, so getCurrentUrl returns what was asked
        // for, not the resolved address.
        currentUrl = url;
        return PbConfManager.getInstance().getValidUrl(url);
    }

    public String getCurrentUrl() {
        // Never returns null.
        return TextUtils.isEmpty(currentUrl) ? "" : currentUrl;
    }

    /**
     * 设定owner和receiver
     *
     * @param owner    唯一值
     * @param receiver 唯一值
     */
    public void setOwnerAndReceiver(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }



}
