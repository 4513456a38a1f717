/*
 * Shows the permission notice on a single-text layout. findViews fills in the title, the notice
 * text and the right-hand title-bar button, and only a tap on that button does anything. That tap
 * stores the PermissionInfo flag that Config reads, starts IntroActivity again and closes this
 * screen.
 */
package daldelio.lusoft.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.core.Config;
import daldelio.lusoft.android.util.Util;

/**
 * Explains the permissions the app uses; confirming records it and goes back to the intro's start.
 */
public class PermissionActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.cell_search;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void findViews() {
        setTitle(R.string.PermissionTitle, false);
        ((TextView) findViewById(R.id.search_title)).setText(R.string.PermissionInfo);
        setRightButtonText(R.string.Confirm);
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
        if (v.getId() == RIGHT_TEXT_ID) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the intro started next already reads the flag as true.
            Util.sharedPrefs(this).edit().putBoolean(Config.PermissionInfo, true).apply();
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }
}
