/*
 * Routes server results, pushes, timeouts and status messages to the registered page listeners.
 * Incoming commands are sorted into one of four data queues, which the data loop thread drains.
 * That thread is given mHandler, whose handleMessage unpacks each Bundle by its what code and
 * calls the matching notify method. Each notify method picks a listener by receiving handle or by
 * the stored front page id. UI commands go through a separate queue and loop thread. Listeners
 * must be registered and the loops started before data flows.
 */
package com.galrero.uimanager.uicontroll;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import net.minidev.json.JSONObject;

/**
 * 
 * 界面管理类，和PbUIManager协作将服务端发送来的数据根据情况发送给各个界面
 * 
 */
public class PbUIController{
	
	/**
	 * Key into uiListeners for the front page; it starts at 0, so before registerTop is called the
	 * listener registered under id 0, if any, gets the front-page traffic.
	 */
	private int topPageId;
	
	//负责抛线程处理UI命令的Queue
	private PbUILoopQueue uiCommandQueue;
	private PbUILoopThread uiLoopThread;
	
	//下面这些消息队列接收数据消息，并由PbDataLoopThread处理后抛给UI界面。
	//用于处理正常的回调数据
	private PbDataLoopQueue dataQueue;
	//用于处理推送数据
	private PbDataLoopQueue dataPushQueue;
	//用于处理模块90002的回调数据
	private PbDataLoopQueue specialDataQueue;
	/**
	 * Holds reconnect commands; addTokenExpireCommand caps how many can pile up here.
	 */
	private PbDataLoopQueue tokenExpireQueue;
	private PbDataLoopThread dataLoopThread;
	
	/**
	 * Maps page id to listener; notify methods look up both the receiving handle hRecv and
	 * topPageId in this same map.
	 */
	private HashMap<Integer ,PbUIListener> uiListeners;
	
	public PbUIController(){
		uiListeners = new HashMap<Integer ,PbUIListener>();
		
		uiCommandQueue = new PbUILoopQueue();
		uiLoopThread = new PbUILoopThread(uiCommandQueue);
		
		dataQueue = new PbDataLoopQueue();
		dataPushQueue = new PbDataLoopQueue();
		specialDataQueue = new PbDataLoopQueue();
		tokenExpireQueue = new PbDataLoopQueue();
		// mHandler is an instance field initializer, so it has already run and is non-null when
		// passed here, even though it is declared further down.
		dataLoopThread = new PbDataLoopThread(dataQueue,dataPushQueue,specialDataQueue,tokenExpireQueue,mHandler);
	}

	/**
	 * 添加数据返回消息体到队列
	 * @param dataCmd 数据返回消息体
	 */
	public void addDataCommand(PbDataCommand dataCmd){
		if(dataCmd.mModuleID == 90002)
		{
			specialDataQueue.enqueue(dataCmd);
		}
		else
		{
			dataQueue.enqueue(dataCmd);
		}
	}
	
	/**
	 * 添加推送消息体到队列
	 * @param dataPushCmd 推送消息体
	 */
	public void addDataPushCommand(PbDataCommand dataPushCmd){
		dataPushQueue.enqueue(dataPushCmd);
	}
	
	/**
	 * 添加token过期重连消息到队列
	 * @param dataCmd 重连消息体
	 */
	public void addTokenExpireCommand(PbDataCommand dataCmd){
		// A command is accepted only while getQueueSize() reports 2 or fewer; once it reports 3,
		// further reconnect commands are dropped.
		if(tokenExpireQueue.getQueueSize() <= 2)
			tokenExpireQueue.enqueue(dataCmd);
	}
	
