/*
 * Shows the about screen on the single-text layout. The title bar reads About, and the text is the
 * app name, " v " and the version name from SharedData; for version 1.2 the text ends in " v 1.2".
 * No taps are handled.
 */
package daldelio.lusoft.android.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.util.Util;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.cell_search;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void findViews() {
        setTitle(getString(R.string.About));
        ((TextView) findViewById(R.id.search_title)).setText(getString(R.string.app_name) + " v " + Util.getVersionName());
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
    public void onClick(View v) {
    }
}
