/*
 * Wraps the system WifiManager for turning Wi-Fi on and off, scanning, joining saved networks,
 * reading the current connection and running a hotspot. startScan caches scan results and saved
 * configurations in fields. getWifiList, getConfiguration, lookUpScan and connectConfiguration
 * only read that cache, so startScan must run first. Likewise, creatWifiLock must run before the
 * lock is acquired or released. Hotspot calls reach isWifiApEnabled, getWifiApConfiguration and
 * setWifiApEnabled through reflection, and enabling Wi-Fi or setting up a hotspot first switches
 * the other one off.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Silences lint's UseValueOf check, which the new Integer(...) in lookUpScan would trigger.
 */
@SuppressLint("UseValueOf")
public class WifiUtil {
	private static final String TAG="WifiUtil";
	private WifiManager  mWifiManager;   //声明一个WifiManager（wifi管理者）
	/**
	 * Null until startScan fills it, like mWifiConfiguration below; the readers of both assume
	 * they are set.
	 */
	private List<ScanResult>   mWifiList;  //网络连接列表
	private List<WifiConfiguration>    mWifiConfiguration; //wifi配置列表
	/**
	 * Package-private and null until creatWifiLock runs; acquireWifiLock and releaseWifiLock use
	 * it directly.
	 */
	WifiManager.WifiLock    mWifiLock;    //声明一个wifi锁
	
