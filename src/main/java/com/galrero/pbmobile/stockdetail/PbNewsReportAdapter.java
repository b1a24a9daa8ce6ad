/*
 * Feeds a list of PbNews to a list view, one row per entry, showing the title without its leading
 * bracketed tag and the publish time. A row is inflated only when no recycled row is offered, and
 * its two TextViews are kept in a ViewHolder stored as the row's tag, so reuse skips the lookups.
 * The adapter keeps the caller's list by reference, so callers that change it or call setNewsList
 * must call notifyDataSetChanged.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.List;

public class PbNewsReportAdapter extends BaseAdapter {

	public List<PbNews> newsList;

	public List<PbNews> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<PbNews> newsList) {
		this.newsList = newsList;
	}

	private Context context;

	public PbNewsReportAdapter(Context context, List<PbNews> newsList) {
		this.newsList = newsList;
		this.context = context;
	}

	public int getCount() {
		// newsList must be non-null here; an empty list gives zero rows.
		return newsList.size();

	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			convertView = inflater.inflate(R.layout.pb_hq_detail_news_report_item, null);

            // 标识,新闻标题
			viewHolder.headView = (TextView) convertView.findViewById(R.id.news_report_head);
			// 新闻日期
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.news_report_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PbNews newsItem = newsList.get(position);

		String head = newsItem.title;
		
		// Drops everything up to and including the first 〗, or the first 】 when there is no 〗. For
		// example, "【X】Title" becomes "Title", and a title ending in the bracket becomes empty.
		int headLength = head.length();
		if (head.contains("〗")) {
			int firstIndex = head.indexOf("〗");
			if(firstIndex+1<=headLength){
				head = head.substring(firstIndex + 1, headLength);
			}
		} else if (head.contains("】")) {
			int firstIndex = head.indexOf("】");
			if(firstIndex+1<=headLength){
				head = head.substring(firstIndex + 1, headLength);
			}
		}

		viewHolder.headView.setText(head);
		viewHolder.dateView.setText(newsItem.getPubTime());

		return convertView;
	}

	public static class ViewHolder {
		TextView headView;
		TextView dateView;
	}

}