	/**
	 * 从Handler里面取出消息给UI界面
	 * 服务器返回的完整数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包标识号
	 * @param wFuncNO 返回包包头中包含的功能ID(0表示无效)
	 * @param nErrorcode 错误代码 0表示正确，其余表示错误
	 * @param isLastPack 是否为最后包，为防止服务器的数据传输出错，不排除延时的数据包还在路上，因此对于一次请求来说，最后一个包具有特殊意义
	 * @param dwDataSize 数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataAllReturn(int modid,int reservid ,int hOwner, int hRecv, int wRequestNO, int wFuncNO,long nErrorcode,int isLastPack,int dwDataSize,JSONObject jData){
		PbUIListener mListener = getUIListener(hRecv);
		// Falls back to the front page when no listener is registered for hRecv, when the function
		// number is the one isSpecialRequest matches, or when the listener's handler is unset;
		// e.g. hRecv 5 registered but unregistered from its handler still reaches the front page
		// here.
		if(mListener==null || isSpecialRequest(wFuncNO) || mListener.mHandler==null)
		{
			mListener = getTopUIListener();
		}
		
		if (mListener != null) {
			mListener.notifyDataAllReturn(modid,reservid,hOwner, hRecv, wRequestNO, wFuncNO, nErrorcode, isLastPack, dwDataSize, jData);
		}
	}
	
	//该功能号的返回数据总是交给前台界面处理
	private boolean isSpecialRequest(int wFuncNo)
	{
		// Only this one function number returns true.
		if((wFuncNo==11927552))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 从Handler里面取出消息给UI界面
	 * 服务器返回一帧的数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNo 返回包包头中包含的请求的包标识号
	 * @param wFuncNo 返回包包头中包含的功能ID(0表示无效)
	 * @param allframe 总帧数
	 * @param curframe 当前第几帧
	 * @param dwDataSize 数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataRepReturn(int modid,int reservid ,int hOwner, int hRecv, int wRequestNo, int wFuncNo, int allframe, int curframe,int dwDataSize,JSONObject jData){
		PbUIListener mListener = getUIListener(hRecv);
		// Unlike notifyDataAllReturn, a registered listener whose handler is null is still chosen,
		// and its notifyDataRepReturn then sends nothing.
		if(mListener==null)
		{
			mListener = getTopUIListener();
		}
		if (mListener != null) {
			mListener.notifyDataRepReturn(modid,reservid,hOwner, hRecv, wRequestNo, wFuncNo, allframe, curframe, dwDataSize, jData);
		}
	}
	
	/**
	 * 从Handler里面取出消息给UI界面
	 * 服务器推送数据
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param wFuncNo 功能号
	 * @param dwDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataPush(int modid,int reservid,int wFuncNo,int dwDataSize,JSONObject jData){
		// Push data ignores any receiving handle and always goes to the front page listener.
		PbUIListener mListener = getTopUIListener();
		if (mListener != null) {
			mListener.notifyDataPush(modid,reservid,wFuncNo, dwDataSize, jData);
		}
	}
	
	/**
	 * 从Handler里面取出消息给UI界面
	 * 服务器返回超时
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包的包标识号
	 * @param wFuncNO 返回包包头中包含的功能号ID
	 */
	public void notifyDataTimeOut(int modid,int reservid,int hOwner, int hRecv, int wRequestNO, int wFuncNO){
		PbUIListener mListener = getUIListener(hRecv);
		if(mListener==null)
		{
			mListener = getTopUIListener();
		}
		if (mListener != null) {
			mListener.notifyDataTimeOut(modid,reservid, hOwner, hRecv, wRequestNO, wFuncNO);
		}
	}
	
	/**
	 * Status messages also go only to the front page listener.
	 */
	public void notifyModulCurStatus(int modid,int reservid,int status,int jDataSize,JSONObject jData){
		PbUIListener mListener = getTopUIListener();
		if (mListener != null) {
			mListener.notifyModulCurStatus(modid,reservid,status, jDataSize, jData);
		}
	}
	
	public void notifyLocalMsg(int nMsg,int modid,int reservid,int status,int jDataSize,JSONObject jData){
		PbUIListener mListener = getTopUIListener();
		if (mListener != null) {
			mListener.notifyLocalMsg(nMsg, modid,reservid,status, jDataSize, jData);
		}
	}
	
	/**
	 * 将当前在前台的界面的ID存储起来
	 * @param topPageId 当前在前台的界面ID
	 */
	public void registerTop(int topPageId){
		// Changing this redirects every later push, status and fallback delivery at once.
		this.topPageId = topPageId;
	}
	
	/**
	 * 返回当前在前台的界面的ID
	 * @return 当前在前台的界面ID
	 */
	public int getTopPageId(){
		return topPageId;
	}
	
	//界面注册
	/**
	 * 注册界面回调函数
	 * @param moduleID 界面ID
	 * @param clazz 界面类
	 * @param uiListener 界面回调函数实现类
	 */
	public void regUIListener(int moduleID, Class<?> clazz, PbUIListener uiListener){
		// A second registration with the same id replaces the earlier listener, and the same id
		// and class are also handed to the UI loop thread.
		uiListeners.put(moduleID, uiListener);
		uiLoopThread.addMap(moduleID, clazz);
	}
	
	/**
	 * Both loop threads start here; commands enqueued before this wait in their queues.
	 */
	public void startLoop(){
		uiLoopThread.start();
		dataLoopThread.start();
	}
	
	public void stopLoop(){
		uiLoopThread.stop();
		dataLoopThread.stop();
	}
	
	/**
	 * 根据页面句柄获取回调函数
	 * @param pid 页面句柄
	 * @return  返回回调函数类（PbUIListener）
	 */
	public PbUIListener getUIListener(int pid) {
		// Returns null when nothing is registered under pid; callers then fall back to
		// getTopUIListener, which may itself return null, in which case the message is dropped.
		return uiListeners.get(pid);
	}
	
