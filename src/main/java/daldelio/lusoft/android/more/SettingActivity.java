/*
 * Settings screen that shows the app version, a push on/off pair of tabs and a Korean/English pair
 * of tabs. In each pair the chosen side gets the selected drawable and dark text. Tap handlers are
 * wired in findViews. A push choice is saved to shared preferences, while a language choice is
 * stored through Util and then starts MainActivity again with mainIndex 4.
 */
package daldelio.lusoft.android.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

public class SettingActivity extends BaseLayoutActivity {

	/**
	 * These are static fields, and every one except text_version is assigned only in findViews.
	 * localLanguage and localPush dereference them, so findViews must have run before either
	 * method is called.
	 */
	private static TextView text_version;
	private static TextView text_on;
	private static TextView text_off;
	private static TextView text_korea;
	private static TextView text_english;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.MoreSetting));
		resetBaseBack();

		text_version = findViewById(R.id.text_version);
		String versionName = "v " + Util.getVersionName();
		text_version.setText(versionName);

		// The stored index goes straight to localLanguage, where 2 highlights English and 1 or any
		// other value highlights Korean.
		int language = Util.getPrefsIndex("localLanguage");
		localLanguage(language);

		// A missing "notifications" key reads as true, and localPush writes its argument back, so
		// the first visit stores true.
		SharedPreferences prefs = Util.sharedPrefs(mContext);
		boolean notifications = prefs.getBoolean("notifications", true);
		localPush(notifications);

		// SharedData.mode must be non-null. For any non-empty mode the title and the SNS label are
		// shown. Only "facebook" replaces the label text with TextSns; other modes keep the
		// layout's text.
		if(!SharedData.mode.isEmpty()){
			findViewById(R.id.text_title).setVisibility(View.VISIBLE);
			TextView text_sns = findViewById(R.id.text_sns);
			text_sns.setVisibility(View.VISIBLE);
			if(SharedData.mode.equals("facebook")) text_sns.setText(getString(R.string.TextSns));
		}
	}

	// 2 selects English, anything else Korean
	private void localLanguage(int language) {
		if (language == 2) {
			text_korea.setBackgroundResource(R.drawable.tap_gray_left_n);
			text_english.setBackgroundResource(R.drawable.tap_gray_right_s);
			text_english.setTextColor(Color.parseColor("#2c2c2c"));
			text_korea.setTextColor(getResources().getColor(R.color.white_color));
		} else {
			text_korea.setBackgroundResource(R.drawable.tap_gray_left_s);
			text_english.setBackgroundResource(R.drawable.tap_gray_right_n);
			text_korea.setTextColor(Color.parseColor("#2c2c2c"));
			text_english.setTextColor(getResources().getColor(R.color.white_color));
		}
	}

	/**
	 * Saves the choice through Util and repaints the tabs. It then finishes the running
	 * MainActivity, which needs MainActivity.mActivity to be non-null, starts a new one with
	 * mainIndex 4 and closes this screen, so the main screen is created again after the language
	 * is set.
	 */
	public void requestLanguage(int language) {
		Util.setLanguage(mContext, language);
		localLanguage(language);
		
		MainActivity.mActivity.finish();
		Intent intent = new Intent(this, MainActivity.class);   
		intent.putExtra("mainIndex", 4);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Runs both to draw the starting state and on each tap. Either way it stores enabled under
	 * "notifications", so a tap takes effect with no separate save step.
	 */
	private void localPush(boolean enabled) {
		if (enabled) {
			text_on.setBackgroundResource(R.drawable.tap_gray_left_s);
			text_off.setBackgroundResource(R.drawable.tap_gray_right_n);
			text_on.setTextColor(Color.parseColor("#2c2c2c"));
			text_off.setTextColor(getResources().getColor(R.color.white_color));
		} else {
			text_on.setBackgroundResource(R.drawable.tap_gray_left_n);
			text_off.setBackgroundResource(R.drawable.tap_gray_right_s);
			text_off.setTextColor(Color.parseColor("#2c2c2c"));
			text_on.setTextColor(getResources().getColor(R.color.white_color));
		}

		Util.sharedPrefs(mContext).edit().putBoolean("notifications", enabled).apply();
	}

	@Override
	protected void findViews() {
		text_version = this.findViewById(R.id.text_version);

		text_on = this.findViewById(R.id.text_on);
		text_off = this.findViewById(R.id.text_off);
		text_korea = this.findViewById(R.id.text_korea);
		text_english = this.findViewById(R.id.text_english);

		// On/off taps only repaint and save; unlike language taps they restart nothing.
		text_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localPush(true);
			}
		});
		text_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localPush(false);
			}
		});
		// Korean sends index 1 and English sends 2, matching the value localLanguage checks.
		text_korea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLanguage(1);
			}
		});
		text_english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLanguage(2);
			}
		});
	}

	@Override
	protected void getBundle(Bundle extras) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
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

	/**
	 * Only the base_back view is handled, and onBackPressed here just finishes this activity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_back) {
			onBackPressed();
		}
	}
}
