package com.galrero.uimanager.uicontroll;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

/**
 * 界面和服务端数据管理类
 * 建立回调函数集合，从服务端获取数据回调给指定界面
 *
 */
public class PbUIManager{
	
	/**
	 * Lazily created on the first getInstance call.
	 */
	private static PbUIManager instance = null;

	//界面控制器
	private PbUIController uiController;
	
	//消息控制器，接收平台的数据回调
	private PbMsgController msgController;
	
	/**
	 * Building the manager also registers msgController with the platform, so platform data
	 * callbacks start flowing as soon as the singleton exists.
	 */
	private PbUIManager(){
		uiController = new PbUIController();
		msgController = new PbMsgController(this);
		
		//向平台主控注册数据回调
		PbPlatMainController objPlatManager = PbPlatMainController.getInstance();
		objPlatManager.registerDataCallBack(msgController);
	}
	
	/**
	 * 获取PbUIManager的单例对象
	 * @return 返回PbUIManager
	 */
	public static PbUIManager getInstance(){
		if(instance == null){
			instance = new PbUIManager();
		}
		return instance;
	}
	
	/**
	 * 注册界面回调函数
	 * @param moduleID 界面ID
	 * @param clazz 界面类
	 * @param uiListener 界面回调函数实现类
	 */
	public void regUIListener(int moduleID, Class<?> clazz, PbUIListener uiListener){
		uiController.regUIListener(moduleID,clazz, uiListener);
	}
	
	/**
	 * 根据页面句柄获取回调函数
	 * @param pid 页面句柄
	 * @return 返回回调函数类（PbUIListener）
	 */
	public PbUIListener getUIListener(int pid){
		return uiController.getUIListener(pid);
	}
	
	/**
	 * 将当前在前台的界面的ID存储起来
	 * @param topPageId 当前在前台的界面ID
	 */
	public void registerTop(int topPageId){
		uiController.registerTop(topPageId);
		PbLog.d("UIManager current Top Page changes to " + topPageId);
	}

	/**
	 * 获取在前台的界面的ID
	 * @return 返回在前台的界面的ID
	 */
	public int getTopPageId(){
		return uiController.getTopPageId();
	}
	
