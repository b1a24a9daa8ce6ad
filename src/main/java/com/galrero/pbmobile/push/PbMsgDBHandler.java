/*
 * Stores push reminder messages in a local SQLite database through one shared handler. getInstance
 * creates the handler on first use and opens pbmsgs.db through PbMsgDBOpenHelper. insertMessage
 * stamps each message with the current local time and marks it unread. It splits the "k" entry of
 * the message info into numeric columns through parseMessageKey and hands "p" to parseParamP
 * before inserting the row into table hdpromsg. reopenDatabase swaps the database handle that
 * insertMessage writes through.
 */
package com.galrero.pbmobile.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.Calendar;

import net.minidev.json.JSONObject;

// 消息列表的数据库管理类，主要完成对消息数据库的操作
public class PbMsgDBHandler {
	public static final String DB_NAME = "pbmsgs.db";
	
	/**
	 * Set by the first getInstance call and reused afterwards, so the Context passed on later
	 * calls is ignored.
	 */
	public static PbMsgDBHandler instance = null;
	
	private PbMsgDBOpenHelper dbOpenHelper;
	public String placeholderText = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	private SQLiteDatabase database;
	private Context context;
	
	private PbMsgDBHandler(Context context) {
		this.context = context;
		
		dbOpenHelper = new PbMsgDBOpenHelper(this.context,
				DB_NAME, null, 1, null);
		
		database = dbOpenHelper.getReadableDatabase();
	}
	
	public static PbMsgDBHandler getInstance(Context context) {
		if (instance == null) {
			instance = new PbMsgDBHandler(context);
		}
		return instance;
	}
	
	/**
	 * Replaces the database field, so every insertMessage after this call writes through the new
	 * handle.
	 */
	public void reopenDatabase(Context context) {
		// 使用创建时保存的 Context 打开数据库
		database = this.context.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
	}
	
	// 向数据库中添加一条提醒消息
	/**
	 * @param msgTitle       消息标题
	 * @param msgContent     消息内容
	 * @param msgInfo        消息包含的具体数据
	 * @return 插入的行，如果插入失败则为 -1
	 */
	public long insertMessage(String msgTitle, String msgContent, JSONObject msgInfo) {
		ContentValues cv = new ContentValues();
		
		// get the date
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		
		String dateString = year + "-" + month + "-" + day;
		String timeString = "";
		
		// Only the seconds get a leading zero: hour 9, minute 5 and second 7 give "9:5:07".
		if (sec < 10) {
			timeString = dateString + " " + hour + ":" + min + ":" + "0" + sec;
		} else {
			timeString = dateString + " " + hour + ":" + min + ":" + sec;
		}
		
		cv.put("time", timeString);
		cv.put("title", msgTitle);
		cv.put("cont", msgContent);
		// Every new row starts with readed set to 0.
		cv.put("readed", 0);
		
		if (msgInfo.containsKey("k")) {
			String infoK = msgInfo.getAsString("k");
			parseMessageKey(infoK, cv);
		}
		if (msgInfo.containsKey("p")) {
			String infoP = msgInfo.getAsString("p");
			parseParamP(infoP, cv);
		}
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return database.insert("hdpromsg", null, cv);
	}
	
	public boolean parseMessageKey(String infoK, ContentValues cv) {
		// "{"k":" msgid,typeid,mode,cut "}"
		boolean success = true;
		// Expects at least four comma-separated fields. "12,3,1,0" gives msgid 12, typeid 3, mode
		// 1 and cut 0. Fewer than four fields throw ArrayIndexOutOfBoundsException, which
		// insertMessage does not catch.
		String[] keyStrList = infoK.split(",");
		
		String msgidString = keyStrList[0];
		String typeidString = keyStrList[1];
		String modeString = keyStrList[2];
		String cutString = keyStrList[3];
		
		cv.put("msgid", PbSTD.StringToLong(msgidString));
		cv.put("typeid", PbSTD.StringToInt(typeidString));
		cv.put("mode", PbSTD.StringToInt(modeString));
		cv.put("cut", PbSTD.StringToInt(cutString));
		
		return success;
	}
	
	public boolean parseParamP(String infoP, ContentValues cv) {
		boolean success = true;
		
		String[] infoPList = infoP.split(",");
		
		return success;
	}
}
