/*
 * Shows the closing message of a password reset or of a sign-up, reusing the cell_footer layout.
 * The title passed in the bundle chooses the text. If it matches the TitleReset string, the screen
 * shows the reset success message; any other title gets the registration text. The login button
 * returns the stack to StartActivity and then opens LoginActivity if no session id or token is
 * stored.
 */
package daldelio.lusoft.android.login;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseActivity;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.util.SharedData;

public class ResultActivity extends BaseLayoutActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.cell_footer;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        if(bundle.getString("title") != null) {
            baseTitle = bundle.getString("title");
        }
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
    protected void onViewClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout playerView = findViewById(R.id.base_player_view);
        playerView.setVisibility(View.GONE);
        setTitle(baseTitle);
        TextView footerTitle = findViewById(R.id.footer_title);
        footerTitle.setVisibility(View.VISIBLE);

        TextView footerName = findViewById(R.id.footer_name);
        footerName.setTextSize(13.f);

        // Matches against the localised TitleReset string, so a caller must pass exactly that
        // string for the reset text to appear.
        if(baseTitle.equals(getString(R.string.TitleReset))) {
            footerTitle.setText(getString(R.string.ResetSuccess));
            footerName.setText(getString(R.string.ResetText));
        } else {
            // Only the name line changes here; the footer title keeps the text given by the
            // layout.
            footerName.setText(getString(R.string.RegisterText));
        }

        findViewById(R.id.footer_edit).setVisibility(View.VISIBLE);
        TextView buttonLogin = findViewById(R.id.footer_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to StartActivity first; LoginActivity is opened on top only when both
                // stored session values are empty.
                BaseActivity.backTo(StartActivity.class);
                if(SharedData.ssId.isEmpty() && SharedData.ssToken.isEmpty()) {
                    jumpTo(LoginActivity.class, null);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back simply closes this screen and leaves the stack below it unchanged.
        finish();
    }

    @Override
    public void onStart()  {
        super.onStart();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
