package com.galrero.commutils.fileutils;

/**
 * 这是一个自定义的，用来拼接Json字符串的类
 * 输入key value即可获得相应格式的Json字符串
 * 
 *
 */
public class PbJSONObject {
	//定义一个字符缓冲区，记录Member(成员)
	private StringBuilder	members;
	/**
	 * This counts the accepted members. Members skipped for an empty key are not counted, so the
	 * comma logic keeps working.
	 */
	private int				count = 0;
	
	//初始化数据
	public PbJSONObject()
	{
		members = new StringBuilder("");//初始化member
		count = 0;//初始化成员计数
	}
	
	/** 获取当前的member中的String Information
     * Returns the Json string.
     *
     * @return the string
     */
	public String getString()
	{
		StringBuilder object = new StringBuilder("");
		// For example, put("a","1",true) then put("b","x",false) gives {"a":1,"b":"x"}. With no
		// members it gives {}.
		object.append("{").append(members).append("}");
		return object.toString();
	}
	
	/**
	 * Puts a key and a value to the object.
	 *
	 * @param strKey the key
	 * @param strValue the key's value
	 * @param bIsNumber whether the value is written without quotes
	 */
	public void put(String strKey, String strValue, boolean bIsNumber)
	{
		//如果此缓冲区已存在成员
		if(members.length() > 0 && count > 0) {
			//如果key是空的，直接跳过Json字符串的填充
			if (strKey.isEmpty()) {
				// An empty key drops the whole pair. A null key throws NullPointerException here.
				return;
			}
			//但是如果key不为空，在末尾就添加一个,
			members.append(",");
			
			// A null value writes the quoted key with a JSON null value.
			if (strValue == null) {
				
				members.append("\"").append(escape(strKey)).append("\"").append(":null");
			}
			else if(bIsNumber){//在末尾添加不带引号的value
				
			//如果key,value有效，我们的json结构也就变成{key1：value1，key2：value2.....}类型了
				members.append("\"").append(strKey).append("\"").append(":").append(strValue);
				
			}
			else {//value is string 在members后面添加带引号的value
				
				// The value goes between quotes. Quotes or backslashes inside it
				// are escaped.
				members.append("\"").append(escape(strKey)).append("\"").append(":").append("\"").append(escape(strValue))
				.append("\"");
			}
		}
		
		//字符缓冲区中还没有成员
		else {
			//如果key是空的，直接跳过Json字符串的填充
			if (strKey.isEmpty()) {
				return;
			}
			if (strValue==null) {
				
				members.append("\"").append(escape(strKey)).append("\"").append(":null");
			}
			else if(bIsNumber){
				
				members.append("\"").append(strKey).append("\"").append(":").append(strValue);
				
			}
			else {
				
				members.append("\"").append(escape(strKey)).append("\"").append(":").append("\"").append(escape(strValue))
				.append("\"");
			}
		}
		
		count++;
	}
	
	private static String escape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	//和getString 方法无差 只不过是改了个名字，导出信息
	public String toJSONString()
	{
		StringBuilder object = new StringBuilder("");
		// This builds the same text as getString().
		object.append("{").append(members).append("}");
		return object.toString();
	}
}
