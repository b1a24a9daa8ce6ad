/*
 * Builds a read-only screen with two lists: quote (HQ) server addresses and trade server
 * addresses, each with its current entry highlighted. onPreCreated binds the views, then initData
 * runs loadHqServers, setupHqAdapter, loadTradeServers and setupTradeAdapter in that order,
 * because each adapter is built from the lists its loader fills. Quote addresses come as JSON from
 * the PbModuleHQ service. Trade addresses come as JSON from the PbModuleTradeSpeed module's server
 * file, limited to the login types PbGlobalData supports. Before the trade list picks its
 * highlighted row, the current user's trade server is refreshed from the login list.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;
import com.galrero.pbmobile.settings.adapter.PbSystemHQAddressListViewAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSystemAddressActivity extends PbBaseActivity implements
		View.OnClickListener {
	private static final String logTag = "PbSystemAddressActivity";

	
	private ImageView backButton;
	private TextView titleView;
	private ListView hqListView;
	private ListView tradeListView;
	
	private ArrayList<String> hqServerList;
	/**
	 * Holds one quote address per server entry, in JSON order, so each index matches a row of the
	 * HQ adapter.
	 */
	private ArrayList<String> hqAddressList;
	private PbSystemHQAddressListViewAdapter hqAdapter;
	/**
	 * Starts at 0 and is overwritten by loadHqServers from each group's "Connected" value.
	 */
	private int hqSelectedIndex = 0;
	
	private PbSystemAddressListViewAdapter tradeAdapter;
	/**
	 * Filled in step with tradeAddressList, one entry per address, so index i in both lists
	 * describes the same row.
	 */
	private ArrayList<String> tradeNodeNames;
	private ArrayList<String> tradeAddressList;
	/**
	 * Set to -1 by setupTradeAdapter when the user's trade server is not found in
	 * tradeAddressList.
	 */
	private int tradeSelectedIndex = 0;
	
	/**
	 * Kept as a field because readServerFile reads the service out of it after loadTradeServers
	 * has queried the module.
	 */
	private PbModuleObject tradeSpeedModule;
	private String serverJson;
	private JSONObject tradeConfig;
	private JSONArray loginTypes;
	
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_system_address_activity);
		PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
		systemBarEngine.applySystemBarTint();
		
		updatePageName();
        initData();
	}
	
	private void updatePageName(){
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_XiTongDiZhi);
		titleView.setVisibility(View.VISIBLE);
		
		hqListView = (ListView) findViewById(R.id.lv_system_hq_address);
		tradeListView = (ListView) findViewById(R.id.lv_system_jy_address);
	}
	
	private void initData(){
		loadHqServers();
		setupHqAdapter();
		loadTradeServers();
		setupTradeAdapter();
	}
	
	private void setupHqAdapter()
	{
		hqAdapter = new PbSystemHQAddressListViewAdapter(this, hqAddressList);
		hqAdapter.setSelectedIndex(hqSelectedIndex);
		hqListView.setAdapter(hqAdapter);
	}
	
	/**
	 * Creates the trade list adapter and, when a user is logged in, highlights that user's trade
	 * server. It first finds the user's account in the login list JSON by CID and rewrites the
	 * user's trade server as "ServiceIP:Port". It then searches tradeAddressList for that string,
	 * ignoring case. With no user, setSelectedIndex is never called.
	 */
	private void setupTradeAdapter()
	{
		tradeAdapter = new PbSystemAddressListViewAdapter(this,tradeNodeNames,tradeAddressList);
		PbUser user  = PbJYDataManager.getInstance().getCurrentUser();
		if(user != null){
			String loginlist = PbJYDataManager.getInstance().getLoginList();
			if(!loginlist.isEmpty()){
				try {
					JSONObject json = (JSONObject) JSONValue.parse(loginlist);
					if(json != null){
						int count = json.getAsNumber("Count").intValue();
						// A zero or negative Count returns from the method here, before setAdapter
						// is reached.
						if (count <= 0) {
							return;
						}
						JSONArray infoArray = (JSONArray) json
								.get("Accinfo");
						if(null != infoArray && !infoArray.isEmpty()){
							for(int i = 0;i <infoArray.size();i++){
								JSONObject jsonobj = (JSONObject)infoArray.get(i);
								// Only the first account whose CID equals the user's is used,
								// because break ends the scan.
								if(jsonobj.getAsNumber("CID").intValue() == user.getCid()){
									String svrip = jsonobj.getAsString("ServiceIP");
									String svrport = jsonobj.getAsString("Port");
									String ipport = svrip+":"+svrport;
									user.setTradeServerIP(ipport);
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String currentserver = user.getTradeServerIP();
			// Starts at -1 so that a server missing from the list selects nothing. For example,
			// with addresses [a:1, b:2] and current server B:2, the case-insensitive match gives
			// index 1.
			tradeSelectedIndex = -1;
			for (int i = 0; i < tradeAddressList.size(); i++) {
				if (currentserver.equalsIgnoreCase(tradeAddressList.get(i))) {
					tradeSelectedIndex = i;
					break;
				}
			}
			tradeAdapter.setSelectedIndex(tradeSelectedIndex);
		}
		tradeListView.setAdapter(tradeAdapter);
	}
	
	/**
	 * Queries the HQ module and asks it for its connection info in two calls: first for the
	 * length, then into a buffer one byte longer. It trims trailing zero bytes and parses the
	 * result as JSON. Each entry of "List" holds a "Servers" array, and every server's "IP" is
	 * appended to hqAddressList, so the servers of all groups end up in one flat list.
	 */
	private void loadHqServers()
	{

		// The list is created only when it is missing, so a repeated call appends to the existing
		// entries.
		if(null == hqAddressList){
			hqAddressList = new ArrayList<String>();
		}
		
		byte[] buffer = null;
		int nLen = 0;
		PbModuleObject hqModuleObject = new PbModuleObject();
		PbPlatMainController pbPlatController = PbPlatMainController.getInstance();
		pbPlatController.queryModule("PbModuleHQ", 0, hqModuleObject);
		PbHQService hqService = (PbHQService)hqModuleObject.mModuleObj;
		// A null buffer asks only for the needed length. A negative result skips all parsing and
		// leaves the list as it was.
		nLen = hqService.HQGetConnectionInfo(null, 1024);
		if(nLen >= 0){
			buffer = new byte[1+nLen];
			hqService.HQGetConnectionInfo(buffer, 1+nLen);
			int nRealLen = buffer.length - 1;
			// Scans back from the end for the last nonzero byte. For example, a 6-byte buffer
			// holding "abc" and three zeros stops at index 2 and gives a 3-byte string.
			for (; nRealLen >= 0; --nRealLen) {
				if (buffer[nRealLen] != 0)
					break;
			}
			// an all-zero buffer still yields a one-byte string
			if (nRealLen < 0) {
				nRealLen = 0;
			}

			String serverJson = new String(buffer, 0, nRealLen + 1);
			PbLog.i(logTag, serverJson);
			JSONObject jserverinfolist = (JSONObject) JSONValue.parse(serverJson);
			JSONArray pListInfoArray = (JSONArray)jserverinfolist.get("List");
			if (null == pListInfoArray || pListInfoArray.size() == 0) {
				return;
			}
			// A single builder is reused for every server and cleared before each entry.
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < pListInfoArray.size(); i++) {
				JSONObject serverJsonObj = (JSONObject) pListInfoArray.get(i);
				JSONArray pServInfoArrary = (JSONArray) serverJsonObj
						.get("Servers");
				if (null == pServInfoArrary || pServInfoArrary.size() == 0) {
					continue;
				}

				for (int j = 0; j < pServInfoArrary.size(); j++) {
					JSONObject jDetailServerInfor = (JSONObject) pServInfoArrary
							.get(j);
					buf.delete(0, buf.length());
					buf.append(jDetailServerInfor.getAsString("IP"));
					for (String key : jDetailServerInfor.keySet()) {
						if (key.startsWith("Port")) {
							jDetailServerInfor.getAsString(key);
						} else if (key.startsWith("PushPort")) {
							jDetailServerInfor.getAsString(key);
						}
					}
					hqAddressList.add(buf.toString());
				}
				// Reassigned for each group, so the last group in "List" decides the highlighted
				// row.
				hqSelectedIndex = PbSTD.StringToInt(serverJsonObj
						.getAsString("Connected"));
			}
		}
		
		
	}
	
	/**
	 * Starts from fresh, empty lists on each call. The module query must come before
	 * readServerFile, which reads the service out of tradeSpeedModule.
	 */
	private void loadTradeServers()
	{
		tradeNodeNames = new ArrayList<String>();
		tradeAddressList = new ArrayList<String>();
		
		tradeSpeedModule = new PbModuleObject();
		PbPlatMainController controller = PbPlatMainController.getInstance();
		controller.queryModule("PbModuleTradeSpeed",0,tradeSpeedModule);
		serverJson = readServerFile();
		if (null != serverJson) {
			parseTradeConfig(serverJson);			
		}
	}
	
	private String readServerFile()
	{
		byte[] buffer = new byte[1024];
		PbTradeSpeedService service = (PbTradeSpeedService)tradeSpeedModule.mModuleObj;
		// The first call, with a 1024-byte buffer, returns the full length. A positive length
		// leads to a buffer one byte larger and a second read.
		int nLen = service.TSP_GetServerFromFile(1024, buffer);
		if(nLen > 0){
			buffer = new byte[nLen+1];
			service.TSP_GetServerFromFile(nLen+1, buffer);
		}

		if (buffer==null || buffer.length==0) {
			return null;
		}
		
		int nRealLen = buffer.length - 1;
		for (; nRealLen >= 0; --nRealLen) {
			if (buffer[nRealLen] != 0)
				break;
		}
		// an all-zero buffer still yields a one-byte string
		if (nRealLen < 0) {
			nRealLen = 0;
		}
		
		return new String(buffer, 0, nRealLen + 1);
	}
	
	/**
	 * Reads "LoginType" as an array of login type strings. For each supported type it opens
	 * "LoginType_<type>", walks "Node1" to "Node<NodeCount>", and for each node adds "Address<m>"
	 * and "Port<m>" for m from 1 to AddressCount. For example, a node N with AddressCount 2,
	 * Address1 a, Port1 7000, Address2 b and Port2 7001 adds names [N, N] and addresses [a:7000,
	 * b:7001].
	 */
	private void parseTradeConfig(String cfgStr)
	{
		tradeConfig = (JSONObject) JSONValue.parse(cfgStr);
		if (tradeConfig != null) {
			JSONArray loginTypeArray = (JSONArray) tradeConfig.get("LoginType");
			ArrayList<Integer> removeids = new ArrayList<Integer>();
			for(int idx = 0; idx<loginTypeArray.size();idx++){
				String loginType = (String) loginTypeArray.get(idx);
				if(!PbGlobalData.getInstance().isTradeSupport(loginType)){
					removeids.add(Integer.valueOf(idx));
				}
			}
			for(int idx=0; idx<removeids.size();idx++){
				loginTypeArray.remove(removeids.get(idx));
			}
			
			loginTypes = loginTypeArray;
			if (null != loginTypes) {
				int nCount = loginTypes.size();
				if (nCount <= 0) {
					return;
				}
				
				StringBuilder buf = new StringBuilder();
				String loginType;
				// Support is checked again here, so a type that PbGlobalData does not support adds
				// no rows.
				for (int i = 0; i < nCount; i++) {
					loginType = (String) loginTypes.get(i);
					if (PbGlobalData.getInstance().isTradeSupport(loginType)) {
						JSONObject loginInfoObject = (JSONObject) tradeConfig.get("LoginType_" + loginType);
						if (loginInfoObject != null) {
							int nodeCount = (Integer) loginInfoObject.get("NodeCount");
							for (int j = 0; j < nodeCount; j++) {
								JSONObject nodeObject = (JSONObject) loginInfoObject.get("Node"
										+ (j + 1));
								if (nodeObject != null) {
									String nodeName = nodeObject.getAsString("NodeName");
									int nAccessCount = nodeObject.getAsNumber("AddressCount").intValue();
									for (int m = 0; m < nAccessCount; m++) {
										String addr = nodeObject.getAsString(String.format("Address%d", m + 1));
										int port = nodeObject.getAsNumber(String.format("Port%d", m + 1)).intValue();
										buf.delete(0, buf.length());
										buf.append(addr).append(":").append(port);
										// The node name is added once per address, which keeps
										// both lists the same length.
										tradeNodeNames.add(nodeName);
										tradeAddressList.add(buf.toString());
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.img_public_head_left_back) {
			finish();
		}
	}
	
	/**
	 * Passes message 1002 with function number 56005 to processPopWindow, together with its
	 * reservId, once preHandleMessage accepts the message. Every other message is ignored.
	 */
	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data == null) {
				return;
			} else // 是本界面需要处理的消息
			{
				// 预先确定是否需要根据reservid判断消息的有效性
				boolean bProceed = preHandleMessage(msg);
				if (bProceed) {
					int nReservId = data.getInt("reservId");
					int nFunctionNo = data.getInt("functionNO");
					JSONObject jData = (JSONObject) data.getSerializable("jData");
					
					switch (msg.what) {
					case 1002: {
						if(nFunctionNo == 56005){
							processPopWindow(jData, nReservId);
						}
					}
						break;
					default:
						break;
					}
				}
			}		
		}
	};
}
