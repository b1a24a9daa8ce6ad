package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * 
 *	
 *	界面回调函数，将从服务器返回的数据结构进行子类定义 ，根据实际情况进行重载，默认为通用的
 */
public abstract class PbUIListener{
	
	private static PbUIListener instance;
	protected Handler mHandler;		//Handler
	protected Activity mActivity;	//界面Activity
	
	/**
	 * 注册UIHandler
	 * @param h
	 */
	public void regHandler(Handler h)
	{
		// Target for every notify* method. While it is null, all notifications to this listener
		// are discarded.
		mHandler = h;
	}
	
	/**
	 * 取消注册UIHandler
	 */
	public void unRegHandler()
	{
		mHandler = null;
	}
	
	/**
	 * 取消注册UIHandler，仅当h是当前注册的Handler（同一页面ID的另一页面已注册时不动它）
	 * @param h
	 */
	public void unRegHandler(Handler h)
	{
		if (mHandler == h) {
			mHandler = null;
		}
	}
	
	/**
	 * 状态通知
	 * 子类按需重载
	 * @param nStatus 状态ID
	 * @param jData  data数据
	 */
	public void notify(int modid,int reservid,int nStatus,JSONObject jData)
	{
		// The base version does nothing. Subclasses override it to act.
		if(null != mHandler){
		}
	}
	
	/**
	 * Json包回调，全部记录均到(在接收的时候作了处理，保存在了一起)，一次到达
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包标识号
	 * @param wFuncNO 返回包包头中包含的功能ID(0表示无效)
	 * @param nErrorcode 错误代码 0表示正确，其余表示错误
	 * @param isLastPack 是否为最后包，为防止服务器的数据传输出错，不排除延时的数据包还在路上，因此对于一次请求来说，最后一个包具有特殊意义
	 * @param dwDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataAllReturn(int modid, int reservid, int hOwner, int hRecv, int wRequestNO, int wFuncNO,long nErrorcode,int isLastPack,int dwDataSize,JSONObject jData)
	{
		Handler handler = mHandler;
		if(null != handler){
			// The codes 1000 to 1004 must stay in step with the switch in PbUIController.mHandler,
			// which unpacks the same Bundle keys.
			Message m = handler.obtainMessage(1000);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("owner",hOwner);
			bundle.putInt("recver",hRecv);
			bundle.putInt("requestNO",wRequestNO);
			bundle.putInt("functionNO",wFuncNO);
			bundle.putLong("errorCode",nErrorcode);
			bundle.putInt("isLastPack",isLastPack);
			bundle.putInt("size",dwDataSize);
			// Null data is left out of the Bundle, and the receiver then reads it as null.
			if(jData != null){
				bundle.putSerializable("jData", jData);
			}
			m.setData(bundle);
			handler.sendMessage(m);
		}
	}
	
	/***
	 * Json包回调，分帧涉及包，多次到达
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包的包标识号
	 * @param wFuncNO 返回包包头中包含的功能ID
	 * @param allframe 总帧数
	 * @param curframe 当前第几帧
	 * @param dwDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataRepReturn(int modid, int reservid,int hOwner, int hRecv, int wRequestNO, int wFuncNO,int allframe ,int curframe ,int dwDataSize,JSONObject jData)
	{
		if(null != mHandler){
			Message m = mHandler.obtainMessage(1001);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("owner",hOwner);
			bundle.putInt("recver",hRecv);
			bundle.putInt("requestNO",wRequestNO);
			bundle.putInt("functionNO",wFuncNO);
			bundle.putInt("allFrame",allframe);
			bundle.putInt("currentFrame",curframe);
			bundle.putInt("size",dwDataSize);
			// Same keys as the 1000 message apart from errorCode/isLastPack, which are replaced by
			// allFrame/currentFrame.
			if(jData != null){
				bundle.putSerializable("jData", jData);
			}
			m.setData(bundle);
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * 服务器Push数据，一次到达
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param wFuncNO 功能号
	 * @param dwDataSize  数据包的数据体大小
	 * @param jData Json包
	 */
	public void notifyDataPush(int modid, int reservid,int wFuncNO,int dwDataSize,JSONObject jData)
	{
		if(null != mHandler){
			Message m = mHandler.obtainMessage(1002);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("functionNO",wFuncNO);
			bundle.putInt("size",dwDataSize);
			if(jData != null){
				bundle.putSerializable("jData", jData);
			}
			m.setData(bundle);
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * 超时数据包
	 * @param modid 模块ID
	 * @param reservid 服务标识
	 * @param hOwner 返回包归属客户端句柄
	 * @param hRecv 返回包接收客户端句柄
	 * @param wRequestNO 返回包包头中包含的请求包的包标识号
	 * @param wFuncNO 返回包包头中包含的功能ID
	 */
	public void notifyDataTimeOut(int modid,int reservid,int hOwner, int hRecv, int wRequestNO, int wFuncNO)
	{
		if(null != mHandler){
			// A timeout carries no data or size, only the request identity.
			Message m = mHandler.obtainMessage(1003);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("owner",hOwner);
			bundle.putInt("recver",hRecv);
			bundle.putInt("requestNO",wRequestNO);
			bundle.putInt("functionNO",wFuncNO);
			m.setData(bundle);
			mHandler.sendMessage(m);
		}
	}
	
	public void notifyModulCurStatus(int modid,int reservid,int nStatus,int dwDataSize,JSONObject jData)
	{
		if(null != mHandler){
			Message m = mHandler.obtainMessage(1004);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("status",nStatus);
			bundle.putInt("size",dwDataSize);
			if(jData != null){
				bundle.putSerializable("jData", jData);
			}
			m.setData(bundle);
			mHandler.sendMessage(m);
		}
	}
	
	public void notifyLocalMsg(int nMsg,int modid,int reservid,int nStatus,int dwDataSize,JSONObject jData)
	{
		if(null != mHandler){
			// The caller's code becomes the message what, so the page's Handler must recognise
			// that code.
			Message m = mHandler.obtainMessage(nMsg);
			Bundle bundle = new Bundle();
			bundle.putInt("moduleId", modid);
			bundle.putInt("reservId", reservid);
			bundle.putInt("status",nStatus);
			bundle.putInt("size",dwDataSize);
			if(jData != null){
				bundle.putSerializable("jData", jData);
			}
			m.setData(bundle);
			mHandler.sendMessage(m);
		}
	}
	
}
