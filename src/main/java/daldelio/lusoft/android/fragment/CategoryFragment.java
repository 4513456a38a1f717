/*
 * Shows a list of music categories under four header tabs: genres, composers, accompaniment types
 * and lists. Tapping a tab runs changeButton, which restyles the tabs, stores the tab's tag in
 * category_index and posts a request whose JSON reply refreshFragment turns into m_items. The
 * inner CategoryAdapter reads m_items and category_index directly, so both fields are set before a
 * new adapter is attached. onCreateView binds the tabs and the row click handler, and onResume
 * relabels the tabs and reselects the remembered one, which reloads its data. Tapping a row opens
 * RecommendActivity for recommended entries or AlbumListActivity for the others.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseFragment;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.RecommendActivity;
import daldelio.lusoft.android.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {

    private TextView button1, button2, button3, button4;
    private ListView listView;
    /**
     * Rows currently shown; refreshFragment replaces or extends it, and both CategoryAdapter and
     * the row click handler index into it by position.
     */
    private ArrayList<BaseItem> m_items = new ArrayList<BaseItem>();
    /**
     * Tag of the selected tab, one of the four localized category strings; it chooses the
     * endpoint, the reply key, the title field and the row layout. It stays empty until the first
     * changeButton call, so the first onResume falls through to Genres.
     */
    private String category_index = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapters and for the row click handler, which casts it to MainActivity.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void formatData() {
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void formatViews() {
    }

    @Override
    protected void onViewClick(View view) {
    }

    /**
     * Resets all four tabs to the normal colour and background, highlights the given one, then
     * requests that category's first data page from the server.
     */
    private void changeButton(TextView button){
        button1.setTextColor(getResources().getColor(R.color.normal_color));
        button2.setTextColor(getResources().getColor(R.color.normal_color));
        button3.setTextColor(getResources().getColor(R.color.normal_color));
        button4.setTextColor(getResources().getColor(R.color.normal_color));

        button1.setBackgroundResource(R.drawable.bg_back);
        button2.setBackgroundResource(R.drawable.bg_back);
        button3.setBackgroundResource(R.drawable.bg_back);
        button4.setBackgroundResource(R.drawable.bg_back);

        button.setBackgroundResource(R.drawable.bg_pink);
        button.setTextColor(getResources().getColor(R.color.white_color));

        // The tag is the localized string that onCreateView used to look the button up, so string
        // comparisons against getString values identify the tab.
        category_index = button.getTag().toString();

        // Genres, accompaniment types and lists share the 12_category_list endpoint and differ
        // only by type; any other tag, here Composers, replaces the manager with the composer
        // endpoint.
        HttpManager manager = new HttpManager("12_category_list", HttpManager.Method.POST);

        if(category_index.equals(getString(R.string.Genres))){
            manager.add("type","genre");
        }else if(category_index.equals(getString(R.string.Acc_Types))){
            manager.add("type","accompaniment_form");
        }else if(category_index.equals(getString(R.string.Lists))){
            manager.add("type","list");
        }else{
            manager = new HttpManager("15_category_composer_list", HttpManager.Method.POST);
            manager.add("type","composer_list");
        }

        // currentPage comes from BaseFragment; refreshFragment treats page 1 as a fresh list.
        manager.add("page", String.valueOf(currentPage));
        manager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject result) {
               Util.log("fragment json result : " + result.toString());
                refreshFragment(result);
            }
        });
    }

    /**
     * Parses a server reply into m_items according to category_index, then attaches a fresh
     * CategoryAdapter so the list view redraws from the updated field.
     */
    public void refreshFragment(JSONObject object) {
        try {
            // Page 1 starts a new list, shown at once since the adapter counts m_items; any other
            // page appends to the items already held.
            if(currentPage == 1){
                m_items = new ArrayList<>();
                listView.setAdapter(new CategoryAdapter(mContext));
            }
            // Only a result of "ok" adds rows; any other reply logs its URL-decoded result_text
            // and leaves the list as it was, which is empty when currentPage is 1.
            if (object.getString("result").equals("ok")) {
                JSONArray list = new JSONArray();

                // Each category keeps its array under a different key; if category_index matches
                // none, list stays empty and no rows are added.
                if(category_index.equals(getString(R.string.Composers))){
                    list = object.getJSONArray("composer_list");
                }else if(category_index.equals(getString(R.string.Genres))){
                    list = object.getJSONArray("genre_list");
                }else if(category_index.equals(getString(R.string.Acc_Types))){
                    list = object.getJSONArray("accompaniment_list");
                }else if(category_index.equals(getString(R.string.Lists))){
                    list = object.getJSONArray("list");
                }

                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = (JSONObject) list.get(i);
                    String title = jsonObject.optString("name");

                    // Composer replies nest songs, so each composer adds a header row followed by
                    // one row per song: a composer with 2 songs yields 3 rows.
                    if(category_index.equals(getString(R.string.Composers))){
                        BaseItem header = new BaseItem(title, "header","");
                        m_items.add(header);

                        JSONArray song_list =  jsonObject.getJSONArray("song_list");

                        for(int j = 0; j < song_list.length(); j++){
                            JSONObject temp = (JSONObject) song_list.get(j);

                            BaseItem content = new BaseItem(temp.optString("name"), temp.optString("type"), "");
                            // cate_idx becomes the idx passed to AlbumListActivity when the row is
                            // tapped.
                            content.setIdx(temp.optString("cate_idx"));
                            m_items.add(content);
                        }
                    }else{
                        // The title field differs by category: gr_name for genres, am_name for
                        // accompaniment types and name for lists.
                        if(category_index.equals(getString(R.string.Genres))){
                            title = jsonObject.optString("gr_name");
                        }else if(category_index.equals(getString(R.string.Acc_Types))){
                            title = jsonObject.optString("am_name");
                        }else if(category_index.equals(getString(R.string.Lists))){
                            title = jsonObject.optString("name");
                        }

                        BaseItem item = new BaseItem(title, jsonObject.optString("type"), "");
                        item.setIdx(jsonObject.optString("cate_idx"));
                        m_items.add(item);
                    }
                }

                // A new adapter is built from the updated fields and replaces the previous one on
                // the list view.
                CategoryAdapter adapter = new CategoryAdapter(mContext);
                listView.setAdapter(adapter);
            } else {
                try {
                    String result_text = URLDecoder.decode(object.getString("result_text"), "UTF-8");
                    Util.log("Login error : "+ result_text);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // On a malformed reply the rows parsed before the failure stay in m_items and are
            // shown by a fresh adapter.
            e.printStackTrace();
            CategoryAdapter adapter = new CategoryAdapter(mContext);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Inflates the shared base layout, reveals its category header and player view, and binds the
     * four tabs and the row click handler; onResume relies on these bindings when it calls
     * changeButton.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.base_fragment, null);

        LinearLayout headerLayout = v.findViewById(R.id.category_header);
        headerLayout.setVisibility(View.VISIBLE);

        // findViewWithTag matches with equals, so each header view's tag must equal these
        // localized strings.
        button1 = headerLayout.findViewWithTag(getString(R.string.Genres));
        button2 = headerLayout.findViewWithTag(getString(R.string.Composers));
        button3 = headerLayout.findViewWithTag(getString(R.string.Acc_Types));
        button4 = headerLayout.findViewWithTag(getString(R.string.Lists));

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButton(button1);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButton(button2);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButton(button3);
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButton(button4);
            }
        });

        layout = v.findViewById(R.id.player_view);
        layout.setVisibility(View.VISIBLE);

        listView = v.findViewById(R.id.base_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

                MainActivity activity = (MainActivity)mContext;
                // The position indexes m_items directly, matching CategoryAdapter.getCount; rows
                // with an empty title and composer header rows do nothing when tapped.
                BaseItem item = m_items.get(position);
                if(item.getTitle().isEmpty() || item.getType().equals("header")) return;

                // Recommended entries open RecommendActivity with no extras; every other row opens
                // AlbumListActivity with system set to true plus the row's idx, type and title.
                if(item.getType().equals("sl_recommended")){
                    activity.jumpTo(RecommendActivity.class, null);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("system", true);
                    bundle.putString("idx", item.getIdx());
                    bundle.putString("type", item.getType());
                    bundle.putString("title", item.getTitle());
                    activity.jumpTo(AlbumListActivity.class, bundle);
                }
            }
        });
        return v;
    }

    /**
     * Runs on every resume, so the selected category is fetched again from page currentPage each
     * time the fragment comes back.
     */
    @Override
    public void onResume(){
        super.onResume();

        button1.setText(getString(R.string.Genres));
        button2.setText(getString(R.string.Composers));
        button3.setText(getString(R.string.Acc_Types));
        button4.setText(getString(R.string.Lists));

        // String.equals against the tag object: the remembered tab is reselected, and an empty or
        // unmatched category_index selects Genres.
        if(category_index.equals(button2.getTag())){
            changeButton(button2);
        }else if(category_index.equals(button3.getTag())){
            changeButton(button3);
        }else if(category_index.equals(button4.getTag())){
            changeButton(button4);
        }else {
            changeButton(button1);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Holds no items of its own and reads the fragment's m_items and category_index when counting
     * and drawing rows, so it reflects those fields' values at the moment the list view asks.
     */
    public class CategoryAdapter extends ArrayAdapter<BaseItem> {
        private LayoutInflater inflater;

        CategoryAdapter(Context con) {
            // The super constructor receives no items; getCount is overridden to use m_items
            // instead.
            super(con, R.layout.cell_list);
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Get a View that displays the data at the specified position in the data set.
            View cell = view;
            if (cell == null) {
                cell = inflater.inflate(R.layout.cell_list, parent, false);
            }

            TextView title;
            // For Composers every row is inflated fresh from cell_search, ignoring any recycled
            // view; the other categories reuse cell_list rows.
            if(category_index.equals(getString(R.string.Composers))){
                cell = inflater.inflate(R.layout.cell_search, parent, false);
                title = cell.findViewById(R.id.search_title);
            }else{
                title = cell.findViewById(R.id.list_title);
            }

            BaseItem item = m_items.get(i);
            if(item != null){
                // Composer headers get 20-size text in the normal colour with a 32 top margin; all
                // other rows get 13-size white text with an 8 top margin.
                if(category_index.equals(getString(R.string.Composers)) && item.getType().equals("header")){
                    title.setText(item.getTitle());
                    title.setTextSize(20);
                    title.setTextColor(getResources().getColor(R.color.normal_color));
                    Util.setMargins(title, 16, 32, 16, 8);
                }else{
                    title.setText(item.getTitle());
                    title.setTextSize(13);
                    title.setTextColor(Color.WHITE);
                    Util.setMargins(title, 16, 8, 16, 8);
                }
            }
            return cell;
        }
    }
}
