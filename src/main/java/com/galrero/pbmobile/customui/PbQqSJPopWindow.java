/*
 * Shows a popup list of order price types for a trade screen, where row 0 is always the
 * limit-order entry and the other rows are the market-order types of one template chosen by a
 * numeric flag. buildItems fills the shared item list and records the chosen template in
 * currentType. The list click handler later reads currentType to map the tapped row back to a code
 * and name in that template's arrays. Each selection is posted to the supplied Handler and stored
 * in the adapter, and then the popup closes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.adapter.PbQqShijiaAdapter;

import java.util.ArrayList;

/**
 * 市价委托类型选择弹出窗口
 *
 */
public class PbQqSJPopWindow extends PopupWindow
{		

	/*
	 * 委托模板类型
	 */
	public  static final int TYPE_REMAIN_LIMIT = 2;
	public  static final int TYPE_BEST_PRICE = 3;
	public  static final int TYPE_LIMIT_ONLY = 4;
	public  static final int TYPE_PLAIN_MARKET = 5;
	public  static final int TYPE_PLAIN_MARKET_ALT = 6;
	public  static final int TYPE_BEST_LEVEL = 7;
	public  static final int TYPE_FIVE_LEVEL = 8;
	public  static final int TYPE_IMMEDIATE = 9;	
	public  static final int TYPE_LIMIT_ONLY_ALT = 10;
	/**
	 *  委托类型
	 */
	private  int currentType = TYPE_REMAIN_LIMIT;	

	/*
	 * 各模板的委托类型名称及对应的类型代码，前五项为限价类型，其后为市价类型
	 */
	public static final String[] REMAIN_LIMIT_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","市价剩余转限价","市价剩余撤销","全额成交或撤销"};
	/**
	 * Each name array and the code array after it are parallel, so names[i] labels codes[i].
	 * buildItems walks the names and the click handler reads both arrays with the same index, so a
	 * pair must always keep the same length and order.
	 */
	public static final int[] REMAIN_LIMIT_CODES ={0,1,2,3,4,5,6,7};
	public static final String[] BEST_PRICE_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","对手方最优","本方最优","即时成交剩余撤销","最优五档即时成交","全额成交或撤销"};
	public static final int[] BEST_PRICE_CODES ={0,1,2,3,4,15,16,17,18,19};
	
	public static final String[] LIMIT_ONLY_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价"};
	public static final int[] LIMIT_ONLY_CODES ={0,1,2,3,4};
	
	public static final String[] PLAIN_MARKET_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","普通市价"};
	public static final int[] PLAIN_MARKET_CODES ={0,1,2,3,4,9};
	
	public static final String[] PLAIN_MARKET_ALT_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","普通市价"};
	public static final int[] PLAIN_MARKET_ALT_CODES ={0,1,2,3,4,9};

	public static final String[] BEST_LEVEL_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","最优一档剩撤","最优一档剩转限","最优五档剩撤","最优五档剩转限"};
	/**
	 * Codes do not follow list order: here index 5 maps to 28 and index 7 maps to 20, so a code
	 * must always be read from its array, never computed from the row.
	 */
	public static final int[] BEST_LEVEL_CODES ={0,1,2,3,4,28,29,20,21};
	
	public static final String[] FIVE_LEVEL_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","五档即成剩撤","五档即成转限"};
	public static final int[] FIVE_LEVEL_CODES ={0,1,2,3,4,20,21};
	
	public static final String[] IMMEDIATE_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价","五档即成剩撤","即时成交剩撤","全额成交或撤","本方最优","对手方最优"};
	public static final int[] IMMEDIATE_CODES ={0,1,2,3,4,18,17,19,16,15};

	public static final String[] LIMIT_ONLY_ALT_NAMES = {"对手价","最新价","挂单价","涨停价","跌停价"};
	public static final int[] LIMIT_ONLY_ALT_CODES ={0,1,2,3,4};
	
	/**
	 * 当前模板的委托类型名称列表
	 */
	private ArrayList<String> itemNames;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 主页面组件 Layout
	 */
	private View contentView;
	
	/*
	 * 模板Listview
	 */
	private ListView listView;
	
	/**
	 * 委托类型列表的适配器
	 */
	private PbQqShijiaAdapter adapter;
	
	/**
	 * 事件handler
	 */
	private Handler handler;
	private PbQQTradeOrderFragment orderFragment;
	
