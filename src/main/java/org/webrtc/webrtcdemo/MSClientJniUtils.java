/*
 * Gathers network facts about the Android device (IPv4 address, subnet mask, gateway, MAC address,
 * whether Ethernet is the active network) and raises the calling thread's scheduling priority. The
 * queries read system services through the Context stored at construction. The IP and MAC queries
 * ask WifiManager first and scan the device's network interfaces only when Wi-Fi gives no usable
 * answer. Errors are logged and turned into return values such as "", a fixed mask or -1 instead
 * of being thrown, and the two static helpers turn raw int and byte values into the text these
 * queries return.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class MSClientJniUtils {
	/**
	 * Every system-service lookup goes through this Context, so each instance query depends on it
	 * being non-null.
	 */
	private final Context context;
	  
	private MSClientJniUtils(Context context) {
	    this.context = context;
	}

	/*
	 * 功能：设置当前线程的优先级
	 * 参数：低时延模式参数，true和false
	 * 返回值：0标识成功，-1标识失败
	 */
	private int SetThreadHighPriority(boolean lowdelay) {
		// Stays 0 unless setThreadPriority throws; the caller only sees 0 or -1, never the
		// exception.
		int success = 0;
		int ThreadPriority = 0;
		if(lowdelay){
		 	ThreadPriority = Process.THREAD_PRIORITY_URGENT_AUDIO;//等价于Process.setThreadPriority(-19);
		}else{
		 	ThreadPriority = Process.THREAD_PRIORITY_AUDIO;//-16
		}

		try {
		 	// Affects only the thread that calls this method, so it must run on the thread whose
		 	// priority should rise.
		 	Process.setThreadPriority(ThreadPriority);
		} catch (Exception e) {
			Log.e("Frank-Debug", "Set thread(" + Process.myTid() + ") priority failed: " + e.getMessage());
		 	success = -1;
		}
		return success;
	}
	/**
	 * 以xxx.xxx.xxx.xxx的格式显示IP地址
	 * @param i
	 * @return
	 */
	public static String FormatIP(int i) 
	{
		return Formatter.formatIpAddress(i);
	}

	/**
	 * 以xx-xx-xx-xx-xx-xx的方式格式化MAC地址，网卡都可以使用这种方式
	 * @param mac
	 * @return
	 */
	public static String FormatMac(byte[] mac) 
	{
		// An empty array yields ""; for example {0x0A, (byte)0xFF} yields "0a-ff".
		final int N = mac.length;
		StringBuffer sb = new StringBuffer(N);
		  for (int i=0; i<N; i++) {
			  // Masking with 0xff maps the signed byte to 0..255, so byte -1 gives "ff" rather
			  // than "ffffffff".
			  String hex = Integer.toHexString(0xff & mac[i]);
			  if (hex.length() == 1) {
				  sb = sb.append('0').append(hex);
			  } else {
				  sb = sb.append(hex);
			  }
			  // A dash goes only between bytes, never after the last one.
			  if (i+1 < N) {
				  sb.append('-');
			  }
		  }
		return String.valueOf(sb);
	}

	/**
	 * 获取安卓当前设置的IP地址
	 * @return
	 */
	private String GetHostIp()  
	{
		// An empty string is the failure marker; both lookups and the final return rely on it.
		String ip_str = "";
		try {
			//第一种获取方式：
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null) {
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				if(wifiinfo != null) {
					ip_str = FormatIP(wifiinfo.getIpAddress());
					Log.e("Frank-Debug", "GetHostIp fromWifi: " + ip_str);
					if(ip_str.equals("0.0.0.0")) {
						ip_str = ""; //字符串赋值为空，表示本次获取失败。
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Frank-Debug", "GetHostIp: " + ex.toString());
		}

		if(ip_str.isEmpty()) {
			try {
				//第二种获取方式，遍历本机的所有可用网络，找到第一个通过有线连接的网络（当前设备会有很多个网络接口，比如wlan0,lo等，这些都要遍历到）
				//先获取所有的网络接口
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				//遍历所有的网络接口
				while (en.hasMoreElements() && ip_str.isEmpty()) {
					// The outer loop ends as soon as ip_str is set, so the first matching eth0 or
					// eth1 address wins.
					NetworkInterface ni = en.nextElement();
					//判断该网络接口是否是可用的，以及是否是有线网络接口，
					//在安卓手机上，有线网络接口名字有的叫做eth0,有的叫eth1,有的叫eth2，也可能叫做en1，en2等等，所以暂按照
					//eth0和eth1来判断是否是有线网络接口.
					if(ni.isUp() && (ni.getName().toLowerCase().equals("eth0") || ni.getName().toLowerCase().equals("eth1"))) {
						//获取该网络接口的所有IP地址
						Enumeration<InetAddress> ipEnumeration = ni.getInetAddresses();
						while (ipEnumeration.hasMoreElements()) {
							InetAddress inetAddress = ipEnumeration.nextElement();
							//如果包含IPv4地址，则取出该IPv4地址。
							if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
								if(inetAddress.getHostAddress() != null && !inetAddress.getHostAddress().toString().equals("null")) {
									// The break below leaves only the inner loop; the outer loop
									// then stops because ip_str is no longer empty.
									ip_str = inetAddress.getHostAddress().toString().trim();
									Log.e("Frank-Debug", "GetHostIp fromEth: " + ip_str);
									//找到第一个可正常获取的ip地址，跳出循环
									break;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Log.e("Frank-Debug", "GetHostIp: " + ex.toString());
			}
		}

		return ip_str;
	}

	/**
	 * 获取子网掩码
	 * @return
	 */
	private String GetNetMask() {
		String netmask = "255.255.255.255"; //无法正常获取子网掩码时返回该值
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null) {
				DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
				if(dhcpinfo != null) {
					netmask = FormatIP(dhcpinfo.netmask);
					return netmask;
				}
			}
		} catch (Exception ex) {
			Log.e("Frank-Debug", "GetGateWay: " + ex.toString());
		}

		return netmask;
	}


	/**
	 * 获取网关地址
	 * @return
	 */
	private String GetGateWay() {
		// Returned as "" when there is no WifiManager or DhcpInfo, or when the lookup throws.
		String gateway = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null) {
				DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
				if(dhcpinfo != null) {
					gateway = FormatIP(dhcpinfo.gateway);
					return gateway;
				}
			}
		} catch (Exception ex) {
			Log.e("Frank-Debug", "GetGateWay: " + ex.toString());
		}

		return gateway;
	}

	/**
	 * 获取主机的MAC地址，格式为xx-xx-xx-xx-xx-xx
	 * @return
	 */
	private String GetHostMac() {
		String hostMac = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null) {
				WifiInfo info = wifiManager.getConnectionInfo();
				if(info != null) {
					hostMac = info.getMacAddress();
					Log.e("Frank-Debug", "GetHostMac fromWifi: " + hostMac);
					// Android 6 and later hide the Wi-Fi MAC behind this fixed placeholder; it counts
					// as no answer, so the interface scan below runs.
					if("02:00:00:00:00:00".equals(hostMac)) {
						hostMac = "";
					}
					if(!hostMac.isEmpty()) {
						// Colons become dashes so that this result matches the xx-xx-xx-xx-xx-xx
						// form FormatMac produces for the fallback.
						hostMac = hostMac.replace(":", "-");
						Log.e("Frank-Debug", "*GetHostMac fromWifi: " + hostMac);
					}
					
				}
			}
		} catch (Exception ex) {
			Log.e("Frank-Debug", "GetHostMac: " + ex.toString());
		}

		if(hostMac.isEmpty()) {
			try {
				//第二种获取方式，遍历本机的所有可用网络，找到主机的mac，一般是第一个通过有线连接的网络.（当前设备会有很多个网络接口，这些都要遍历到）
				//先获取所有的网络接口
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				//遍历所有的网络接口，找到主机通过有线连接的网卡，并获取该网卡的mac信息（该网卡就是主机mac地址信息）
				while (en.hasMoreElements() && hostMac.isEmpty()) {
					// Unlike GetHostIp, this scan accepts eth0 and wlan0, but not eth1.
					NetworkInterface intf = en.nextElement();
					//判断该网络接口是否是可用的，以及是否是有线网络接口，
					//在安卓手机上，有线网络接口名字有的叫做eth0,有的叫eth1,有的叫eth2，也可能叫做en1，en2等等.
					//wlan0这个网卡很多安卓手机wifi连接的时候也是这个名字，所以wlan0也判断为含有效信息的网卡
					if(intf.isUp() && (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0"))) {
						//获取该网络接口的所有IP地址
						Enumeration<InetAddress> ipEnumeration = intf.getInetAddresses();
						while (ipEnumeration.hasMoreElements()) {
							InetAddress inetAddress = ipEnumeration.nextElement();
							//如果包含IPv4地址，则取出该网卡信息。
							if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
								if(inetAddress.getHostAddress() != null && !inetAddress.getHostAddress().toString().equals("null")) {
									// A MAC is taken only from an interface that holds a
									// non-loopback IPv4 address, so an interface that is up but
									// has no address is skipped.
									hostMac = FormatMac((intf.getHardwareAddress()));
									//找到第一个可正常获取的mac，跳出循环
									break;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Log.e("Frank-Debug", "GetHostMac: " + ex.toString());
			}
		}
		return hostMac;
	}
	
	/**
	 * 判断是否有线网络连接正常
	 * @return true表示已通入网线，有线网络连接正常，false表示未通入网线，或者
	 * 网络发生异常.
	 */
	private boolean IsNetworkWired() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = manager.getActiveNetworkInfo();      
		
		// No active network (null) gives false, and so does any other active type such as Wi-Fi,
		// even while a cable is attached.
		if(info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET){
			return true;
		}else{
			return false;
		}
	}
}
