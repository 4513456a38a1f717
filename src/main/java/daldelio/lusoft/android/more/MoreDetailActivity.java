/*
 * Shows one board post identified by the idx from the bundle, reloading it from 51_get_board_data
 * on each onResume so edits made elsewhere appear on return. The title decides whether the edit
 * controls are visible, and it is passed on when editing. Update hands the shown title and content
 * to CommonListActivity. Delete asks for confirmation, posts a delete for the one-to-one board,
 * and closes this screen once the server answers "ok". An answer section is shown only when the
 * post has a non-empty bd_answer.
 */
package daldelio.lusoft.android.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.util.Util;

import org.json.JSONObject;

public class MoreDetailActivity extends BaseLayoutActivity {

    /**
     * Board index of the post; it stays "" if the bundle has none, and the same value is sent for
     * loading, editing and deleting.
     */
    public String idx = "";
    private LinearLayout detail_layout;
    private TextView text_title;
    private TextView text_date;
    private TextView text_content;
    private TextView text_replay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    /**
     * 控件初始化
     */
    @Override
    protected void findViews() {
        // The edit/delete bar is shown only for the inquiry title; this comparison reads
        // baseTitle, so getBundle must have set it first.
        if (baseTitle.equals(getString(R.string.MoreInquiry))) {
            findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_view).setVisibility(View.GONE);
        }

        detail_layout = findViewById(R.id.detail_layout);
        text_title = findViewById(R.id.detail_title);
        text_date = findViewById(R.id.text_date);
        text_content =findViewById(R.id.text_content);
        text_replay =findViewById(R.id.text_replay);

        // Both buttons route to onClick below, which tells them apart by view id.
        findViewById(R.id.button_update).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
    }

    /**
     * 初始化控件状态
     */
    @Override
    protected void formatViews() {

    }

    @Override
    protected void getBundle(Bundle bundle) {
        // Each key overrides its field only when the bundle holds it.
        if (bundle.getString("title") != null) {
            baseTitle = bundle.getString("title");
        }

        if (bundle.getString("idx") != null) {
            idx = bundle.getString("idx");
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
        int id = view.getId();

        switch (id) {

            case R.id.button_update: {
                // The edit screen gets the text currently on screen, that is, what the last
                // onResume load displayed, not a fresh copy from the server.
                Bundle bundle = new Bundle();
                bundle.putString("idx", idx);
                bundle.putString("title", baseTitle);
                bundle.putString("name", text_title.getText().toString());
                bundle.putString("content", text_content.getText().toString());
                jumpTo(CommonListActivity.class, bundle);
                break;
            }

            case R.id.button_delete: {
                // m_dialog is inherited; each delete click builds a new dialog in it.
                m_dialog = new AlertDialog.Builder(mActivity).create();
                m_dialog.setTitle(getString(R.string.DeleteQuestion));
                m_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is sent with bc_code "1to1", the board code that
                        // MoreListActivity uses for the inquiry list.
                        HttpManager httpManager = new HttpManager("51_set_board_data", HttpManager.Method.POST);
                        httpManager.add("bd_idx", idx);
                        httpManager.add("mode", "delete");
                        httpManager.add("bc_code", "1to1");
                        httpManager.run(new HttpManager.HttpCallbackObject() {
                            @Override
                            public void callback(JSONObject jSon) {
                                Util.log("51_json result : " + jSon.toString());

                                String result = Util.getDecodingStr(jSon, "result");
                                if (result.equals("ok")) {
                                    // Closing only on "ok" keeps the post on screen if the server
                                    // refuses the delete.
                                    finish();
                                }
                            }
                        });
                    }
                });
                // The neutral button adds no action; the dialog just closes.
                m_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                m_dialog.show();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so returning from the edit screen
        // shows the edited title and content.
        HttpManager httpManager = new HttpManager("51_get_board_data", HttpManager.Method.POST);
        httpManager.add("bd_idx", idx);
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject jSon) {
                Util.log("51_json result : " + jSon.toString());

                String result = Util.getDecodingStr(jSon, "result");
                if (result.equals("ok")) {
                    text_title.setText(Util.getDecodingStr(jSon, "bd_title"));
                    text_date.setText(Util.getDecodingStr(jSon, "bd_regdate"));
                    text_content.setText(Util.getDecodingStr(jSon, "bd_contents"));

                    // An empty bd_answer hides both the answer block and its text; otherwise the
                    // answer text is filled in.
                    if (Util.getDecodingStr(jSon, "bd_answer").isEmpty()) {
                        detail_layout.setVisibility(View.GONE);
                        text_replay.setVisibility(View.GONE);
                    } else {
                        text_replay.setText(Util.getDecodingStr(jSon, "bd_answer"));
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // baseTitle has already come from the bundle here, so it becomes the screen title.
        setTitle(baseTitle);
    }

    /**
     * 数据格式化函数
     */
    @Override
    protected void formatData() {


    }
}