	/**
	 * The context is used only to look up the Wi-Fi system service and is not kept.
	 */
	public WifiUtil(Context context) {
		//取得WifiManager对象
		mWifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 	打开WiFi
	 */
	public void openWifi(){
		// Checking first turns the call into a no-op when Wi-Fi is already in the wanted state.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	/**
	 * 	关闭Wifi
	 */
	public void closeWifi(){
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}
	/**
	 *  检查当前WiFi状态
	 */
	public int checkState(){
		// Returns one of WifiManager's WIFI_STATE_* constants, such as WIFI_STATE_ENABLED.
		return mWifiManager.getWifiState();
	}
	
	/**
	 * 	锁定WiFiLock
	 */
	public void acquireWifiLock()
	{
		mWifiLock.acquire();   //加锁
	}
	
	/**
	 * 	解锁WiFiLock
	 */
	public void  releaseWifiLock()
	{
		//判断是否锁定
		if (mWifiLock.isHeld()) {
			mWifiLock.release();    //解锁
		}
	}
	
	
	/**
	 * 	创建一个WiFiLock
	 */
	public void  creatWifiLock(){
		// Each call replaces the field with a new lock, so a lock that was created earlier and is
		// still held can no longer be released through this class.
		mWifiLock=mWifiManager.createWifiLock("Test");
	}
	
	/**
	 * 	得到配置好的
	 * @return
	 */
	public List<WifiConfiguration> getConfiguration(){
		return  mWifiConfiguration;
	}
	
	/**
	 * 	指定配置好的热点
	 * @param index 配置列表中的索引
	 */
	public void connectConfiguration(int index){
		//索引超出配置好的列表时，返回
		if (index>=mWifiConfiguration.size()) {
			// An index at or past the cached list size returns silently; otherwise enableNetwork's
			// second argument, true, disables the other saved networks while connecting.
			return;
		}
		//连接配置
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}
	
	/**
	 * 	扫描wifi
	 */
	public void  startScan(){
		   // startScan only requests a scan, which completes asynchronously, so the lists read
		   // right after it hold whatever results the manager already had.
		   mWifiManager.startScan();
		   mWifiList=mWifiManager.getScanResults();
		   mWifiConfiguration=mWifiManager.getConfiguredNetworks();
	}
	
	
	/**
	 * 	得到wifi列表
	 */
	public List<ScanResult>   getWifiList(){
		return  mWifiList;
	}
	
	
	/**
	 * 	查看扫描结果
	 */
	public StringBuilder   lookUpScan(){
		StringBuilder  stringBuilder=new StringBuilder();
		// Entries are numbered from 1, so the first result is written as "Index_1:" followed by
		// that ScanResult's toString().
		for (int i = 0; i < mWifiList.size(); i++) {
			stringBuilder.append("Index_"+new Integer(i+1).toString()+":");
			//将扫描到的wifi的相关信息 转换成字符串加到stringbuider后面
			stringBuilder.append((mWifiList.get(i)).toString());
			stringBuilder.append("/n");
		}
		return  stringBuilder;
	}
	
	
	/**
	 * 	得到wifi名字(连接成功时有效)
	 */
	public String getWifiName(){
		WifiInfo wifiInfo=mWifiManager.getConnectionInfo();
		String curWifiSsid= "";
		// The SSID is reported only once the supplicant state is COMPLETED; while associating or
		// disconnected, the empty string set above is returned.
		if (wifiInfo!= null && SupplicantState.COMPLETED == wifiInfo.getSupplicantState()) {
			 curWifiSsid = wifiInfo.getSSID();
		}
		
		return  curWifiSsid;
	}
	
	/**
	 *  得到Mac地址
	 */
	public String getMacAddress(){
		WifiInfo wifiInfo=mWifiManager.getConnectionInfo();
		// This and the getters below fall back to "" or 0 when getConnectionInfo returns null.
		return (wifiInfo==null)?"":wifiInfo.getMacAddress();
	}
	
	/**
	 * 	得到接入点的BSSID
	 */
	public String getBSSID(){
		WifiInfo  wifiInfo=mWifiManager.getConnectionInfo();
		return (wifiInfo==null)?"":wifiInfo.getBSSID();
	}
	
	/**
	 * 	得到地址
	 */
	public int getIPAddress(){
		WifiInfo  wifiInfo=mWifiManager.getConnectionInfo();
		
		// The IPv4 address comes as a packed int, not a dotted string.
		return (wifiInfo==null)?0:wifiInfo.getIpAddress();
		
	}
	
	
	/**
	 * 	得到连接的id
	 */
	public int getNetworkId(){
		WifiInfo wifiInfo=mWifiManager.getConnectionInfo();
		return (wifiInfo==null)?0:wifiInfo.getNetworkId();
	}
	
	/**
	 * 	得到wifi的整个信息
	 */
	public String getWifiInfo(){
		WifiInfo wifiInfo=mWifiManager.getConnectionInfo();
		return (wifiInfo==null)?"":wifiInfo.toString();
	}
	
	/**
	 * 	添加一个网络并连接
	 * @param config 配置信息
	 */
	public void addNetwork(WifiConfiguration config){
			
		// The new id goes straight to enableNetwork with disableOthers true; the id and the enable
		// result are only printed to standard output, not returned.
		int wcgId=mWifiManager.addNetwork(config);
		boolean b=mWifiManager.enableNetwork(wcgId, true);
		System.out.println("a--"+wcgId);
		System.out.println("b--"+b);
	}
	
	/**
	 * 	断开指定id的网络
	 */
	public void  disconnectWifi(int networkId){
		// The network is disabled before disconnecting, so the system does not just reconnect to
		// it.
		mWifiManager.disableNetwork(networkId);
		mWifiManager.disconnect();
	} 
	
	/**
	 * 获取热点名称
	 * @return ssid
	 */
	public String getWifiApName() {
		String ssid = "";
		try {
			// The name is read only while the hotspot is on; if a reflective method is missing or
			// fails, the exception is printed and the empty name is returned.
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			boolean enabled = (Boolean) method.invoke(mWifiManager);
			if (enabled) {
				Method method1 = mWifiManager.getClass().getMethod("getWifiApConfiguration");
				WifiConfiguration configuration = (WifiConfiguration) method1.invoke(mWifiManager);
				if (configuration != null) {
					ssid = configuration.SSID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssid;
	}
	
	/**
	 * 判断WIFI是否可用
	 */
    public boolean isWifiEnabled()
    {
        return mWifiManager.isWifiEnabled();
    }
	
	
	/**
	 * 停用/启用WIFI
	 * 
	 * @param enabled
	 *            true启用NET false停用NET
	 * @return true执行成功或已执行 false失败
	 */
	public boolean enableWifi(boolean enabled) {
		try {
			if (enabled) {
				// The return value of disableWifiAp is not checked; enableWifi reports false only
				// when setWifiEnabled itself throws.
				disableWifiAp();// 如果启用WIFI前热点先处于打开状态，停止热点
			}
			mWifiManager.setWifiEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 停用无线热点,判断是否打开 | 执行关闭
	 * @return true已停用或未开启 |false失败
	 */
	private boolean disableWifiAp(){
		boolean result = false;
		try{
			// Both reflective methods are resolved before any state is read, so a device without
			// setWifiApEnabled yields false even when the hotspot is already off.
			Method settingMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			Method getStateMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
			boolean enabled = (Boolean) getStateMethod.invoke(mWifiManager);
			if (enabled){
				Method getConfigMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
				WifiConfiguration wifiConfig = (WifiConfiguration) getConfigMethod.invoke(mWifiManager);
				// The hotspot is stopped with its own current configuration, and
				// setWifiApEnabled's return becomes the result; when it was already off, the
				// result is true at once.
				result = (Boolean) settingMethod.invoke(mWifiManager, wifiConfig, false);
				Log.i(TAG, "setWifiApEnabled false result = " + result);
			}else{
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 开启热点
	 * 
	 * @param apName 热点名称
	 * @param preSharePassword 密码
	 * @param securityType 1开放 2wep 3wpa/wpa2
	 * @return Success or fail
	 */
	public boolean setWifiApConfig(String apName,String preSharePassword,int securityType){
		boolean result=false;
		WifiConfiguration wifiConfig;

		try{
			Log.i(TAG, "setWifiApConfig apName = " + apName );
			// Wi-Fi is switched off before the hotspot is set up; enabled is false here, so
			// enableWifi skips disableWifiAp.
			enableWifi(false);  //停用WIFI
			
			wifiConfig=new WifiConfiguration();
			wifiConfig.allowedAuthAlgorithms.clear();
			wifiConfig.allowedGroupCiphers.clear();
			wifiConfig.allowedKeyManagement.clear();
			wifiConfig.allowedPairwiseCiphers.clear();
			wifiConfig.allowedProtocols.clear();
			wifiConfig.SSID=apName;
			// Type 1 builds an open network, type 2 uses WEP with shared authentication, and type
			// 3 uses WPA-PSK with TKIP and CCMP; types 2 and 3 also set hiddenSSID. Any other
			// value leaves only the SSID set and every allowed* set cleared.
			if (securityType ==1) {//开放
				wifiConfig.wepKeys[0]="";
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.wepTxKeyIndex = 0;
			}else if (securityType==2) {//wep
				wifiConfig.hiddenSSID=true;
				wifiConfig.wepKeys[0] = preSharePassword;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.wepTxKeyIndex = 0;
			}
			else if (securityType==3) {//wpa/wpa2
				wifiConfig.preSharedKey=preSharePassword;
				wifiConfig.hiddenSSID=true;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.status=WifiConfiguration.Status.ENABLED;
			}
		}catch (Exception e){
			return result;
		}

		try{
			Method settingMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			Method getStateMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
			if((Boolean) getStateMethod.invoke(mWifiManager)){
				Method getConfigMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
				WifiConfiguration prevWifiConfig = (WifiConfiguration) getConfigMethod.invoke(mWifiManager);
				// 热点已按相同配置开启时直接返回
				if(prevWifiConfig.SSID.equals(wifiConfig.SSID)){
					// An active "Lab" hotspot with key "abc12345", asked for again as type 3 with
					// "Lab" and "abc12345", is left as is and true is returned. Type 1 has no
					// check, so an open hotspot is always restarted.
					if (securityType==2) {
						if (prevWifiConfig.wepKeys.length>0&&preSharePassword.equals(prevWifiConfig.wepKeys[0])) {
							return true;
						}
					}else if(securityType==3){
						if (preSharePassword.equals(prevWifiConfig.preSharedKey)) {
							return true;
						}
					}
				}
				// Any other running hotspot is stopped with its previous configuration before the
				// new one is started.
				settingMethod.invoke(mWifiManager, prevWifiConfig, false);
				Log.i(TAG, "setWifiApEnabled false result = " + result);
				}
			result = (Boolean) settingMethod.invoke(mWifiManager, wifiConfig, true);
			// The result is overwritten with the hotspot state read back after starting, so it
			// reflects isWifiApEnabled rather than setWifiApEnabled's return value.
			result = (Boolean) getStateMethod.invoke(mWifiManager);
			Log.i(TAG, "setWifiApEnabled true result = " + result);
			
			
		}catch (Exception e){
			// On any exception, such as a missing reflective method or a null previous
			// configuration, the trace is printed and result keeps its last value, which is false
			// if the start was never reached.
			try {
				e.printStackTrace();
			} catch (Exception e2) {
			}
		}
		
		
		return result;
	}
	
    /** 
     *  判断配置文件中是否已经存在该wifi 
     * @param SSID wifi名称 
     * @return 
     */  
    private WifiConfiguration IsExsits(String SSID){  
        List<WifiConfiguration> exitsConfiguration = mWifiManager.getConfiguredNetworks();  
        if(exitsConfiguration != null){  
            for(WifiConfiguration exist:exitsConfiguration){  
                // Saved configurations store the SSID in double quotes, so the plain name is
                // quoted before comparing: Lab matches a stored "Lab". The first match is
                // returned, else null.
                if(exist.SSID.equals("\"" + SSID + "\"")){  
                    return exist;  
                }  
            }  
        }  
        return null;  
    }  
	
	
    /** 
     * 获取当前连接的信号强度等级(0-4)
     */  
    private int getCurWifiRssi(){  
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();  
        int strength = 0;  
        if(wifiInfo != null){  
            int rssi = wifiInfo.getRssi();  
            // RSSI in dBm is bucketed in 20 dB steps: -55 fails the -20 and -40 tests and passes
            // -60, giving 2, while -85 passes none and stays 0, as does missing connection info.
            if (rssi >= -20) {  
                strength = 4;   //信号非常强  
            }else if(rssi >= -40){  
                strength = 3;   //信号强  
            }else if(rssi >= -60){  
                strength = 2;   //信号一般  
            }else if(rssi >= -80){  
                strength = 1;   //信号弱  
            }  
        }  
        return strength;  
    }  
	
	
	
}
