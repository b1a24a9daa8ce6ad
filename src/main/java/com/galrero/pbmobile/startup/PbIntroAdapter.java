/*
 * Supplies the pages of a ViewPager intro: each position inflates a page layout, shows the image
 * for that index and adds the view to the pager container. The final page uses a separate layout
 * with a button row, built from "name|id" config strings or, when none are given, from a default
 * pair of buttons. Button clicks forward an integer id to the listener set through setListener.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;

public class PbIntroAdapter extends PagerAdapter {
	
	/**
	 * Callback for the last page's buttons; the default buttons report these two constants, while
	 * configured buttons report the id parsed from their config string.
	 */
	public interface OnIntroBtnClickedListener {
		int BTN_SURF = 2;//漫游
		int BTN_REG_LOG = 1;//注册登录
		void onButtonClicked(int btnId);
	}

	int[] pageImages;
	String [] buttonConfigs;
	Context context;
	
	OnIntroBtnClickedListener listener;
	
	public void setListener(OnIntroBtnClickedListener listener) {
		this.listener = listener;
	}
	
	public PbIntroAdapter (Context context, int[] pageImages) {
		
		this.context = context;
		
		if (null != pageImages) {
			
			this.pageImages = pageImages;
		}
		
	}
	
	public PbIntroAdapter (Context context, int[] pageImages, String[] buttonConfigs) {
		
		this(context, pageImages);
		
		this.buttonConfigs = buttonConfigs;
		
	}

	@Override
	public int getCount() {

		// One page per image resource, so the last image's index is the page that gets buttons.
		return pageImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		
		// Only the final position gets the button layout; every other page gets the plain image
		// layout.
		if (position == pageImages.length - 1) {
			v = View.inflate(context, R.layout.pb_startup_intro_page_last, null);
			// A null or empty config array falls back to the default two buttons.
			if(buttonConfigs != null && buttonConfigs.length != 0){
				for(final String btnConfig : buttonConfigs){
					try {
						//btn|id
						String [] btnArrays = btnConfig.split("\\|");
						
						// A wrong field count adds the default pair for this entry, and the loop
						// goes on to the next entry.
						if(btnArrays.length != 2){
							PbLog.e("intro btns format are illegal!");
							addDefaultButtons(v);
						} else {
//							btn 在drawable中的名字
							String btn = btnArrays[0];
//							btn 自定义id
							final int buttonId = Integer.parseInt(btnArrays[1]);
							
							// getIdentifier returns 0 when no drawable has that name, so the
							// default button background is used instead.
							int btnResId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + btn, null, null);
							Button button = new Button(context);
							// Zero width with weight 1 shares the row equally among the configured
							// buttons.
							LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
							lp.weight = 1;
							lp.setMargins(10, 10, 10, 10);
							button.setLayoutParams(lp);
							
							button.setBackgroundResource(btnResId > 0 ? btnResId : R.drawable.pb_startup_intro_btn_default);
							
							button.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(null != listener){
										listener.onButtonClicked(buttonId);
									}
								}
							});
							LinearLayout container2 = (LinearLayout) v.findViewById(R.id.ll_intro_btn_container);
							container2.addView(button);
						}

					} catch (Exception e) {
						// A non-numeric id throws NumberFormatException here, so that entry adds
						// no button.
						e.printStackTrace();
					}
					
				}
			} else {
				addDefaultButtons(v);
			}
		} else {
			v = View.inflate(context, R.layout.pb_startup_intro_page, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.iv_intro);
		iv.setImageResource(pageImages[position]);
		container.addView(v);
		return v;
	}

	/**
	 * Adds the register/login button first at weight 3 and the surf button second at weight 2,
	 * giving them 3/5 and 2/5 of the row.
	 */
	private void addDefaultButtons(View v) {
		Button button1 = new Button(context), button2=new Button(context);
		button1.setText(R.string.IDS_INTRO_SURF);
		button2.setText(R.string.IDS_INTRO_REG_LOG);

		LinearLayout container = (LinearLayout) v.findViewById(R.id.ll_intro_btn_container);
		
		LayoutParams lp1 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		
		LayoutParams lp2 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		
		lp1.weight = 3;
		lp2.weight = 2;
		
		button1.setLayoutParams(lp2);
		button2.setLayoutParams(lp1);

		
		container.addView(button2);
		container.addView(button1);
		
		button2.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if(null != listener){
					listener.onButtonClicked(OnIntroBtnClickedListener.BTN_REG_LOG);
				}
			}
		});
		
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != listener){
					listener.onButtonClicked(OnIntroBtnClickedListener.BTN_SURF);
				}
			}
		});
	}
	
}
