/*
 * Builds the home screen as a list of three rows, each a title image above a horizontal strip of
 * album cells. requestData seeds the three rows, posts the "01_index" request, fills each row's
 * child list from the matching JSON array, then installs MainAdapter, which reads the shared
 * m_items list. Every click on a title image or a cell goes through onViewClick, which decodes the
 * view tag to find the row and the cell. onCreateView must run before onResume, since onResume
 * attaches or removes the footer built there.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseFragment;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.more.AboutActivity;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.PlayerActivity;
import daldelio.lusoft.android.ui.RecommendActivity;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {

	
	/** 입력 변수 일람 */
	private static String		ARG_PARAM = "param_key";
	
	/** Fragment 팩토리 메소드 */
	public static MainFragment newInstance(String param) {
		MainFragment fragment = new MainFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ARG_PARAM, param);
		fragment.setArguments(bundle);

		return fragment;
	}

	/** Default Constructor */
	public MainFragment() {
		// Required empty public constructor
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_fragment;
	}

	@Override
	protected void getBundle(Bundle bundle) {}

	@Override
	protected void findViews() {}

	@Override
	protected void formatViews() {}
	
	@Override
	protected void formatData() {}
	
	@Override
	protected void onViewClick(View v) {
		Bundle bundle = new Bundle();
		// Both click kinds keep the row in the tag's last digit: a title image carries its row
		// position, and a cell carries cellIndex * 10 + row. For example, tag 32 gives row 2 here
		// and cell 3 below. This needs row positions under 10, which the three rows meet.
		int pos = (Integer)v.getTag() % 10;
		
		// The host context is cast to MainActivity, so all album and recommend jumps go through
		// its jumpTo.
		MainActivity mActivity = (MainActivity)mContext;
		switch (v.getId()) {
			case R.id.image_title :
				// Row 0 opens the recommend screen with an empty bundle. Rows 1 and 2 open the
				// shared album list with a title, a list type and system set to true.
				if(pos == 0) {
					mActivity.jumpTo(RecommendActivity.class, bundle);
				} else {
					if (pos == 1) {
						bundle.putString("title", "New Releases");
						bundle.putString("type", "sl_new_releases");
					} else if (pos == 2) {
						bundle.putString("title", "Most Played");
						bundle.putString("type", "sl_most_played");
					}
					bundle.putBoolean("system", true);
					mActivity.jumpTo(AlbumListActivity.class, bundle);
				}
				break;
			case R.id.layout_cell :
				// Rows in m_items are the headers, and each header's getList() holds the cells
				// added by requestData, so cellPos indexes that list.
				BaseItem header = m_items.get(pos);
				int cellPos = (Integer)v.getTag() / 10;
				BaseItem item = header.getList().get(cellPos);
				
				bundle.putString("title", item.getTitle());
				bundle.putString("idx", item.getIdx());
				
				// A cell in the recommended row opens an album list keyed by its idx. Cells in the
				// other two rows open the player with title and idx, using the fragment's own
				// jumpTo rather than the activity's.
				if(pos == 0) {
					bundle.putString("type", "sl_recommended");
					bundle.putBoolean("system", true);
					mActivity.jumpTo(AlbumListActivity.class, bundle);
				} else {
					jumpTo(PlayerActivity.class, bundle);
				}
				break;
			default:
				break;
		}
	}

	/** 필요한 멤버 변수 일람 */
	private ArrayList<BaseItem>			m_items;
	private View footerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mContext set here is later used to inflate the footer and cells, to build the adapter
		// and as the MainActivity for jumps.
		mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The footer, whose name opens AboutActivity, is attached only when the stored
		// localLanguage index is 1. The count check stops repeated resumes from adding it twice,
		// and any other language removes it on each resume.
		if(Util.getPrefsIndex("localLanguage") == 1) {
			if(listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
		} else {
			listView.removeFooterView(footerView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate the layout for this fragment
		View v = inflater.inflate(getLayoutId(), null);
		
		//플레이어 컨트롤러 부분 초기화
		layout = v.findViewById(R.id.player_view);
		layout.setVisibility(View.VISIBLE);
		// Registers this screen's player controller view with the shared PlayerManager.
		PlayerManager.shared().setPlayingView(layout);
		
		listView = v.findViewById(R.id.base_list_view);
		// The footer is only built here; onResume decides whether it is attached.
		footerView = View.inflate(mContext, R.layout.cell_footer, null);
		TextView footName = footerView.findViewById(R.id.footer_name);
		
		footName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jumpTo(AboutActivity.class, null);
			}
		});
		
		// Called on every view creation, so recreating the view rebuilds m_items and resends the
		// request.
		requestData();
		return v;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	/**
	 * 서버로 부터 데이터 받아오는 부분 함수
	 */
	public void requestData() {
		// A fresh list replaces what MainAdapter reads. Each seeded row stores its title drawable
		// id as a decimal string, which getView parses back with Integer.valueOf, and stores its
		// index as the second field.
		m_items = new ArrayList<BaseItem>();
		int titleImageIds[] = { R.drawable.main_title01, R.drawable.main_title02, R.drawable.main_title03 };
		
		for (int i = 0; i < titleImageIds.length; i++) {
			BaseItem itemNew = new BaseItem(String.valueOf(titleImageIds[i]), String.valueOf(i));
			m_items.add(itemNew);
		}
		
		// The three arrays are read in order, and a JSONException from a missing key or a
		// non-object entry stops filling at that point.
		new HttpManager("01_index", HttpManager.Method.POST).run(new HttpManager.HttpCallbackObject() {
			public void callback(JSONObject json) {
				Util.log("mainIndex json result : " + json.toString());
				
				JSONObject childJson;
				try {
					String result = Util.getDecodingStr(json, "result");
					
					// The adapter is set only when result is "ok"; any other result leaves the
					// list without an adapter.
					if (result.equals("ok")) {
						
						//recommended
						BaseItem baseItem =  m_items.get(0);
						JSONArray jsonlist = json.getJSONArray("recommended");
						for (int i = 0; i < jsonlist.length(); i++) {
							childJson = (JSONObject) jsonlist.get(i);
							// optString turns missing fields into empty strings, so an entry with
							// absent fields still becomes a cell.
							String name = childJson.optString("name");
							String composer = childJson.optString("composer");
							
							BaseItem item = new BaseItem(name, composer);
							item.setImageUrl(childJson.optString("img_url"));
							item.setType(childJson.optString("type"));
							item.setIdx(childJson.optString("idx"));
							baseItem.getList().add(item);
						}
						
						
						//new_releases
						baseItem =  m_items.get(1);
						jsonlist = json.getJSONArray("new_releases");
						for (int i = 0; i < jsonlist.length(); i++) {
							childJson = (JSONObject) jsonlist.get(i);
							String name = childJson.optString("name");
							String composer = childJson.optString("composer");
							
							BaseItem item = new BaseItem(name, composer);
							item.setImageUrl(childJson.optString("img_url"));
							item.setType(childJson.optString("type"));
							item.setIdx(childJson.optString("idx"));
							baseItem.getList().add(item);
						}
						
						//most_played
						baseItem =  m_items.get(2);
						jsonlist = json.getJSONArray("most_played");
						for (int i = 0; i < jsonlist.length(); i++) {
							childJson = (JSONObject) jsonlist.get(i);
							String name = childJson.optString("name");
							String composer = childJson.optString("composer");
							
							BaseItem item = new BaseItem(name, composer);
							item.setImageUrl(childJson.optString("img_url"));
							item.setType(childJson.optString("type"));
							item.setIdx(childJson.optString("idx"));
							baseItem.getList().add(item);
						}
						
						
						MainAdapter adapter = new MainAdapter(mContext);
						listView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the adapter is still set and shows whatever cells were
					// added before the failure. For example, if "new_releases" is missing, all
					// recommended cells appear and the other two strips stay empty.
					MainAdapter adapter = new MainAdapter(mContext);
					listView.setAdapter(adapter);
				}
			}
		});
	}
	
	
	/**
	 * Main 화면 카테고리 별 자식 섹션 리스트 부분
	 */
	public class MainAdapter extends ArrayAdapter<BaseItem> {

		private LayoutInflater	inflater;
		
		MainAdapter(Context context) {
			// The superclass gets no backing list, so getCount and getView read m_items directly.
			super(context, R.layout.cell_main);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_items.size();
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem item = m_items.get(position);
			
			// A recycled convertView drops the cells of the row it showed before, so every row
			// gets the cells of its own section.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_main, parent, false);
			}
			
			LinearLayout layout = convertView.findViewById(R.id.cell_main).findViewById(R.id.cell_layout);
			layout.removeAllViews();
			
			//가로 스크롤 섹션
			for (int i = 0; i < item.getList().size(); i++) {
				// Each cell is inflated fresh, so settings made below, such as a hidden composer
				// line or a two-line title, never carry into another cell.
				View view = View.inflate(mContext, R.layout.base_cell, null);
				layout.addView(view);
				
				LinearLayout layoutCell = view.findViewById(R.id.layout_cell);
				// tag = cell index * 10 + row position
				layoutCell.setTag(i * 10 + position);
				layoutCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewClick(v);
					}
				});
				
				BaseItem cellitem = item.getList().get(i);
				
				TextView text = view.findViewById(R.id.text_title);
				text.setText(cellitem.getTitle());
				
				// When the second text is empty its line is hidden and the title takes two lines
				// in its place.
				if (cellitem.getName().isEmpty()) {
					TextView composer = view.findViewById(R.id.text_composer);
					composer.setVisibility(View.GONE);
					text.setLines(2);
				} else {
					TextView composer = view.findViewById(R.id.text_composer);
					composer.setVisibility(View.VISIBLE);
					composer.setText(cellitem.getName());
				}
			
				// Images load only for values containing "http"; otherwise the cell keeps the
				// layout's default image.
				if (cellitem.getImageUrl().contains("http")) {
					ImageView headImage = view.findViewById(R.id.image_head);
					Util.loadImageUrl(cellitem.getImageUrl(), headImage);
				}
			}
			
			if (item != null) {
				//타이틀 이미지
				ImageView title = convertView.findViewById(R.id.image_title);
				// The title image and its row-position tag are set again on every call, so a
				// recycled row never keeps another row's title or click target.
				title.setBackgroundResource(Integer.valueOf(item.getTitle()));
				title.setTag(position);
				
				title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onViewClick(view);
					}
				});
			}
			
			return convertView;
		}
	}
}
