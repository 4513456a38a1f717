/*
 * Handles e-mail login. The entered e-mail and password are posted to "67_member_login" together
 * with the stored auto-login flag and FCM token. On an "ok" reply it stores the session cookie
 * from the response headers, remembers the e-mail and sets loginState to "1", then opens
 * MainActivity and closes. Any other reply shows the server's result_text as a toast. The check
 * image and its label toggle the "localLogin" preference between 0 and 1, and that value is what
 * later requests send as auto_login. Separate buttons lead to ConfirmActivity for sign-up and to
 * CommonListActivity for finding an account.
 */
package daldelio.lusoft.android.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseLayoutActivity {

    private TextView text_email;
    private TextView text_password;

    /**
     * Static, so it holds the check image of the most recently created LoginActivity.
     */
    private static ImageView buttonCheck;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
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
    protected void onViewClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout playerView = findViewById(R.id.base_player_view);
        playerView.setVisibility(View.GONE);

        setTitle(getString(R.string.ButtonLogin));
        resetBaseBack();

        TextView textLogin = findViewById(R.id.text_login);
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        TextView buttonSign = findViewById(R.id.button_sign);
        buttonSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.ButtonSignUp));
                jumpTo(ConfirmActivity.class, bundle);
            }
        });

        View buttonFind = findViewById(R.id.button_find);
        buttonFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.LoginFind));
                jumpTo(CommonListActivity.class, bundle);
            }
        });

        text_email = findViewById(R.id.text_email);
        text_password = findViewById(R.id.text_password);

        buttonCheck = findViewById(R.id.image_check);
        buttonCheck.setOnClickListener(LoginActivity.this);

        int checked = Util.getPrefsIndex("localLogin");
        // Only the unchecked drawable is set here; a stored 1 keeps the drawable given by the
        // layout.
        if(0 == checked) {
            buttonCheck.setBackgroundResource(R.drawable.btn_chk_n);
        }

        View textCheck = findViewById(R.id.text_check);
        textCheck.setOnClickListener(LoginActivity.this);

        String userEmail = Util.getPrefsString("loginName");
        // Prefills the e-mail saved after the last successful login, when one exists.
        if (userEmail != null)
            text_email.setText(userEmail);
    }

    public void requestData() {
        // Final so the callback can read the connection's response headers after the request.
        final HttpManager api = new HttpManager("67_member_login",HttpManager.Method.POST);
        api.add("mb_email", text_email.getText().toString());
        api.add("mb_pass", text_password.getText().toString());
        // The int preference becomes "0" or "1" as a string parameter.
        api.add("auto_login", "" + Util.getPrefsIndex("localLogin"));
        api.add("app_regnum", Util.getPrefsString("FCMToken"));
        api.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {

                Util.log("67_json result : " + json.toString() );

                String result = Util.getDecodingStr(json, "result");
                if (result.equals("ok")) {
                    String cookieKey = "Set-Cookie";
                    // Connection Header로 Cookie 얻어오는 로직; an answer without the header keeps the
                    // stored cookie.
                    List<String> cookies = api.getConnection().getHeaderFields().get(cookieKey);
                    if (cookies != null) {
                        for (String sCookie : cookies) {
                            // Only cookies containing "session_name" are kept under "HttpCookie";
                            // if several match, the last one saved wins.
                            if(sCookie.contains("session_name")){
                                Log.e(TAG, "add json result");
                                SharedData.shared().saveData("HttpCookie", sCookie);
                            }
                        }
                    }

                    String userEmail = text_email.getText().toString();
                    Util.saveData("loginName", userEmail);
                    // IntroActivity's start() reads loginState to choose MainActivity instead of
                    // StartActivity.
                    SharedData.shared().saveData("loginState","1");
                    LoginActivity.this.jumpTo(MainActivity.class, null);
                    finishActivity();
                } else {
                    String cause = Util.getDecodingStr(json, "result_text");
                    // The failure text comes straight from the server's result_text field.
                    toast(cause);
                }
            }
        });
    }

    @Override
    public void onStart()  {
        super.onStart();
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_back:
                onBackPressed();
                break;

            case R.id.image_check:
            case R.id.text_check:
                // The keyboard is hidden and both fields lose focus, so tapping the check does not
                // leave the input open.
                hideKeyBoard();
                text_email.clearFocus();
                text_password.clearFocus();

                SharedPreferences prefs = Util.sharedPrefs(mContext);
                // Toggles the flag between 0 and 1 and updates the drawable to match; e.g. a
                // stored 0 becomes 1, the box shows checked, and the next login sends auto_login
                // "1".
                int checked = Util.getPrefsIndex("localLogin");
                if(0 == checked) {
                    prefs.edit().putInt("localLogin", 1).apply();
                    buttonCheck.setBackgroundResource(R.drawable.btn_chk_s);
                } else {
                    prefs.edit().putInt("localLogin", 0).apply();
                    buttonCheck.setBackgroundResource(R.drawable.btn_chk_n);
                }
                break;
        }
    }
}
