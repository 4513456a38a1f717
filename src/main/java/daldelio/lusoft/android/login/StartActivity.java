/*
 * Entry screen with its title bar hidden and two buttons wired to this activity's onClick. Log in
 * opens LoginActivity with no extras; sign up opens ConfirmActivity with a title.
 */
package daldelio.lusoft.android.login;

import android.os.Bundle;
import android.view.View;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;

/**
 * First screen of a user who is not logged in: log in or sign up.
 */
public class StartActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void findViews() {
        hideTitle();
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.button_signup).setOnClickListener(this);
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
        if (v.getId() == R.id.button_login) {
            jumpTo(LoginActivity.class, null);
        } else if (v.getId() == R.id.button_signup) {
            // ConfirmActivity receives the sign-up button's own text under "title", inside the
            // bundle that jumpTo attaches as the "bundle" extra.
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.ButtonSignUp));
            jumpTo(ConfirmActivity.class, bundle);
        }
    }
}
