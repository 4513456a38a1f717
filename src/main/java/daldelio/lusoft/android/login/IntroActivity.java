/*
 * When opened from a notification carrying a task id, it forwards straight to MainActivity with
 * that id. Otherwise onResume decides the route: with ShowIntro enabled it waits one second, then
 * opens PermissionActivity when Config reports no permission info, or runs start(). Without
 * ShowIntro it calls start() at once. onPause cancels both delayed runnables, so leaving within
 * that second stops the pending jump. start() picks StartActivity when the stored loginState is 0,
 * else MainActivity.
 */
package daldelio.lusoft.android.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import daldelio.lusoft.android.BuildConfig;
import daldelio.lusoft.android.R;
import daldelio.lusoft.android.core.Config;
import daldelio.lusoft.android.core.Constants;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;

/**
 * Launch screen that routes to PermissionActivity on a first run, else to MainActivity or
 * StartActivity, optionally after a one-second delay.
 */
public class IntroActivity extends AppCompatActivity {

    protected SharedPreferences prefs;
    Handler permissionHandler = new Handler();
    Runnable permissionRunable = new Runnable() {
        @Override
        public void run() {
            Intent permit = new Intent(getApplicationContext(), PermissionActivity.class);
            permit.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(permit);
            finish();
        }
    };

    Handler postHandler = new Handler();
    Runnable postRunable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_intro);

        // SharedData must be initialised here, before start() reads loginState from it.
        SharedData.shared().init(this);

        //notification에서 넘어왔을 때 데이터 받아두기
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String taskID = intent.getStringExtra(Constants.NotificationExtraData.eTaskID.getValue());
            if (!TextUtils.isEmpty(taskID)) {
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("task_id", taskID);
                startActivity(notificationIntent);
                // Calling finish() inside onCreate skips onStart and onResume, so the intro
                // routing does not run for a notification launch.
                finish();
            }
        }

        prefs = this.getSharedPreferences("install", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(BuildConfig.ShowIntro) {
            if(Config.shared().isPermissionInfo(this)) {
                checkFirstRun();
                // A one-second delay keeps the intro layout visible before routing.
                postHandler.postDelayed(postRunable, 1000);
            } else {
                permissionHandler.postDelayed(permissionRunable, 1000);
            }
        } else {
            start();
        }
    }

    public void start() {
        int loginState = SharedData.shared().loadIntData("loginState");
        Intent userIntent = new Intent(getApplicationContext(), MainActivity.class);

        if(0 == loginState) {
            userIntent = new Intent(getApplicationContext(), StartActivity.class);
        }

        userIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(userIntent);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnables keeps a paused or backgrounded intro from launching the
        // next screen later.
        postHandler.removeCallbacks(postRunable);
        permissionHandler.removeCallbacks(permissionRunable);
    }

    private boolean checkFirstRun() {
        // Defaults to true when the "install" preferences have never stored isFirstRun.
        return prefs.getBoolean("isFirstRun", true);
    }
}
