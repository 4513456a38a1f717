/*
 * Hosts the five tabs and several app-wide jobs. On create it records itself in the static
 * mActivity and creates the notification channel. It then shows the tab given by the "mainIndex"
 * extra (0 by default), fetches member info and the popup list, and opens the notification list
 * when a "task_id" extra is present. Tab taps go through onClick to showTab, which swaps in a new
 * fragment and resets the title and right button. getInstance exposes the live instance, with
 * setNaviButton, setBaseTitle and sendOnChannel as its public entry points.
 */
package daldelio.lusoft.android.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.fragment.CategoryFragment;
import daldelio.lusoft.android.fragment.MainFragment;
import daldelio.lusoft.android.fragment.MineFragment;
import daldelio.lusoft.android.fragment.MoreFragment;
import daldelio.lusoft.android.fragment.SearchFragment;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.more.MoreListActivity;
import daldelio.lusoft.android.more.PopupView;
import daldelio.lusoft.android.notification.NotiService;
import daldelio.lusoft.android.notification.NotificationCenter;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen after login: five tabs in a bottom bar (home, categories, search, my page, more).
 * Each tab carries its own player bar, so this screen's own bar stays hidden.
 */
public class MainActivity extends BaseLayoutActivity {

    /**
     * Each onCreate overwrites it. onDestroy clears it only while it still points at the instance
     * being destroyed, so an older screen dying after a newer one was created does not wipe the
     * newer reference.
     */
    public static MainActivity mActivity;

    /**
     * tabIds and tabTitles are parallel arrays, and showTab's fragment array follows the same
     * order: index 0 is home through index 4, more.
     */
    private final int[] tabIds = {R.id.tab_home, R.id.tab_category, R.id.tab_search, R.id.tab_mine, R.id.tab_more};
    private final int[] tabTitles = {R.string.TabHome, R.string.TabCategory, R.string.TabSearch, R.string.TabMine, R.string.TabMore};

    public static MainActivity getInstance() {
        return mActivity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void findViews() {
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        NotificationCenter.createChannel(this);

        // mainIndex must be 0 to 4, because showTab indexes its arrays with it directly.
        showTab(getIntent().getIntExtra("mainIndex", 0));
        requestData();
        requestPopup();

        String taskID = getIntent().getStringExtra("task_id");
        // When opened with a non-empty task id, the screen goes on to the notification list titled
        // Notifications; the id's value itself is not passed on.
        if (!TextUtils.isEmpty(taskID)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.Notifications));
            jumpTo(MoreListActivity.class, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume, so this screen's own player bar is gone whenever it comes back
        // to the front.
        findViewById(R.id.base_player_view).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one tab matches; a click from any other view does
        // nothing.
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // New fragments are created on every call, and replace removes the previous tab's
        // fragment, so returning to a tab starts it afresh.
        Fragment[] fragments = {new MainFragment(), new CategoryFragment(), new SearchFragment(),
                new MineFragment(), new MoreFragment()};
        // Clears and hides the right button the previous tab may have set, so a tab that needs the
        // button must set it again after the switch.
        setNaviButton("");
        setBaseTitle(getString(tabTitles[index]));
        for (int i = 0; i < tabIds.length; i++) {
            ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.select_color : R.color.normal_color));
        }
        // commit is asynchronous, so the new fragment's views exist only after the transaction
        // runs on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragments[index]).commit();
    }

    public TextView getNaviButton() {
        return (TextView) getView(RIGHT_TEXT_ID);
    }

    /**
     * Shows the title bar's right button with the text; empty text hides it. The listener set on
     * getNaviButton() is kept.
     */
    public void setNaviButton(String text) {
        TextView button = getNaviButton();
        button.setText(text);
        // For example, "Edit" shows the button labelled Edit and "" hides it; a null text throws
        // on isEmpty.
        button.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public void setBaseTitle(String title) {
        // baseTitle is an inherited field; storing the title there is what getBaseTitle returns.
        baseTitle = title;
        setTitle(title, false);
    }

    /**
     * Fetches the member's info and stores it for the screens that read it.
     */
    public static void requestData() {
        new HttpManager("48_member_info", HttpManager.Method.POST).run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                // Only an "ok" result stores anything; any other reply leaves the saved member
                // values unchanged. Each value is URL-decoded by getDecodingStr, and a missing
                // field is stored as "".
                if (Util.getDecodingStr(json, "result").equals("ok")) {
                    SharedData.shared().saveData(SharedData.MemberID, Util.getDecodingStr(json, "mb_idx"));
                    SharedData.shared().saveData(SharedData.MemberNick, Util.getDecodingStr(json, "mb_nick"));
                    SharedData.shared().saveData(SharedData.MemberLevel, Util.getDecodingStr(json, "mb_level"));
                    SharedData.shared().saveData(SharedData.MemberDate, Util.getDecodingStr(json, "mb_start"));
                    SharedData.shared().saveData(SharedData.MemberEnd, Util.getDecodingStr(json, "mb_end"));
                    SharedData.shared().saveData(SharedData.MemberMonth, Util.getDecodingStr(json, "mb_month"));
                }
            }
        });
    }

    /**
     * Opens the current popup unless its "not today" box was ticked today.
     */
    private void requestPopup() {
        new HttpManager("03_popup_list", HttpManager.Method.POST).run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                JSONArray list = json.optJSONArray("popup_list");
                if (list == null || list.length() == 0) {
                    return;
                }
                // Only the first popup is checked. Its pp_idx is used as a preferences key: a
                // stored value equal to getTodayDate's yyyyMMdd string skips the popup, while any
                // other or missing value ("") shows it.
                String ppIdx = list.optJSONObject(0).optString("pp_idx");
                if (Util.getPrefsString(ppIdx).equals(Util.getTodayDate())) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, PopupView.class);
                // The whole reply is passed on as a string, so PopupView receives the full popup
                // list, not only the first entry.
                intent.putExtra("json", json.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the playing song with previous, play/pause and next actions for NotiService.
     */
    public void sendOnChannel() {
        PlayerManager player = PlayerManager.shared();
        // Uses channel_1_ID, so on Android versions with notification channels, createChannel from
        // onCreate must have run first. The title, text and large icon are read from PlayerManager
        // at call time, so the method must be called again after the song changes.
        Notification notification = new NotificationCompat.Builder(this, NotificationCenter.channel_1_ID)
                .setSmallIcon(R.drawable.icon_player_play)
                .setContentTitle(player.getPlayingTitle())
                .setContentText(player.getPlayingComposer())
                .setLargeIcon(player.getPlayingBitmap())
                .addAction(R.drawable.icon_player_last, getString(R.string.Prev), action("daldelio.lusoft.android.ACTION_PREV_MUSIC"))
                .addAction(R.drawable.icon_player_pause, getString(R.string.Play), action("daldelio.lusoft.android.ACTION_PAUSE_MUSIC"))
                .addAction(R.drawable.icon_player_next, getString(R.string.Next), action("daldelio.lusoft.android.ACTION_NEXT_MUSIC"))
                .build();
        // The fixed id 1 makes each call replace the previous player notification instead of
        // adding another.
        getSystemService(NotificationManager.class).notify(1, notification);
    }

    private PendingIntent action(String name) {
        Intent intent = new Intent(this, NotiService.class).setAction(name);
        // All three actions share request code 0 and differ only in the action string, which keeps
        // them as separate PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing one, and a
        // mutability flag is required on Android 12 and later.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