	/**
	 * 服务器返回的完整数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包标识号
	 * @param wFuncNO 返回包包头中包含的功能ID(0表示无效)
	 * @param nErrorcode 错误代码 0表示正确，其余表示错误
	 * @param isLastPack 是否为最后包，为防止服务器的数据传输出错，不排除延时的数据包还在路上，因此对于一次请求来说，最后一个包具有特殊意义
	 * @param jDataSize 数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataAllReturn(int modid,int reservid ,int hOwner, int hRecv, int wRequestNO, int wFuncNO,long nErrorcode,int isLastPack,int jDataSize,JSONObject jData){
		// Each notify kind tags its command with a type: 0 full return, 1 frame, 2 push, 3
		// timeout, 4 status.
		PbDataCommand dataCmd = new PbDataCommand(0);
		dataCmd.mModuleID = modid;
		dataCmd.mReservid = reservid;
		dataCmd.mhOwner = hOwner;
		dataCmd.mhRecv = hRecv;
		dataCmd.mReqNo = wRequestNO;
		dataCmd.mFunctionNo = wFuncNO;
		dataCmd.mErrorcode = nErrorcode;
		dataCmd.mIsLastPack = isLastPack;
		dataCmd.mJsonDataSize = jDataSize;
		dataCmd.mJsonData = jData;
		uiController.addDataCommand(dataCmd);
	}
	
	/**
	 * 服务器返回一帧的数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param owner 返回包归属客户端句柄
	 * @param recv 返回包接收客户端句柄
	 * @param reqNo 返回包包头中包含的请求的包标识号
	 * @param funcNo 返回包包头中包含的功能ID
	 * @param allFrame 总帧数
	 * @param curFrame 当前第几帧
	 * @param jsonDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataRepReturn(int modid,int reservid ,int owner, int recv, int reqNo, int funcNo, int allFrame, int curFrame,int jsonDataSize,JSONObject jData){
		PbDataCommand dataCmd = new PbDataCommand(1);
		dataCmd.mModuleID = modid;
		dataCmd.mReservid = reservid;
		dataCmd.mhOwner = owner;
		dataCmd.mhRecv = recv;
		dataCmd.mReqNo = reqNo;
		dataCmd.mFunctionNo = funcNo;
		dataCmd.mAllFrame = allFrame;
		dataCmd.mCurFrame = curFrame;
		dataCmd.mJsonDataSize = jsonDataSize;
		dataCmd.mJsonData = jData;
		uiController.addDataCommand(dataCmd);
	}
	
	/**
	 * 服务器Push返回数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param wFuncNo 功能号
	 * @param jsonDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataPush(int modid,int reservid ,int wFuncNo,int jsonDataSize,JSONObject jData){
		boolean needNotify = true;
		// For module 90000, only pushes with function numbers 0, 10, 16 and 17 are forwarded. All
		// others from that module are dropped here, before any queue.
		if(modid == 90000 ){
			
			needNotify = false;
			//该模块只转发以下功能号的推送
			switch( wFuncNo)
			{						
				case 0:
				case 10:
				case 16:
				case 17:
					// The fall-through into default only reaches break, so it has no effect.
					needNotify = true;
				default:
					break;
			}
		}
		
		if(needNotify){
			
			PbDataCommand dataCmd = new PbDataCommand(2);
			dataCmd.mModuleID = modid;
			dataCmd.mReservid = reservid;
			dataCmd.mFunctionNo = wFuncNo;
			dataCmd.mJsonDataSize = jsonDataSize;
			dataCmd.mJsonData = jData;
			
			uiController.addDataPushCommand(dataCmd);
		}

	}
	
	/**
	 * 超时数据包
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param owner 返回包归属客户端句柄
	 * @param recv 返回包接收客户端句柄
	 * @param reqNo 返回包包头中包含的请求标识号
	 * @param funcNo 返回包包头中包含的功能ID
	 */
	public void notifyDataTimeOut(int modid,int reservid ,int owner, int recv, int reqNo, int funcNo){
		// Timeouts use the same queue routing as responses, so a module 90002 timeout lands in the
		// special queue.
		PbDataCommand dataCmd = new PbDataCommand(3);
		dataCmd.mModuleID = modid;
		dataCmd.mReservid = reservid;
		dataCmd.mhOwner = owner;
		dataCmd.mhRecv = recv;
		dataCmd.mReqNo = reqNo;
		dataCmd.mFunctionNo = funcNo;
		
		uiController.addDataCommand(dataCmd);
	}
	
	/**
	 * 状态通知
	 * @param nstatus 状态ID
	 * @param jData  data数据
	 */
	public void notifyModulCurStatus(int modid,int reservid ,int nstatus,int jsonDataSize,JSONObject jData){

		PbDataCommand dataCmd = new PbDataCommand(4);
		dataCmd.mModuleID = modid;
		dataCmd.mReservid = reservid;
		dataCmd.mStatus = nstatus;
		dataCmd.mJsonDataSize = jsonDataSize;
		dataCmd.mJsonData = jData;
		
		// Status commands are routed by module id like responses, not through the push queue.
		uiController.addDataCommand(dataCmd);
	}
	
	public void execUICommand(PbUICommand command){
		uiController.execUICommand(command);
	}

	/**
	 * 启动UIManager的业务处理
	 */
	public void startLoop(){
		uiController.startLoop();
	}
	
	/**
	 * 停止UIManager的业务处理
	 */
	public void stopLoop(){
		uiController.stopLoop();
	}
	
	/**
	 * The controller keeps at most three of these pending and drops any extras.
	 */
	public void addTokenExpireCmd(PbDataCommand command){
		uiController.addTokenExpireCommand(command);
	}
	
}
