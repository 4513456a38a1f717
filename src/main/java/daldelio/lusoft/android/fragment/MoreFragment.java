/*
 * Shows the more tab as a list of six fixed entries under the player controller. onCreateView
 * inflates the layout and sets the click handler, and onResume rebuilds the entries and a new
 * adapter each time. Clicks route by position to settings, the information screen or a generic
 * list screen.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseFragment;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.more.InformationActivity;
import daldelio.lusoft.android.more.MoreListActivity;
import daldelio.lusoft.android.more.SettingActivity;
import daldelio.lusoft.android.ui.MainActivity;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment {

	/** 필요한 멤버 변수 일람 */
	private ArrayList<BaseItem>			m_items;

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
    protected void onViewClick(View v) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		//More Title data
		int titleIds[] = { R.string.MoreSetting, R.string.MoreNotice, R.string.MoreFaq,
				R.string.MoreInquiry, R.string.MoreTerms, R.string.MoreInfo };
		m_items = new ArrayList<BaseItem>();
		for (int i = 0; i < titleIds.length; i++) {
			// Every entry gets the same fixed URL string as its second field; the click handler
			// reads only the title.
			BaseItem item = new BaseItem(getString(titleIds[i]), "http://www.naver.com");
			m_items.add(item);
		}

		AdapterList adapter = new AdapterList(
				mContext,
				m_items);
		// A new adapter is installed on each resume, replacing the previous one.
		listView.setAdapter(adapter);	//리스트어댑터 세팅
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View v = inflater.inflate(getLayoutId(), null);

		//플레이어 컨트롤러 부분 초기화
		layout = v.findViewById(R.id.player_view);
		// The controller view is made visible here but not handed to PlayerManager.
		layout.setVisibility(View.VISIBLE);
		
		listView = v.findViewById(R.id.base_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		//view 클릭시 인덱스 별 이동처리
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long index) {
				BaseItem item;
				MainActivity mActivity = (MainActivity)mContext;

				// With no header view, pos indexes m_items directly. Position 0 opens settings,
				// and 4 (terms) and 5 (usage info) open InformationActivity with their title
				// string. Positions 1 to 3 (notice, FAQ, inquiry) open MoreListActivity with that
				// entry's title.
				if(pos == 0) {
					mActivity.jumpTo(SettingActivity.class, null);
				} else if(pos == 4) {	//이용약관
					Bundle bundle = new Bundle();
					bundle.putString("title", getString(R.string.MoreTerms));
					mActivity.jumpTo(InformationActivity.class, bundle);
				} else if(pos == 5) {	//이용방법
					Bundle bundle = new Bundle();
					bundle.putString("title", getString(R.string.MoreInfo));
					mActivity.jumpTo(InformationActivity.class, bundle);
				} else {
					item = m_items.get(pos);
					Bundle bundle = new Bundle();
					bundle.putString("title", item.getTitle());
					mActivity.jumpTo(MoreListActivity.class, bundle);
				}
			}
		});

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

}
