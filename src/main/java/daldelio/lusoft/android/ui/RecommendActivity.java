/*
 * Shows server-recommended entries in a list where each row holds two cells, and opens an album
 * list when a cell is tapped. onCreate finds the list and calls requestData. requestData posts the
 * page number and, on a reply whose result is "ok", fills m_items and attaches a new MusicAdapter.
 * The adapter reads the shared m_items directly, so the list must be filled before the adapter is
 * set. Each cell stores its item index in its tag, and its click listener reads that index back to
 * build the bundle for AlbumListActivity.
 */
package daldelio.lusoft.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseLayoutActivity {

    private ListView listView;
    /**
     * Entries from the loaded pages in server order, shared by the network callback and the
     * adapter. It is recreated only when page 1 loads.
     */
    private ArrayList<BaseItem> m_items;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setTitle("Recommended");

        // The view comes from the base_common layout returned by getLayoutId.
        listView = findViewById(R.id.base_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String title = m_items.get(position).getTitle();
                if (title.isEmpty()){
                    return;
                }
            }
        });

        // Runs after listView is assigned, because the callback sets the adapter on it.
        requestData();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.base_common;
    }

    @Override
    protected void getBundle(Bundle bundle){

    }

    @Override
    protected void findViews(){}

    @Override
    protected void formatViews(){

    }

    @Override
    protected void formatData(){

    }

    @Override
    public void onClick(View view){

    }

    @Override
    protected void onViewClick(View view){

    }

    public void requestData(){
        String request ="02_recommended_list";
        // The page number is sent as a string form field.
        HttpManager httpManager = new HttpManager(request, HttpManager.Method.POST);
        httpManager.add("page", String.valueOf(currentPage));

        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(final  JSONObject object) {

                try{
                    // Page 1 starts a new list, and later pages append to the existing one.
                    if (currentPage == 1){
                        m_items = new ArrayList<>();
                    }

                    // Items are added and a new adapter is set only when the decoded result equals
                    // "ok"; any other result leaves the list as it was.
                    if (Util.getDecodingStr(object, "result").equals("ok")){
                        JSONArray list = object.getJSONArray("recommended");

                        for (int i=0; i < list.length(); i++)
                        {
                            // optString turns a missing key into an empty string instead of
                            // throwing, but the cast and getJSONArray can still throw
                            // JSONException.
                            JSONObject obj = (JSONObject)list.get(i);
                            String title = obj.optString("name");
                            BaseItem catItem = new BaseItem(title, "");
                            catItem.setImageUrl(obj.optString("img_url"));
                            catItem.setType(obj.optString("type"));
                            catItem.setIdx(obj.optString("idx"));

                            m_items.add(catItem);
                        }
                        // A fresh adapter makes getCount recompute from the whole of m_items, so
                        // later pages show all loaded items together.
                        listAdapter = new MusicAdapter(mContext);
                        listView.setAdapter(listAdapter);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Items parsed before the exception stay in m_items and are still shown.
                    listAdapter = new MusicAdapter(mContext);
                    listView.setAdapter(listAdapter);
                }

            }
        });
    }

    /**
     * ArrayAdapter's own list is never filled; getCount and getView are overridden to read m_items
     * instead.
     */
    public class MusicAdapter extends ArrayAdapter<BaseItem>{
        private LayoutInflater inflater;
        MusicAdapter(Context context){
            super(context, R.layout.cell_recommend);
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        // Each row shows two items side by side.
        @Override
        public int getCount() {
            // Rounds up so an odd last item gets its own row. For example, 5 items give (5+1)/2 =
            // 3 rows, 4 give 2, and 0 give 0.
            return (m_items.size() + 1)/2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.cell_recommend, parent, false);
            }

            // The left cell always holds item 2*position. It exists because position is below the
            // rounded-up half of the size.
            BaseItem item = m_items.get(position*2);

            if (item != null){
                TextView albumNameText = view.findViewById(R.id.list_name);
                albumNameText.setText(item.getTitle());

                final ImageView iconImage = view.findViewById(R.id.image_first);
                String imgUrl = item.getImageUrl();

                Util.loadImageUrl(imgUrl, iconImage);

                final LinearLayout first_item = view.findViewById(R.id.line_first);
                // The index is read from the view's tag at click time, so a recycled row reports
                // its current item and not the one it was created for.
                first_item.setTag(position*2);
                first_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemIndex = (int)v.getTag();
                        BaseItem item = m_items.get(itemIndex);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("system", true);
                        bundle.putString("type", "sl_recommended");
                        bundle.putString("title", item.getTitle());
                        bundle.putString("idx", item.getIdx());
                        // The bundle carries system=true, type "sl_recommended", and the item's
                        // title and idx.
                        jumpTo(AlbumListActivity.class, bundle);
                    }
                });
            }

            // Last row of an odd-sized list has no second item, so its half is hidden, also on a
            // recycled view that showed one.
            if (m_items.size() == position*2+1){
                // For example, with 5 items, row 2 gives 2*2+1 = 5, so only item 4 is shown.
                view.findViewById(R.id.line_second).setVisibility(View.INVISIBLE);
                return view;
            }
            // A recycled row may have had this half hidden, so visibility is restored on every
            // other row.
            view.findViewById(R.id.line_second).setVisibility(View.VISIBLE);

            BaseItem item2 = m_items.get(position*2+1);
            if (item2 != null){
                TextView albumNameText = view.findViewById(R.id.recommend_title);
                albumNameText.setText(item2.getTitle());

                final ImageView iconImage = view.findViewById(R.id.image_second);
                String imgUrl = item2.getImageUrl();

                Util.loadImageUrl(imgUrl, iconImage);

                final LinearLayout second_item = view.findViewById(R.id.line_second);
                // Holds the right cell's index 2*position+1, used by the same lookup as the left
                // cell.
                second_item.setTag(position*2+1);
                second_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemIndex = (int)v.getTag();
                        BaseItem item = m_items.get(itemIndex);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("system", true);
                        bundle.putString("type", "sl_recommended");
                        bundle.putString("title", item.getTitle());
                        bundle.putString("idx", item.getIdx());
                        jumpTo(AlbumListActivity.class, bundle);
                    }
                });
            }

            return view;
        }

    }
}
