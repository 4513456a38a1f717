/*
 * Shows the account tab: a header with nickname, membership label and membership period, above
 * four entries. onCreateView builds the list and its header and keeps the header TextViews in
 * fields. onResume relies on those fields, rebuilding the entries and rereading member data from
 * SharedData each time the fragment returns. The item click handler maps list positions to
 * screens, shifted by one for the header.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseFragment;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.ui.AccountActivity;
import daldelio.lusoft.android.ui.BuyActivity;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.MusicListActivity;
import daldelio.lusoft.android.util.SharedData;

import java.util.ArrayList;

public class MineFragment extends BaseFragment {

	/** 필요한 멤버 변수 일람 */
	private ArrayList<BaseItem>			m_items;
	private TextView text_nick;
	private TextView text_title;
	private TextView text_time;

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
		//Mine Title data
		int titleIds[] = { R.string.MineAccount, R.string.MineMembership, R.string.MineRequest, R.string.MinePlaylist };
		// Rebuilt on each resume from the four title strings, each with an empty second field.
		m_items = new ArrayList<BaseItem>();
		for (int i = 0; i < titleIds.length; i++) {
			BaseItem item = new BaseItem(	getString(titleIds[i]), "" );
			m_items.add(item);
		}

		AdapterList adapter = new AdapterList(
				mContext,
				m_items);
		listView.setAdapter(adapter);	//리스트 어댑터 세팅

		text_nick.setText(SharedData.shared().loadData("MemberNick"));
		
		// MemberLevel 2 or 3 selects the standard label and 4 or 5 the Flac label; any other level
		// keeps the normal label.
		String member = getString(R.string.SettingNormal);
		if(SharedData.shared().loadIntData("MemberLevel") == 2) {		//Standard - 등급에 따라 분리
			member = getString(R.string.MineStandard);
		} else if(SharedData.shared().loadIntData("MemberLevel") == 3) {
			member = getString(R.string.MineStandard);
		} else if(SharedData.shared().loadIntData("MemberLevel") == 4) {	//Flac
			member = getString(R.string.MineFlac);
		} else if(SharedData.shared().loadIntData("MemberLevel") == 5) {
			member = getString(R.string.MineFlac);
		}

		String startDate = getString(R.string.SettingDate);
		String endDate =  "";
        // For levels above 1 the period reads "start ~ end", each value cut at its first
        // whitespace, so a stored "day time" keeps only "day". Otherwise the SettingDate string is
        // shown alone, since endDate stays empty.
        if(SharedData.shared().loadIntData("MemberLevel") > 1) {
            String data = SharedData.shared().loadData("MemberDate");
            String[] result = data.split("\\s+");
            startDate = result[0] + " ~ ";

            data = SharedData.shared().loadData("MemberEnd");
			result = data.split("\\s+");
            endDate = result[0];
        }
        startDate += endDate;

		// The chosen label is used as a format string and filled with MemberMonth.
		text_title.setText(String.format(member, SharedData.shared().loadIntData("MemberMonth")));
		text_time.setText(startDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate the layout for this fragment
		View v = inflater.inflate(getLayoutId(), null);

		//List header
		View header = View.inflate(mContext, R.layout.mine_header, null);

		// The header TextViews are kept in fields because onResume fills them each time the
		// fragment returns.
		text_nick = header.findViewById(R.id.header_nickname);	//닉네임 텍스트
		text_title = header.findViewById(R.id.header_title);		//멤버쉽 텍스트
		text_time = header.findViewById(R.id.header_time);		//멤버쉽 시간 텍스트

		//플레이어 컨트롤러 부분 초기화
		layout = v.findViewById(R.id.player_view);
		layout.setVisibility(View.VISIBLE);
		
		listView = v.findViewById(R.id.base_list_view);
		// The header is added as non-selectable at position 0, so list positions 1 to 4 match
		// m_items 0 to 3, which is why the title lookup uses pos - 1.
		listView.addHeaderView(header, null, false);	//mine 전용 헤더 추가
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		//MineItem 클릭 시 인덱스에 따라 이동 처리
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long index) {
				MainActivity mActivity = (MainActivity)mContext;

				//About my Account btn tag
				if(pos == 1) {
					mActivity.jumpTo(AccountActivity.class, null);
				} else if(pos == 2) {
					mActivity.jumpTo(BuyActivity.class, null);
                } else if(pos == 3) {
                	Bundle bundle = new Bundle();
                	bundle.putString("title", m_items.get(pos - 1).getTitle());
                    mActivity.jumpTo(CommonListActivity.class, bundle);
                } else if(pos == 4) {
                    // The playlist screen needs a level above 1; lower levels get a toast instead.
                    if(SharedData.shared().loadIntData("MemberLevel") > 1) {
                        mActivity.jumpTo(MusicListActivity.class, null);
                    } else {
                    	toast(getString(R.string.TextCheckLevel));
					}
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
