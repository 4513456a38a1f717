/*
 * Runs the search tab: a text field above a list that shows a "Trending" header row and the search
 * words returned by the server. The field's focus drives the flow. Gaining focus empties the list,
 * and losing focus calls requestData with whatever was typed; the search key and the search icon
 * both drop focus rather than search directly. requestData posts the page and the optional word,
 * refills m_items and swaps in a new SearchAdapter, which reads m_items directly. Tapping a row
 * opens AlbumListActivity for that word. The activity's navigation button brings back the header
 * and the trending list.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseFragment;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {

    /**
     * Non-null exactly while the Trending row is attached as a list header; the item click handler
     * relies on this to offset row positions.
     */
    private View headerView = null;
    private TextView text_search, textNoData;
    /**
     * Rows behind the list; SearchAdapter counts and reads it directly, so it must be non-null
     * whenever an adapter is set, and every change to it is followed by a new adapter.
     */
    private ArrayList<BaseItem> m_items;

    // ----------------------------------------------------------------------
    //   LIFE CYCLE
    // ----------------------------------------------------------------------

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // Kept for the casts to MainActivity below, which assume the fragment is hosted by
        // MainActivity.
        this.mContext = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        text_search.setHint(getString(R.string.SearchPlacehold));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        View rootView = inflater.inflate(R.layout.base_fragment, null);

        textNoData = rootView.findViewById(R.id.no_data_title);

        // player view
        layout = rootView.findViewById(R.id.player_view);
        layout.setVisibility(View.VISIBLE);

        RelativeLayout header = rootView.findViewById(R.id.search_header);
        header.setVisibility(View.VISIBLE);

        text_search = rootView.findViewById(R.id.text_search);
        // Gaining focus clears the list so typing starts from a blank list; losing focus is the
        // single place a typed search is sent.
        text_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    listView.removeHeaderView(headerView);
                    headerView = null;

                    // The new list is set before the adapter so the adapter's getCount returns 0
                    // and the list shows empty.
                    m_items = new ArrayList<BaseItem>();
                    SearchAdapter adapter = new SearchAdapter(mContext);
                    listView.setAdapter(adapter);
                } else {
                    // Search
                    requestData();
                }
            }
        });

        text_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        text_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Dropping focus fires the focus listener, which calls requestData; returning
                    // true consumes the search action.
                    text_search.clearFocus();
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.image_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_search.clearFocus();
            }
        });

        MainActivity activity = (MainActivity) mContext;
        // Shown as "Cancel" while results are displayed; it restores the header and clears the
        // text, so the following request fetches the trending words again.
        activity.getNaviButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAddHeader();
                requestData();
            }
        });

        listView = rootView.findViewById(R.id.base_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity activity = (MainActivity) mContext;
                // While the Trending header is shown, row 0 is the header and ignored, so later
                // rows shift down by one to index m_items.
                if (headerView != null) {
                    if (position == 0) 	{
                        return;
                    } else {
                        position--;
                    }
                }

                // Reads m_items by the adjusted position, e.g. with the header shown, tapping row
                // 3 opens m_items.get(2).
                BaseItem item = m_items.get(position);

                Bundle bundle = new Bundle();
                bundle.putBoolean("system", true);
                // idx holds the word itself, since requestData stores pw_word as both title and
                // idx.
                bundle.putString("idx", item.getIdx());
                bundle.putString("type", item.getType());
                bundle.putString("title", item.getTitle());

                activity.jumpTo(AlbumListActivity.class, bundle);
            }
        });

        // Initial load: the header is added, the text is empty, so the first request asks for
        // trending words.
        listAddHeader();
        requestData();

        return rootView;
    }

    /**
     * Replaces any previous header with a fresh cell_search view styled as the "Trending" title
     * and empties the search text. On the first call from onCreateView m_items is still null, so
     * no adapter is set; later calls set a new adapter so the list picks up the header together
     * with the current rows.
     */
    public void listAddHeader() {
        listView.removeHeaderView(headerView);
        headerView = View.inflate(mContext, R.layout.cell_search, null);
        TextView textView = headerView.findViewById(R.id.search_title);
        textView.setTextColor(getResources().getColor(R.color.normal_color));
        textView.setText(getString(R.string.Trending));
        textView.setTextSize(16.f);
        listView.addHeaderView(headerView);

        // Leaves the field empty so the next requestData sends no pw_word and gets the trending
        // list.
        text_search.setText("");

        if (m_items == null) {
            return;
        }

        SearchAdapter adapter = new SearchAdapter(mContext);
        listView.setAdapter(adapter);
    }

    public void requestData() {
        HttpManager api = new HttpManager("13_search_word_list", HttpManager.Method.POST);
        // currentPage is inherited from BaseFragment and decides below whether earlier rows are
        // discarded.
        api.add("page", String.valueOf(currentPage));

        MainActivity activity = (MainActivity) mContext;
        activity.hideKeyBoard();

        // A typed word is sent as pw_word and switches the title to "Search Results" with a Cancel
        // button; an empty field resets the title to "Search" and blanks the button.
        if (!text_search.getText().toString().isEmpty()) {
            api.add("pw_word", text_search.getText().toString());
            activity.setBaseTitle("Search Results");
            activity.setNaviButton(getString(R.string.Cancel));
        } else {
            activity.setBaseTitle("Search");
            activity.setNaviButton("");
        }

        api.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                try {
                    // This runs before the result check, so a non-ok reply on page 1 still leaves
                    // m_items empty; the list is given a new adapter at once, as it counts m_items.
                    if (currentPage == 1) {
                        m_items = new ArrayList<>();
                        listView.setAdapter(new SearchAdapter(mContext));
                    }

                    // Only an "ok" result parses rows; any other result leaves the list and the
                    // no-data text as they are.
                    String result = Util.getDecodingStr(json, "result");

                    if (result.equals("ok")) {
                        JSONArray array = json.getJSONArray("search_word");

                        for (int i=0; i<array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);

                            // optString yields an empty string for a missing pw_word, so such a
                            // row shows no title text.
                            String word = obj.optString("pw_word");
                            BaseItem item = new BaseItem(word, "");
                            item.setIdx(obj.optString("pw_word"));
                            item.setType("search");
                            m_items.add(item);
                        }

                        // An "ok" reply with an empty array shows the NotFound message, e.g. a
                        // word with no matches on page 1.
                        if (m_items.size() > 0) {
                            SearchAdapter adapter = new SearchAdapter(mContext);
                            listView.setAdapter(adapter);

                            textNoData.setVisibility(View.GONE);
                        } else {
                            textNoData.setText(getString(R.string.NotFound));
                            textNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON, a new adapter shows whatever rows were added before the
                    // failure.
                    SearchAdapter adapter = new SearchAdapter(mContext);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void formatViews() {
    }

    @Override
    protected void formatData() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    // ----------------------------------------------------------------------
    //   ADAPTER VIEW
    // ----------------------------------------------------------------------

    public class SearchAdapter extends ArrayAdapter<BaseItem> {

        private LayoutInflater inflater;

        SearchAdapter(Context context) {
            // No objects are passed to the ArrayAdapter; getCount and getView are overridden to
            // read m_items instead.
            super(context, R.layout.cell_search);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            BaseItem item = m_items.get(position);

            if (convertView == null) {
                // Reuses the recycled row view when the list supplies one; otherwise inflates
                // cell_search.
                convertView = inflater.inflate(R.layout.cell_search, parent, false);
            }

            if (null == item) return convertView;

            // 제목
            if (!item.getTitle().isEmpty()) {
                TextView textTitle = convertView.findViewById(R.id.search_title);
                textTitle.setText(item.getTitle());
            }

            return convertView;
        }
    }
}
