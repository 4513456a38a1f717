/*
 * Shows a server-backed list whose kind is chosen by the title in the bundle: FAQ, notice,
 * one-to-one inquiry or push notification. onCreate opens MoreDetailActivity on a row click for
 * every title except notifications, and each onResume calls requestData. requestData posts to the
 * board or push endpoint and refills m_items, which the inner MoreListAdapter reads directly. For
 * the FAQ title, requestTitle first builds a horizontal strip of category tabs, and the selected
 * tab's code, kept in indexCode, filters the list. Notification rows carry a delete label that
 * removes the message on the server and then reloads the list.
 */
package daldelio.lusoft.android.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreListActivity extends BaseLayoutActivity {
    /**
     * Assigned only for the FAQ title in findViews; requestTitle, also run only for that title,
     * fills its inner layout with tabs.
     */
    HorizontalScrollView scrollView;

    /**
     * Tab cells of the FAQ strip, kept so a tab click can reset every tab before highlighting the
     * clicked one.
     */
    private ArrayList<View> m_titles;

    /**
     * Rows shown by the adapter; page 1 replaces the list, and later pages add to it.
     */
    private ArrayList<BaseItem> m_items;

    /**
     * Selected FAQ category code, sent as ca_code. For other titles it stays "", so the
     * stale-answer check in requestData always passes for them.
     */
    private String indexCode = "";
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    /**
     * 控件初始化
     */
    @Override
    protected void findViews() {
        if (baseTitle.equals(getString(R.string.MoreInquiry))) {
            // For inquiries, this button opens CommonListActivity with only the title and no idx,
            // unlike the edit path in MoreDetailActivity, which also passes idx.
            findViewById(R.id.cancel_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", baseTitle);
                    jumpTo(CommonListActivity.class, bundle);
                }
            });
        } else {
            if (baseTitle.equals(getString(R.string.MoreFaq))) {
                scrollView = findViewById(R.id.list_scroll);
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化控件状态
     */
    @Override
    protected void formatViews() {

    }

    @Override
    protected void getBundle(Bundle bundle) {
        // baseTitle is replaced only when the bundle carries a title.
        if (bundle.getString("title") != null) {
            baseTitle = bundle.getString("title");
        }
    }

    @Override
    protected void onViewClick(View v) {

    }

    /**
     * 单击事件实现函数
     */
    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(baseTitle);

        // Created before any load, because the adapter's getCount reads m_items.size() and needs a
        // list even before the first answer.
        m_items = new ArrayList<BaseItem>();

        // Tabs are requested here once per activity instance, while the list itself reloads on
        // every resume.
        if (baseTitle.equals(getString(R.string.MoreFaq))) {
            m_titles = new ArrayList<View>();

            requestTitle();
        }

        listView = findViewById(R.id.list_view);
        // Notification rows get no row click; their only action is the delete label set up in
        // getView.
        if (!baseTitle.equals(getString(R.string.Notifications))) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes m_items directly, the same list the adapter counts, so row
                    // and item match.
                    BaseItem item = m_items.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", baseTitle);
                    bundle.putString("idx", item.getIdx());
                    jumpTo(MoreDetailActivity.class, bundle);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the list after returning from the detail or edit
        // screen. For FAQ this call can run before the tabs have set indexCode.
        requestData();
    }

    @Override
    protected void formatData() {
    }

    /**
     * Posts 57_faq_category, adds one cell_search view per category to the strip's list_layout,
     * and tags each title view with its category code. It then loads the list for the first
     * category.
     */
    public void requestTitle() {
        HttpManager httpManager = new HttpManager("57_faq_category", HttpManager.Method.POST);
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject jSon) {
                Util.log("57_json result : " + jSon.toString());

                try {
                    // On page 1 the tab list starts empty, so tab clicks reset only the cells
                    // built from this answer.
                    if (currentPage == 1) {
                        m_titles = new ArrayList<View>();
                    }

                    String result = Util.getDecodingStr(jSon, "result");
                    if (result.equals("ok")) {
                        LinearLayout linearLayout = scrollView.findViewById(R.id.list_layout);

                        JSONArray jList = jSon.getJSONArray("list");
                        for (int i = 0; i < jList.length(); i++) {
                            View cell = View.inflate(mContext, R.layout.cell_search, null);
                            cell.setBackgroundResource(R.drawable.bg_back);
                            linearLayout.addView(cell);

                            // The cell's tag is its position; the click handler reads the category
                            // code from the TextView's tag instead.
                            cell.setTag(i);
                            cell.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Every tab goes back to bg_back and the normal color, then
                                    // the clicked one gets line_cate and the select color. Its
                                    // code becomes indexCode, and requestData reloads the list for
                                    // it.
                                    for (View cell : m_titles) {
                                        cell.setBackgroundResource(R.drawable.bg_back);
                                        ((TextView)cell.findViewById(R.id.search_title)).setTextColor(getResources().getColor(R.color.normal_color));
                                    }

                                    v.setBackgroundResource(R.drawable.line_cate);
                                    TextView title = v.findViewById(R.id.search_title);
                                    title.setTextColor(getResources().getColor(R.color.select_color));

                                    indexCode = title.getTag() + "";

                                    requestData();
                                }
                            });

                            m_titles.add(cell);

                            JSONObject temp = (JSONObject) jList.get(i);
                            TextView textView = cell.findViewById(R.id.search_title);
                            textView.setPadding(16, 0, 0, 20);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            textView.setText(Util.getDecodingStr(temp, "name"));
                            textView.setTag(Util.getDecodingStr(temp, "code"));

                            // The first tab is drawn as selected when the strip is built, and its
                            // code is the ca_code of the list loaded below.
                            if (i == 0) {
                                cell.setBackgroundResource(R.drawable.line_cate);
                                textView.setTextColor(getResources().getColor(R.color.select_color));
                                indexCode = Util.getDecodingStr(temp, "code");
                            }
                        }

                        // Runs after the loop so indexCode holds the first category's code; with
                        // an empty category list, indexCode keeps its earlier value.
                        requestData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error, a fresh adapter over the current m_items redraws the list
                    // with whatever it still holds.
                    listAdapter = new MoreListAdapter(mContext);
                    listView.setAdapter(listAdapter);
                }
            }
        });
    }

    /**
     * All board titles post to 51_get_board_list with the page, plus bc_code faq (with ca_code),
     * notice or 1to1. Notifications use 17_push_massege_alert with only the page. A title matching
     * none of these sends only the page.
     */
    public void requestData() {
        HttpManager httpManager = new HttpManager("51_get_board_list", HttpManager.Method.POST);
        httpManager.add("page", String.valueOf(currentPage));

        if (baseTitle.equals(getString(R.string.MoreFaq))) {
            httpManager.add("ca_code", indexCode);
            httpManager.add("bc_code", "faq");
        } else if (baseTitle.equals(getString(R.string.MoreNotice))) {
            httpManager.add("bc_code", "notice");
        } else  if (baseTitle.equals(getString(R.string.MoreInquiry))) {
            httpManager.add("bc_code", "1to1");
        } else if (baseTitle.equals(getString(R.string.Notifications))) {
            // A new manager replaces the board one, so the page is added again and no board codes
            // are sent.
            httpManager = new HttpManager("17_push_massege_alert", HttpManager.Method.POST);
            httpManager.add("page", String.valueOf(currentPage));
        }

        // An answer for a FAQ category other than the one now selected is dropped, so a load sent
        // before the tabs were built cannot replace the selected category's list.
        final String requestedCode = indexCode;
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject jSon) {
                Util.log("51_json result : " + jSon.toString());
                if (!requestedCode.equals(indexCode)) return;

                try {
                    // Page 1 starts a fresh list, shown at once since the adapter counts m_items;
                    // later pages append to the existing items.
                    if (currentPage == 1) {
                        m_items = new ArrayList<BaseItem>();
                        listAdapter = new MoreListAdapter(mContext);
                        listView.setAdapter(listAdapter);
                    }

                    String result = Util.getDecodingStr(jSon, "result");
                    if (result.equals("ok")) {
                        // Notification rows come from msg_list with al_ fields, and board rows
                        // from list with bd_ fields; al_idx and bd_idx become the idx used for
                        // delete and detail.
                        if (baseTitle.equals(getString(R.string.Notifications))) {
                            JSONArray jList = jSon.getJSONArray("msg_list");
                            for (int i = 0; i < jList.length(); i++) {
                                JSONObject temp = (JSONObject) jList.get(i);
                                String title = temp.optString("al_msg");
                                String date = temp.optString("al_regdate");
                                BaseItem item = new BaseItem(title, date);
                                item.setIdx(temp.optString("al_idx"));
                                m_items.add(item);
                            }
                        } else {
                            JSONArray jList = jSon.getJSONArray("list");
                            for (int i = 0; i < jList.length(); i++) {
                                JSONObject temp = (JSONObject) jList.get(i);
                                String title = temp.optString("bd_title");
                                String date = temp.optString("bd_regdate");
                                BaseItem item = new BaseItem(title, date);
                                item.setIdx(temp.optString("bd_idx"));
                                // is_answer 1 marks the item "finish", which makes an inquiry row
                                // show text_finish instead of text_answer.
                                if (temp.optInt("is_answer") == 1) {
                                    item.setType("finish");
                                }
                                m_items.add(item);
                            }
                        }

                        // A new adapter is set after filling, so the ListView redraws with the new
                        // m_items count.
                        listAdapter = new MoreListAdapter(mContext);
                        listView.setAdapter(listAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listAdapter = new MoreListAdapter(mContext);
                    listView.setAdapter(listAdapter);
                }
            }
        });
    }

    /**
     * Built without its own item list; getCount and getView read the activity's m_items. After
     * m_items changes, a new adapter has to be set or notified for the rows to change.
     */
    public class MoreListAdapter extends ArrayAdapter<BaseItem> {
        private LayoutInflater inflater;
        /**
         * Row position saved when a delete label is clicked and read when the dialog's Confirm
         * runs.
         */
        private int index;

        public MoreListAdapter(Context context) {
            super(context, R.layout.cell_album);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = m_items.get(position);

            View cell = convertView;
            if (cell == null) {
                cell = inflater.inflate(R.layout.cell_album, parent, false);
            }

            ImageView imageHead = cell.findViewById(R.id.album_head);
            // The head image is always hidden, and the line and detail views are shown; the
            // per-title branches below then adjust them.
            imageHead.setVisibility(View.GONE);

            ImageView imageView = cell.findViewById(R.id.image_line);
            imageView.setVisibility(View.VISIBLE);

            TextView textView = cell.findViewById(R.id.album_detail);
            textView.setVisibility(View.VISIBLE);

            // Every row sets its title and detail, so a recycled cell shows none of an earlier row.
            if (item != null) {
                ((TextView)cell.findViewById(R.id.album_title)).setText(item.getTitle());
                textView.setText(item.getName());
            }

            // Exactly one of text_finish and text_answer is made visible, and the other is hidden,
            // so a reused inquiry cell never shows both.
            if (baseTitle.equals(getString(R.string.MoreInquiry))) {
                if (item.getType().equals("finish")) {
                    TextView title = cell.findViewById(R.id.text_finish);
                    title.setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.text_answer).setVisibility(View.GONE);
                } else {
                    TextView title = cell.findViewById(R.id.text_answer);
                    title.setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.text_finish).setVisibility(View.GONE);
                }
            } else if (baseTitle.equals(getString(R.string.Notifications))) {
                // In notification rows, text_answer is reused as a Delete label whose tag is the
                // row position.
                textView = cell.findViewById(R.id.text_answer);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.Delete));
                textView.setTag(position);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read back through its string form, for example tag 3 gives
                        // "3" and then 3.
                        index = Integer.valueOf(v.getTag()+ "");

                        m_dialog = new AlertDialog.Builder(mActivity).create();
                        m_dialog.setTitle(getString(R.string.DeleteNoti));
                        m_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNotifications(index);
                            }
                        });
                        m_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        m_dialog.show();
                    }
                });
            }

            else if (baseTitle.equals(getString(R.string.MoreFaq))) {
                // FAQ rows hide the detail view, so only the title shows.
                textView.setVisibility(View.GONE);
            }

            return cell;
        }

        /**
         * Looks up the al_idx of the row at position in m_items and posts 18_del_push_massege; on
         * "ok", requestData reloads the list at the current page.
         */
        public void deleteNotifications(int position) {
            BaseItem item = m_items.get(position);
            HttpManager httpManager = new HttpManager("18_del_push_massege", HttpManager.Method.POST);
            httpManager.add("al_idx", item.getIdx());
            httpManager.run(new HttpManager.HttpCallbackObject() {
                @Override
                public void callback(JSONObject jSon) {
                    Util.log("51_json result : " + jSon.toString());

                    String result = Util.getDecodingStr(jSon, "result");
                    if (result.equals("ok")) {
                        requestData();
                    }
                }
            });
        }
    }
}