	/**
	 * 获取在前台的界面的回调函数
	 * @return 前台界面的回调函数，没有则为null
	 */
	public PbUIListener getTopUIListener(){
		return uiListeners.get(topPageId);
	}
	
	/**
	 * 添加UI命令
	 * @param command UI命令类
	 */
	public void execUICommand(PbUICommand command){
		// The command runs on uiLoopThread, not on the caller's thread.
		uiCommandQueue.enqueue(command);
	}
	
	@SuppressLint("HandlerLeak") 
	public Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message data){
	    	// The what codes and Bundle keys match those that PbUIListener writes when it forwards
	    	// each kind of callback.
	    	switch (data.what) {
			case 1000:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int hOwner = -1;
				int hRecv = -1;
				int wRequestNo = -1;
				int wFuncNo = -1;
				long nErrorcode = 0;
				int isLastPack = -1;
				int dwDataSize = 0;
				JSONObject jData = null;
				// The -1 defaults apply only when the message carries no Bundle; if a Bundle lacks
				// a key, getInt returns 0 instead.
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					hOwner = messageData.getInt("owner");
					hRecv = messageData.getInt("recver");
					wRequestNo = messageData.getInt("requestNO");
					wFuncNo = messageData.getInt("functionNO");
					nErrorcode = messageData.getLong("errorCode");
					isLastPack = messageData.getInt("isLastPack");
					dwDataSize = messageData.getInt("size");
					// PbUIListener stores jData only when it is non-null, so a missing entry
					// arrives here as null.
					jData = (JSONObject) messageData.get("jData");
				}
				// hRecv decides which listener receives the data, so an unknown receiver falls
				// back to the front page.
				notifyDataAllReturn(modid, reservid, hOwner, hRecv, wRequestNo, wFuncNo, nErrorcode, isLastPack, dwDataSize, jData);
				break;
			}
			case 1001:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int hOwner = -1;
				int hRecv = -1;
				int wRequestNo = -1;
				int wFuncNo = -1;
				int allFrame = -1;
				int currentFrame = -1;
				int dwDataSize = 0;
				JSONObject jData = null;
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					hOwner = messageData.getInt("owner");
					hRecv = messageData.getInt("recver");
					wRequestNo = messageData.getInt("requestNO");
					wFuncNo = messageData.getInt("functionNO");
					allFrame = messageData.getInt("allFrame");
					currentFrame = messageData.getInt("currentFrame");
					dwDataSize = messageData.getInt("size");
					jData = (JSONObject) messageData.get("jData");
				}
				notifyDataRepReturn(modid, reservid, hOwner, hRecv, wRequestNo, wFuncNo, allFrame, currentFrame, dwDataSize, jData);
				break;
			}
			case 1002:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int wFuncNo = -1;
				int dwDataSize = 0;
				JSONObject jData = null;
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					wFuncNo = messageData.getInt("functionNO");
					dwDataSize = messageData.getInt("size");
					jData = (JSONObject) messageData.get("jData");
				}
				notifyDataPush(modid, reservid, wFuncNo, dwDataSize, jData);
				break;
			}
			case 1003:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int hOwner = -1;
				int hRecv = -1;
				int wRequestNo = -1;
				int wFuncNo = -1;
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					hOwner = messageData.getInt("owner");
					hRecv = messageData.getInt("recver");
					wRequestNo = messageData.getInt("requestNO");
					wFuncNo = messageData.getInt("functionNO");
				}
				notifyDataTimeOut(modid, reservid, hOwner, hRecv, wRequestNo, wFuncNo);
				break;
			}
			case 1004:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int status = -1;
				int dwDataSize = 0;
				JSONObject jData = null;
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					status = messageData.getInt("status");
					dwDataSize = messageData.getInt("size");
					jData = (JSONObject) messageData.get("jData");
				}
				notifyModulCurStatus(modid, reservid, status, dwDataSize, jData);
				break;
			}
			case 2000:
			{
				Bundle messageData = data.getData();
				int modid = -1;
				int reservid = -1;
				int status = -1;
				int dwDataSize = 0;
				JSONObject jData = null;
				if(messageData != null){
					modid = messageData.getInt("moduleId");
					reservid = messageData.getInt("reservId");
					status = messageData.getInt("status");
					dwDataSize = messageData.getInt("size");
					jData = (JSONObject) messageData.get("jData");
				}
				// Passes data.what, 2000, as nMsg so the listener sends its own message with the
				// same code.
				notifyLocalMsg(data.what,modid, reservid, status, dwDataSize, jData);
				break;
			}
			default:
				break;
			}
	    	// Runs for every code, after the matching case or after none.
	    	super.handleMessage(data);
	    }
	};
}
