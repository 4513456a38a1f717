/*
 * Shows a collapsible price list for two membership tiers and starts an in-app purchase when a
 * price row is tapped. onCreate builds ten fixed rows in m_items: a Basic header, four Basic
 * prices, a Pro header and four Pro prices. The isBasic and isPro flags decide which rows
 * BuyAdapter shows and at which position, and the click listener repeats the same position
 * mapping. Tapping a price row stores its idx in goods_val and asks IAPManager to buy it. When
 * billing reports success, resultListener posts the member name, a timestamp, goods_val and the
 * sku to the server, and on "ok" calls MainActivity.requestData().
 */
package daldelio.lusoft.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.IAPManager;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class BuyActivity extends BaseLayoutActivity {

	private BuyAdapter adapter;
	private View footerView;
	private ArrayList<BaseItem> m_items;

	/**
	 * Stays null unless IAPManager.isIAB(this) holds in onCreate.
	 */
	private IAPManager m_iap = null;

	/**
	 * The idx of the price row last tapped for purchase. It highlights that row and is sent with
	 * the billing result; opening or closing a header clears it.
	 */
	private String goods_val = "";
	/**
	 * Expansion flags of the Basic and Pro groups. Both start closed, so at first only the two
	 * headers show.
	 */
	private boolean isBasic = false;
	private boolean isPro = false;

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

	@Override
	protected void getBundle(Bundle bundle) {
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_common;
	}

	@Override
	public void onClick(View button) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (IAPManager.isIAB(this)) {
			m_iap = new IAPManager(this);
			m_iap.setOnResultListener(resultListener);
		}

		setTitle(getString(R.string.MineMembership));

		// Both tables line up with title: entries 0 and 5 are headers and stay empty, and entries
		// 1 to 4 and 6 to 9 are the 1, 3, 6 and 12 month prices.
		String[] money = {"","3.99","10.99","20.99","37.99","","8.99","24.99","47.99","84.99"};
		String[] kor_money = {"","4900","14000","26000","47000","","11000","31000","59000","105000"};
		String[] title = {getString(R.string.MineBasic),"1","3","6","12",getString(R.string.MineProfessional),"1","3","6","12"};

		m_items = new ArrayList<BaseItem>();
		for(int i=0; i < 10; i++){
			BaseItem item = new BaseItem(title[i],"pay","");
			if(i == 0 || i == 5) item.setType("title");
			else{
				DecimalFormat decFormat = new DecimalFormat("#,###");

				item.setTitle(String.format(getString(R.string.MinePayment), title[i]));

				Double discount;
				// Language index 2 selects dollar prices; every other value shows won prices.
				if(Util.getPrefsIndex("localLanguage") == 2){
					item.setUrl("$");
					item.setName(money[i]);
					// The one-month price of the same tier is the base for the struck-through full
					// price.
					if(i < 5) discount = Double.parseDouble(money[1]);
					else discount = Double.parseDouble(money[6]);
				}
				else{
					item.setUrl("￦");
					item.setName(decFormat.format(Double.parseDouble(kor_money[i])));
					if(i < 5) discount = Double.parseDouble(kor_money[1]);
					else discount = Double.parseDouble(kor_money[6]);
				}

				// The full price without the longer-plan discount is months times the one-month
				// price. For example, Basic 6 months in won is 6 * 4900 = 29400, shown as
				// "￦29,400". The one-month rows (1 and 6) get none.
				if(i != 1 && i != 6) item.setDelete(item.getUrl()+decFormat.format(Integer.parseInt(title[i])*discount));

				// The product id always uses the won amount, whatever currency is shown. For
				// example, Basic 6 months gives the package name followed by "_26000".
				item.setIdx(Util.getPackageName(mContext)+"_"+kor_money[i]);
			}

			m_items.add(item);
		}		



		final ListView listView = (ListView)findViewById(R.id.base_list_view);
		listView.setPadding(0, 0, 0, 0);
		adapter = new BuyAdapter(mContext);
		listView.setAdapter(adapter);

		footerView = View.inflate(mContext, R.layout.cell_search, null);

		TextView text1_text = (TextView)footerView.findViewById(R.id.search_title);
		text1_text.setTextColor(getResources().getColor(R.color.normal_color));
		text1_text.setText(getString(R.string.TextMembership));
		text1_text.setTextSize(10);

		listView.addFooterView(footerView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer sits right after the visible rows and is not an item
				if(position < adapter.getCount()){
					BaseItem item = m_items.get(position);
					// This is the same mapping as BuyAdapter.getView. With both groups closed, the
					// second row is the Pro header; with only Pro open, rows 1 to 5 are items 5 to
					// 9.
					if(isBasic==false && isPro==false && position == 1)
						item = m_items.get(5);
					if(isBasic==false && isPro==true && position > 0)
						item = m_items.get(position + 4);

					if(item.getType().equals("title")) {
						// Row 0 is always the Basic header, so any other header row is the Pro
						// one.
						if(position == 0) isBasic = !isBasic;
						else isPro = !isPro;
						goods_val = "";
						adapter.notifyDataSetChanged();	
					}
					else{
						// A purchase starts only for rows with a product id and only when the
						// stored MemberLevel is 1; otherwise a toast is shown.
						if(!item.getIdx().isEmpty() && SharedData.shared().loadIntData("MemberLevel") == 1) {
							// The redraw requested here runs after this handler returns, so it
							// already sees the new goods_val and highlights the tapped row.
							adapter.notifyDataSetChanged();

							goods_val = item.getIdx();
							try
							{
								m_iap.buyIABItem(item.getIdx());
							} catch (Exception ex) {
							}
						}
						else toast(getString(R.string.TextBuy));
					}
				}
			}
		});		
	}

	/**
	 * Only a successful billing result is acted on; the other callbacks are left empty.
	 */
	IAPManager.OnResultListener resultListener = new IAPManager.OnResultListener()
	{
		@Override
		public void onConnectState(int connect) {
		}

		@Override
		public void onPrepare(boolean ret, String misc) {
		}

		@Override
		public void onBillingResult(boolean ret, String misc) {
		}

		@Override
		public void onBillingSuccessResult(boolean ret, String misc, String sku) {
			if (ret == true) {
				HttpManager http = new HttpManager("39_payment_data", HttpManager.Method.POST);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				Date resultdate = new Date(System.currentTimeMillis());

				http.add("mb_id", Util.getPrefsString("loginName"));
				http.add("date", sdf.format(resultdate));
				// goods_val is the product id picked at tap time, while receipt_no carries the sku
				// that the billing callback reports.
				http.add("goods_val", goods_val);
				http.add("receipt_no", sku);
				http.add("misc", misc);
				http.run(new HttpManager.HttpCallbackObject() {

					@Override
					public void callback(JSONObject json) {
						Util.log("inapp result json result : " + json.toString());
						if(json.optString("result").equals("ok")){
							Util.log("39_payment_data level: "+json.optString("result_code"));	

							MainActivity.requestData();
						}
					}
				});

			}

		}
	};



	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void formatViews() {
	}

	@Override
	protected void formatData() {
	}

	/**
	 * Renders the rows of m_items selected by isBasic and isPro on cell_buy views. ArrayAdapter's
	 * own list is given no items, so getCount and getView work on m_items directly.
	 */
	public class BuyAdapter extends ArrayAdapter<BaseItem> {
		private LayoutInflater inflater;
		BuyAdapter(Context context) {
			super(context, R.layout.cell_buy);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns two rows when both groups are closed and all ten when both are open. With
			// one group open it returns six: that group's header and four prices plus the other
			// header.
			if(isBasic==false && isPro==false) return 2;
			else if(isBasic==true && isPro==true) return m_items.size();
			else return 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem item = m_items.get(position);
			if(isBasic==false && isPro==false && position == 1)
				item = m_items.get(5);
			if(isBasic==false && isPro==true && position > 0)
				item = m_items.get(position + 4);
			// Views are recycled, so each branch below sets again the visibility, background and
			// text it may have changed.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.cell_buy, parent, false);

			if(item != null){
				TextView value = (TextView)convertView.findViewById(R.id.buy_value);
				value.setText(item.getName());
				
				TextView title = (TextView)convertView.findViewById(R.id.buy_title);
				title.setText(item.getTitle());

				TextView symbol = (TextView)convertView.findViewById(R.id.buy_symbol);
				symbol.setText(item.getUrl());
				
				TextView type = (TextView)convertView.findViewById(R.id.buy_type);
				type.setText(item.getDelete());
				
				if(item.getType().equals("title")){
					convertView.findViewById(R.id.image_title).setVisibility(View.VISIBLE);
					// The arrow points up when the header's group is open.
					if(position == 0){
						if(isBasic == true) type.setBackgroundResource(R.drawable.icon_view_arrow_up);
						else type.setBackgroundResource(R.drawable.icon_view_arrow_down);
					}
					else{
						if(isPro == true) type.setBackgroundResource(R.drawable.icon_view_arrow_up);
						else type.setBackgroundResource(R.drawable.icon_view_arrow_down);						
					}
				}
				else {
					type.setBackgroundResource(0);
					// setFlags replaces all of the paint's flags, so anti-aliasing is set again
					// alongside the strike-through.
					type.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					convertView.findViewById(R.id.image_title).setVisibility(View.GONE);
				}

				RelativeLayout background = (RelativeLayout)convertView.findViewById(R.id.buy_back);
				// The row whose product id matches goods_val gets the selected background; header
				// rows and all other rows get the normal one.
				if(!item.getIdx().isEmpty() && item.getIdx().equals(goods_val)) 
					background.setBackgroundResource(R.drawable.bg_purchase_s);
				else background.setBackgroundResource(R.drawable.bg_purchase_n);
			}

			return convertView;
		}
	}

}
