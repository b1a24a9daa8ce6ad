/*
 * Builds JSON array text by appending element strings, comma-separated, to one buffer and wrapping
 * it in square brackets on each getString call; elements go in verbatim, so string elements must
 * already carry their quotes.
 */
package com.galrero.commutils.fileutils;

/**
 * 这是一个自定义的，用来拼接Json数组字符串的类
 * 逐个添加元素即可获得相应格式的Json数组字符串
 *
 */
public class PbJSONArray {
	//定义一个字符缓冲区
	private StringBuilder	elements;
	private int				count;

	//初始化数据
	public PbJSONArray()
	{
		elements = new StringBuilder("");
		count = 0;
	}

	/**
	 * 添加数组中的数据，null或空字符串会被忽略
	 * @param element 要添加的元素
	 */
	public void add(String element)
	{
		//如果字符缓冲区内已有元素，则先添加逗号分隔符，再添加新元素
		if(elements.length() > 0 && count > 0) {
			
			// Null or empty elements return before count is raised.
			if (element == null || element.isEmpty()) {
				return;
			}
			
			elements.append(",");
			elements.append(element);
		}
		else {//否则直接添加第一个元素
			
			if (element == null || element.isEmpty()) {
				return;
			}
			
			elements.append(element);
		}
		//里面元素添加完成 ++
		count++;
	}
	
	//获取用[]包裹的Json数组字符串
	public String getString()
	{
		StringBuilder object = new StringBuilder("");
		object.append("[").append(elements).append("]");
		return object.toString();
	}
}