	/**
	 * 模板类型
	 */
	private int templateFlag;
	/**
	 * 当前选择的类型代码 -1为 限价
	 */
	public int selectedCode = -1;
	/**
	 * 当前选择的类型名称
	 */
	public String selectedName = "";
	

	/**
	 * 委托类型切换视图
	 * 1、显示当前模板的委托类型列表
	 * 2、为每个委托类型设置点击事件
	 * @param context Context 
	 * @param itemsOnClick OnClickListener 
	 * @param flag 决定显示哪一种委托类型模板
	 */
	public PbQqSJPopWindow(Context context, View.OnClickListener itemsOnClick, int flag,Handler handler) {
		super(context);
		this.context = context;		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's layout attributes, which is why width and
		// height are set on the popup right after.
		contentView = inflater.inflate(R.layout.pb_jy_qq_shijia, null);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = (ListView)contentView.findViewById(R.id.zq_shijailist);
		
		this.handler = handler;
		
		// The adapter is handed itemNames before buildItems fills it, and buildItems only clears
		// and refills that same list object, so the adapter and reload keep working on it.
		itemNames = new ArrayList<String>();
		adapter =new PbQqShijiaAdapter(this.context, itemNames);
		
		templateFlag=flag;
		buildItems(templateFlag);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Message msg = PbQqSJPopWindow.this.handler.obtainMessage();
				// 市价类型选择消息
				msg.what = 100010;
				// The receiving Handler gets what 100010 and a Bundle with "sjlx", the selected
				// name (empty for the limit row), and "pos", the tapped row.
				Bundle bundle = new Bundle();
		
				// Row 0 is the limit entry that buildItems always adds first, so tapping it resets
				// the market selection to code -1 and an empty name.
				if(position==0)
				{
					selectedCode=-1;
					selectedName="";

				}
				else
				{
					// Rows from 1 on were added for array indices 5 and up, so row p maps to index
					// p-1+5. For example, with TYPE_BEST_PRICE row 2 gives index 6, code 16, name
					// 本方最优, and with TYPE_REMAIN_LIMIT row 1 gives index 5, code 5.
					if(currentType==TYPE_BEST_PRICE)
					{
						selectedCode=BEST_PRICE_CODES[position-1+5];
						selectedName=BEST_PRICE_NAMES[position-1+5];

					}
					else if(currentType==TYPE_REMAIN_LIMIT)
					{
						selectedCode=REMAIN_LIMIT_CODES[position-1+5];
						selectedName=REMAIN_LIMIT_NAMES[position-1+5];
					}
					else if(currentType==TYPE_LIMIT_ONLY)
					{
						selectedCode=LIMIT_ONLY_CODES[position-1+5];
						selectedName=LIMIT_ONLY_NAMES[position-1+5];
					}
					else if(currentType==TYPE_PLAIN_MARKET)
					{
						selectedCode=PLAIN_MARKET_CODES[position-1+5];
						selectedName=PLAIN_MARKET_NAMES[position-1+5];
					}
					else if(currentType==TYPE_PLAIN_MARKET_ALT)
					{
						selectedCode=PLAIN_MARKET_ALT_CODES[position-1+5];
						selectedName=PLAIN_MARKET_ALT_NAMES[position-1+5];
					}
					else if(currentType==TYPE_BEST_LEVEL)
					{
						selectedCode=BEST_LEVEL_CODES[position-1+5];
						selectedName=BEST_LEVEL_NAMES[position-1+5];
					}
					else if(currentType==TYPE_FIVE_LEVEL)
					{
						selectedCode=FIVE_LEVEL_CODES[position-1+5];
						selectedName=FIVE_LEVEL_NAMES[position-1+5];
					}
					else if(currentType==TYPE_IMMEDIATE)
					{
						selectedCode=IMMEDIATE_CODES[position-1+5];
						selectedName=IMMEDIATE_NAMES[position-1+5];
						
					}
				}
				
				msg.setData(bundle);
				
				bundle.putString("sjlx",selectedName);
				bundle.putInt("pos", position);
				
				PbQqSJPopWindow.this.handler.sendMessage(msg);
				
				
				// The tapped row is stored as the adapter's selected index and the list is redrawn
				// before the popup closes.
				adapter.selectedIndex  = position;
				adapter.notifyDataSetChanged();
				dismiss();
			}
		});

		// 添加页面背景点击事件
		contentView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the content view closes the popup, and returning false
				// leaves the event unconsumed.
				if(isShowing()) dismiss();
				return false;
			}
		});
	}
	
	/**
	 * Rebuilds the rows and currentType for another flag, but does not notify the adapter or
	 * change templateFlag, so the caller must redraw the list.
	 */
	public void reload(int flag)
	{
		buildItems(flag);
	}
	
	/**
	 * Moves the adapter's selected row back to 0, the limit entry. selectedCode and selectedName
	 * stay as they were, and the list is not notified.
	 */
	public void clearSelection()
	{
		if(adapter!=null)
		{
			adapter.selectedIndex = 0;

		}
	}

	/**
	 * pos is a list row: 0 is the limit entry and row p stands for template index p+4.
	 */
	public void setSelection(int pos)
	{
		if(adapter!=null)
		{
			adapter.selectedIndex=pos;
		}
	}
	
	/**
	 * Each market row's text is the market-order label followed by the template name in
	 * parentheses. For example, flag 1021 gives the limit row plus five rows for indices 5 to 9.
	 */
	private void buildItems(int flag)
	{
		int i;
		
		itemNames.clear();
		// The limit entry is row 0 whatever the flag. A flag that matches none of the branches
		// below leaves it as the only row and keeps the previous currentType, which starts as
		// TYPE_REMAIN_LIMIT.
		itemNames.add(context.getResources().getString(R.string.IDS_XianJiaWeitTuo));
		
		/*
		 * 根据当前不同市场设置不同的类型
		 */
		if(flag==1020||flag==1090)
		{
			
			currentType=TYPE_REMAIN_LIMIT;
			for(i=0;i<REMAIN_LIMIT_NAMES.length;i++)
			{
				// Indices 0 to 4 are skipped, so only index 5 onward becomes a row; the click
				// handler's +5 offset depends on this.
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+REMAIN_LIMIT_NAMES[i]+")");
				}
			}
		}
		else if(flag==1021||flag==1091)
		{
			
			currentType=TYPE_BEST_PRICE;
			for(i=0;i<BEST_PRICE_NAMES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+BEST_PRICE_NAMES[i]+")");
				}
			}
		}
		else if(flag==2000||flag==2001||flag==2090||flag==21001||flag==21005||flag==22001)
		{
			
			// LIMIT_ONLY_NAMES has just five entries, so this loop adds nothing and the popup
			// shows only the limit row.
			currentType=TYPE_LIMIT_ONLY;
			for(i=0;i<LIMIT_ONLY_NAMES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+LIMIT_ONLY_NAMES[i]+")");
				}
			}
		}
		
		else if(flag==2100||flag==2101||flag==2102||flag==2190||flag==21002||flag==21006)
		{
			
			currentType=TYPE_PLAIN_MARKET;
			// The bound comes from the code array, which has the same length as the name array
			// under the parallel-array rule.
			for(i=0;i<PLAIN_MARKET_CODES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+PLAIN_MARKET_NAMES[i]+")");
				}
			}
		}
		
		else if(flag==21003||flag==2200||flag==21007||flag==2201||flag==2290||flag==2202)
		{
			
			currentType=TYPE_PLAIN_MARKET_ALT;
			for(i=0;i<PLAIN_MARKET_ALT_CODES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+PLAIN_MARKET_ALT_NAMES[i]+")");
				}
			}
		}
		else if(flag==21004||flag==2300||flag==2390)
		{
			
			currentType=TYPE_BEST_LEVEL;
			for(i=0;i<BEST_LEVEL_CODES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+BEST_LEVEL_NAMES[i]+")");
				}
			}
		}
		else if(flag==1000)
		{
			
			currentType=TYPE_FIVE_LEVEL;
			for(i=0;i<FIVE_LEVEL_NAMES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+FIVE_LEVEL_NAMES[i]+")");
				}
			}
		}
		
		else if(flag==1001 )
		{
			
			currentType=TYPE_IMMEDIATE;
			for(i=0;i<IMMEDIATE_NAMES.length;i++)
			{
				if(i>4)
				{
					itemNames.add(context.getResources().getString(R.string.IDS_ShiJiaWeitTuo)+"("+IMMEDIATE_NAMES[i]+")");
				}
			}
		}
	}
	

}
