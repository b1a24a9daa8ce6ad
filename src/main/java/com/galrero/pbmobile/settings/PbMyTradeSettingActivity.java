/*
 * Shows trade settings as one fragment per supported trade kind, chosen from a horizontal tab
 * strip. At creation, updatePageName builds typeList from the PbGlobalData trade-support codes,
 * and that list only decides whether the strip shows; initTabs then builds tabList, which holds
 * the label of each supported kind in a fixed order. A tab tap goes through selectTab, openTabPage
 * and showTypeFragment: the label at the tapped position is matched to a TYPE constant, and that
 * type's fragment is created on first use and swapped into flayout_content_main. Leaving by either
 * back path reloads the auto-cancel intervals.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbMyTradeSettingActivity extends PbBaseActivity implements View.OnClickListener
{	
	/**
	 * Each TYPE value equals the index of its label in tabNames, which openTabPage relies on when
	 * matching a label back to a type.
	 */
	private static final int TYPE_FUTURES = 0;
	private static final int TYPE_STOCK = 1;
	private static final int TYPE_STOCK_OPTION = 2;
	private static final int TYPE_PRECIOUS_METAL = 3;
	private static final int TYPE_SPOT = 4;
	
	/**
	 * Filled in updatePageName; only its size is read, to choose whether the tab strip is visible.
	 */
	private List<Integer> typeList;
	//headView
	private ImageView 	m_ivBackbutton;
	private TextView 	m_tvTitle;
	/**
	 * Tab labels; tabList holds a subset of these strings, and openTabPage compares against them
	 * with equals.
	 */
	private String[]    tabNames=new String[]{"期货","股票","股票期权","贵金属","现货"};
	
	private PbHorizontalListView tabsList;
	private PbHLVAdapter tabsAdapter;
	/**
	 * Labels of the supported kinds in tab order; its size also limits which positions selectTab
	 * will open.
	 */
	private ArrayList<String> tabList;
	protected PbQQTradeSettingFragment stockOptionFragment;
	protected PbZQTradeSettingFragment stockFragment;
	protected PbQHTradeSettingFragment futuresFragment;
	protected PbGJSTradeSettingFragment preciousMetalFragment;
	protected PbXHTradeSettingFragment spotFragment;
	/**
	 * The fragment now showing, passed to switchFragment as the one to replace; it is null until
	 * the first tab opens.
	 */
	private Fragment currentFragment4 = null;
	/**
	 * Index of the selected tab; it starts at 0 so the first supported tab opens on creation, and
	 * showTypeFragment also writes it.
	 */
	public int mCurrentPosition=0;
	
	public PbMyTradeSettingActivity()
	{
	}
	
	
	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();
		
		updatePageName();
		initViews();
	}
	
	private void updatePageName()
	{
		typeList = new ArrayList<Integer>();
		// Trade-support codes "8", "0", "6", "7" and "10" are checked, and each supported code
		// adds one TYPE value.
		if (PbGlobalData.getInstance().isTradeSupport("8")) {
			typeList.add(TYPE_FUTURES);
		}
		if (PbGlobalData.getInstance().isTradeSupport("0")) {
			typeList.add(TYPE_STOCK_OPTION);
		}
		if (PbGlobalData.getInstance().isTradeSupport("6")) {
			typeList.add(TYPE_STOCK);
		}
		if (PbGlobalData.getInstance().isTradeSupport("7")) {
			typeList.add(TYPE_PRECIOUS_METAL);
		}
		if (PbGlobalData.getInstance().isTradeSupport("10")) {
			typeList.add(TYPE_SPOT);
		}
	}
	
	private void initViews()
	{
		m_ivBackbutton = (ImageView)findViewById(R.id.img_public_head_left_back);
		m_ivBackbutton.setImageResource(R.drawable.pb_my_setting_back_selector);
		m_ivBackbutton.setVisibility(View.VISIBLE);
		m_ivBackbutton.setOnClickListener(this);
		
		m_tvTitle = (TextView)findViewById(R.id.tv_public_head_middle_name);
		m_tvTitle.setText(R.string.IDS_JiaoYiSheZhi);
		m_tvTitle.setVisibility(View.VISIBLE);
		
		tabsList = (PbHorizontalListView)findViewById(R.id.hlv_listview);
		
		initTabs();
	}
	
	/**
	 * Builds tabList and the adapter, then opens the tab at mCurrentPosition and listens for taps;
	 * even when the strip is hidden, the only supported kind still opens through selectTab(0).
	 */
	private void initTabs(){
		//只支持一种交易类型时不显示tab
		if(typeList.size()>1)
			tabsList.setVisibility(View.VISIBLE);
		else
			tabsList.setVisibility(View.GONE);
		
			
		if(tabList==null) tabList= new ArrayList<String>();

		// Each supported code appends one label, so tab positions are packed: if only codes "0"
		// and "7" are supported, tabList is tabNames[1] then tabNames[3], and position 1 means
		// tabNames[3].
		if(PbGlobalData.getInstance().isTradeSupport("8"))
		{
			tabList.add(tabNames[0]);
		}
		if(PbGlobalData.getInstance().isTradeSupport("0"))
		{
			tabList.add(tabNames[1]);
		}
		if(PbGlobalData.getInstance().isTradeSupport("6"))
		{
			tabList.add(tabNames[2]);
		}
		if(PbGlobalData.getInstance().isTradeSupport("7"))
		{
			tabList.add(tabNames[3]);
		}
		if(PbGlobalData.getInstance().isTradeSupport("10"))
		{
			tabList.add(tabNames[4]);
		}
		
		// The adapter is created once and takes the label count at that moment.
		if(tabsAdapter==null)
			tabsAdapter = new PbHLVAdapter(this, tabList, tabsList, tabList.size());
		
		tabsList.setAdapter(tabsAdapter);
		// Opens the fragment for mCurrentPosition right away so the content area is not empty
		// before any tap.
		selectTab(mCurrentPosition);
		
		tabsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's highlight is updated and redrawn before the fragment switch,
				// keeping the strip and the content on the same tab.
				tabsAdapter.setSelectedIndex(position);
				tabsAdapter.notifyDataSetChanged();
				mCurrentPosition=position;
				selectTab(mCurrentPosition);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		if(id == R.id.img_public_head_left_back)
		{
			// Both exits, this button and the back key, call loadCancelIntervals before the
			// activity goes away.
			PbAutoCancelTransactionManager.getInstance().loadCancelIntervals();
			finish();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Runs before the key is passed on to the default handling.
			PbAutoCancelTransactionManager.getInstance().loadCancelIntervals();
		}
		return super.onKeyDown(keyCode, event);
	}
	   /**
	    * Opens a tab only when currentIndex is below tabList.size(); an index past the supported
	    * tabs, or above 4, does nothing.
	    */
	   private void selectTab(int currentIndex){
	       if(currentIndex==0){
	           if(tabList.size()>0)
	            openTabPage(0);
	       }else if(currentIndex==1){
	           if(tabList.size()>1)
	            openTabPage(1);
	       }else if(currentIndex==2){
	           if(tabList.size()>2)
	            openTabPage(2);
	       }else if(currentIndex==3){
	           if(tabList.size()>3)
	            openTabPage(3);
	       }else if(currentIndex==4){
	           if(tabList.size()>4)
	            openTabPage(4);
	       }
	   
	   }
	   
	   /**
	    * Takes a TYPE constant, not a tab position; each branch creates its fragment on first use
	    * and reuses the same instance on later visits.
	    */
	   private void showTypeFragment(int currentIndex){
		     if(currentIndex==0)
		     {
		    	 mCurrentPosition = 0;
		    	 if (futuresFragment == null) {
		    		 futuresFragment = new PbQHTradeSettingFragment();
		    	 }
		    	 
		    	 // switchFragment receives the old fragment before currentFragment4 is updated;
		    	 // swapping these two lines would pass the new fragment as its own predecessor.
		    	 switchFragment(currentFragment4, futuresFragment, R.id.flayout_content_main, null);
   			     currentFragment4 = futuresFragment;
		    	 
		     }
		     else if(currentIndex==1)
		     {
		    	 mCurrentPosition = 2;
		    	 if (stockFragment == null) {
		    		 stockFragment = new PbZQTradeSettingFragment();
		    	 }
		    	 
		    	 switchFragment(currentFragment4, stockFragment, R.id.flayout_content_main, null);
   			     currentFragment4 = stockFragment;
		    	 
		     }
		     else if(currentIndex==2)
		     {
		    	 mCurrentPosition = 1;
		    	 if (stockOptionFragment == null) {
		    		 stockOptionFragment = new PbQQTradeSettingFragment();
		    	 }
		    	 
		    	 switchFragment(currentFragment4, stockOptionFragment, R.id.flayout_content_main, null);
   			     currentFragment4 = stockOptionFragment;
		    	 
		     }
		     else if(currentIndex==3)
		     {
		    	 mCurrentPosition = 3;
		    	 if (preciousMetalFragment == null) {
		    		 preciousMetalFragment = new PbGJSTradeSettingFragment();
		    	 }
		    	 
		    	 switchFragment(currentFragment4, preciousMetalFragment, R.id.flayout_content_main, null);
   			     currentFragment4 = preciousMetalFragment;
		    	 
		     }
		     else if(currentIndex==4)
		     {
		    	 mCurrentPosition = 4;
		    	 if (spotFragment == null) {
		    		 spotFragment = new PbXHTradeSettingFragment();
		    	 }
		    	 
		    	 switchFragment(currentFragment4, spotFragment, R.id.flayout_content_main, null);
   			     currentFragment4 = spotFragment;
		    	 
		     }
		   
	   }
	   
	   /**
	    * Reads the label at position and maps it to a TYPE by its index in tabNames; continuing
	    * the earlier example, position 1 holding tabNames[3] calls
	    * showTypeFragment(TYPE_PRECIOUS_METAL). Callers must keep position below tabList.size(),
	    * which selectTab checks.
	    */
	   private void openTabPage(int position){
		   if(position==0)
	        {
	            if(tabList.get(0).toString().equals(tabNames[0]))
	            {
	            	showTypeFragment(TYPE_FUTURES);
	            }
	            else if(tabList.get(0).toString().equals(tabNames[1]))
	            {
	            	showTypeFragment(TYPE_STOCK);
	            }
	            else if(tabList.get(0).toString().equals(tabNames[2]))
	            {
	            	showTypeFragment(TYPE_STOCK_OPTION);
	            }
	            else if(tabList.get(0).toString().equals(tabNames[3]))
	            {
	            	showTypeFragment(TYPE_PRECIOUS_METAL);
	            }
	            else if(tabList.get(0).toString().equals(tabNames[4]))
	            {
	            	showTypeFragment(TYPE_SPOT);
	            }
	            
	        }
	        else if(position==1)
	        {
	            if(tabList.get(1).toString().equals(tabNames[0]))
	            {
	            	showTypeFragment(TYPE_FUTURES);
	            }
	            else if(tabList.get(1).toString().equals(tabNames[1]))
	            {
	            	showTypeFragment(TYPE_STOCK);
	            }
	            else if(tabList.get(1).toString().equals(tabNames[2]))
	            {
	            	showTypeFragment(TYPE_STOCK_OPTION);
	            }
	            else if(tabList.get(1).toString().equals(tabNames[3]))
	            {
	            	showTypeFragment(TYPE_PRECIOUS_METAL);
	            }
	            else if(tabList.get(1).toString().equals(tabNames[4]))
	            {
	            	showTypeFragment(TYPE_SPOT);
	            }
	            
	        }
	        else if(position==2)
	        {
	            if(tabList.get(2).toString().equals(tabNames[0]))
	            {
	            	showTypeFragment(TYPE_FUTURES);
	            }
	            else if(tabList.get(2).toString().equals(tabNames[1]))
	            {
	            	showTypeFragment(TYPE_STOCK);
	            }
	            else if(tabList.get(2).toString().equals(tabNames[2]))
	            {
	            	showTypeFragment(TYPE_STOCK_OPTION);
	            }
	            else if(tabList.get(2).toString().equals(tabNames[3]))
	            {
	            	showTypeFragment(TYPE_PRECIOUS_METAL);
	            }
	            else if(tabList.get(2).toString().equals(tabNames[4]))
	            {
	            	showTypeFragment(TYPE_SPOT);
	            }
	            
	        }
	        else if(position==3)
	        {
	            if(tabList.get(3).toString().equals(tabNames[0]))
	            {
	            	showTypeFragment(TYPE_FUTURES);
	            }
	            else if(tabList.get(3).toString().equals(tabNames[1]))
	            {
	            	showTypeFragment(TYPE_STOCK);
	            }
	            else if(tabList.get(3).toString().equals(tabNames[2]))
	            {
	            	showTypeFragment(TYPE_STOCK_OPTION);
	            }
	            else if(tabList.get(3).toString().equals(tabNames[3]))
	            {
	            	showTypeFragment(TYPE_PRECIOUS_METAL);
	            }
	            else if(tabList.get(3).toString().equals(tabNames[4]))
	            {
	            	showTypeFragment(TYPE_SPOT);
	            }
	            
	        }
	        else if(position==4)
	        {
	            if(tabList.get(4).toString().equals(tabNames[0]))
	            {
	            	showTypeFragment(TYPE_FUTURES);
	            }
	            else if(tabList.get(4).toString().equals(tabNames[1]))
	            {
	            	showTypeFragment(TYPE_STOCK);
	            }
	            else if(tabList.get(4).toString().equals(tabNames[2]))
	            {
	            	showTypeFragment(TYPE_STOCK_OPTION);
	            }
	            else if(tabList.get(4).toString().equals(tabNames[3]))
	            {
	            	showTypeFragment(TYPE_PRECIOUS_METAL);
	            }
	            else if(tabList.get(4).toString().equals(tabNames[4]))
	            {
	            	showTypeFragment(TYPE_SPOT);
	            }
	            
	        }
	   
	   }
	
	/**
	 * Opens a pop window for message 1002 with function 56005, only after preHandleMessage accepts
	 * the message.
	 */
	PbHandler messageHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			if(b == null)
				return;
			if(preHandleMessage(msg))
			{
				int reservId = b.getInt("reservId");
				int iFunctionNo = b.getInt("functionNO");
				JSONObject jData = (JSONObject) b.getSerializable("jData");
				switch (msg.what) {
				case 1002:
				{
					if(iFunctionNo == 56005)
					{
						PbMyTradeSettingActivity.this.processPopWindow(jData, reservId);
					}
				}
				break;
				default:
					break;
				}
			}
		}
	};
	
}
