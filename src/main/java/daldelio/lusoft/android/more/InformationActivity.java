/*
 * Shows a text page of terms or privacy policy, depending on the title passed in the bundle,
 * inside a scrollable TextView taken from the cell_search layout. getBundle reads the title and an
 * optional system flag before onCreate uses them. onCreate hides the player bar when the flag is
 * set and posts to 69_member_terms. On an "ok" answer, the callback fills the text with the
 * "terms" field or the "privacy" field.
 */
package daldelio.lusoft.android.more;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.util.Util;

import org.json.JSONObject;

public class InformationActivity extends BaseLayoutActivity {
    private TextView text_view;

    private boolean system = false;

    @Override
    protected int getLayoutId() {
        return R.layout.cell_search;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // The title replaces baseTitle only when present, and system only ever moves from its
        // default false to true.
        if (bundle.getString("title") != null) {
            baseTitle = bundle.getString("title");
        }

        if (bundle.getBoolean("system")) {
            system = bundle.getBoolean("system");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(baseTitle);

        // The system flag hides base_player_view, so the page shows no player bar.
        if (system) {
            RelativeLayout relativeLayout = findViewById(R.id.base_player_view);
            relativeLayout.setVisibility(View.GONE);
        }

        text_view = findViewById(R.id.search_title);
        text_view.setTextColor(getResources().getColor(R.color.normal_color));
        // ScrollingMovementMethod lets the TextView scroll long text by itself, with no
        // surrounding ScrollView.
        text_view.setMovementMethod(ScrollingMovementMethod.getInstance());

        HttpManager httpManager = new HttpManager("69_member_terms", HttpManager.Method.POST);
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject jSon) {
                Util.log("69_json result : " + jSon.toString());

                String result = Util.getDecodingStr(jSon, "result");
                if (result.equals("ok")) {

                    // Only the exact MoreTerms string picks the terms text; any other title,
                    // including a missing one, shows the privacy text.
                    if (baseTitle.equals(getString(R.string.MoreTerms))) {
                        text_view.setText(Util.getDecodingStr(jSon, "terms"));
                    } else {
                        text_view.setText(Util.getDecodingStr(jSon, "privacy"));
                    }
                }
            }
        });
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

    @Override
    public void onClick(View view) {

    }
}
