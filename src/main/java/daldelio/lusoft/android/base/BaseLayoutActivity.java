/*
 * Builds a shared activity shell: it sets a common base layout, inflates each subclass's own
 * layout into that layout's content frame, and then calls the subclass hooks findViews,
 * formatViews and formatData, in that order. A title bar is set up lazily on first use. It has a
 * back button whose click handler depends on whether setBaseBack has run, and an optional
 * right-hand text button. On every resume, a logged-in state makes the player bar visible and
 * hands it to PlayerManager. Touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText.
 */
package daldelio.lusoft.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.util.Const;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseLayoutActivity extends BaseActivity implements View.OnClickListener {

    public static AlertDialog m_dialog;
    public final int BACK_ID = R.id.base_back;
    public final int RIGHT_TEXT_ID = R.id.base_right_text;
    private ImageView baseBack;
    private RelativeLayout titleLayout;
    /**
     * Once setBaseBack sets this, the setTitle overloads stop replacing the back button's click
     * listener, so clicks keep going to this activity's OnClickListener.
     */
    private boolean isBaseBackReset = false;
    public String baseTitle = "";
    public int currentPage = 1;

    @Override
    protected void onViewClick(View v) {
        // Only base_back is handled here; any other id does nothing.
        switch (v.getId()) {
            case R.id.base_back:
                this.finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // 재생 있음.
        if (SharedData.shared().loadIntData("loginState") > 0) {
            RelativeLayout layout = findViewById(R.id.base_player_view);
            layout.setVisibility(View.VISIBLE);
            PlayerManager.shared().setPlayingView(layout);//현재까지 재생되던 상태에 ui로직을 붙여준다
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        // The base layout must be set first so that base_content_layout exists before the subclass
        // layout is added to it; the hooks run afterwards so they can find views from both
        // layouts.
        setBaseContentView(getLayoutId());

        findViews();
        formatViews();
        formatData();
    }

    /**
     * The player bar is hidden only until the next onResume, which makes it visible again when
     * loginState is above zero.
     */
    public void hideTitle() {
        // 하단 뷰 제거
        (findViewById(R.id.base_player_view)).setVisibility(View.GONE);
        initBaseView();
        if(titleLayout != null)
            titleLayout.setVisibility(View.GONE);
    }

    public void hideBack() {
        if(baseBack != null)
            baseBack.setVisibility(View.GONE);
    }

    public void showBack() {
        if(baseBack != null)
            baseBack.setVisibility(View.VISIBLE);
    }

    public void setTitle(String base_title) {
        try {
            // URL-decodes the title, for example "My%20Page" becomes "My Page" and "+" becomes a
            // space; on failure, such as a "%" not followed by two hex digits, the raw text is kept.
            base_title = URLDecoder.decode(base_title, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        baseTitle = base_title;
        setTitle(base_title, true);
    }

    @Override
    public void setTitle(int base_title_id) {
        setTitle(base_title_id, true);
    }

    /**
     * The title bar is looked up and pushed down by the status bar height only once per activity,
     * guarded by the null check.
     */
    protected void initBaseView() {
        if(titleLayout == null) {
            titleLayout = (RelativeLayout) getView(R.id.base_title_layout);
            Util.setMargins(titleLayout, 0, Util.getStatusBarHeight(mContext), 0, 0);
        }
    }

    /**
     * Passing false hides the back button but keeps whatever listener it already had.
     */
    public void setTitle(String base_title, boolean visable) {
        initBaseView();
        ((TextView) getView(R.id.base_title)).setText(base_title);
        if (Const.isEmpty(baseBack)) {
            baseBack = (ImageView) getView(R.id.base_back);
        }
        baseBack.setVisibility((visable) ? View.VISIBLE : View.GONE);

        if (visable) {
            // After setBaseBack, the method returns here and leaves the listener set by
            // setBaseBack in place.
            if(isBaseBackReset) return;
            baseBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setTitle(int base_title_resource_id, boolean visable) {
        initBaseView();
        ((TextView) getView(R.id.base_title)).setText(base_title_resource_id);
        if (Const.isEmpty(baseBack)) {
            baseBack = (ImageView) getView(R.id.base_back);
        }
        baseBack.setVisibility((visable) ? View.VISIBLE : View.GONE);
        if (visable) {
            if(isBaseBackReset) return;
            baseBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Routes back-button clicks to this activity's OnClickListener, which can lead to onViewClick
     * finishing the activity.
     */
    public void resetBaseBack() {
        if(baseBack != null) {
            baseBack.setOnClickListener(this);
        }
    }
    public void setBaseBack(int resource) {
        initBaseView();
        // The flag is set before the listener, so later setTitle calls leave this listener alone.
        isBaseBackReset = true;
        baseBack = (ImageView) getView(R.id.base_back);
        baseBack.setImageResource(resource);
        baseBack.setOnClickListener(this);
    }

    public TextView setRightButtonText(String text) {
        initBaseView();
        TextView rt = (TextView) getView(R.id.base_right_text); //오른쪽 텍스트
        // An empty string hides the right button; text must not be null, because isEmpty is called
        // on it.
        if (text.isEmpty())
            rt.setVisibility(View.GONE);
        else {
            rt.setVisibility(View.VISIBLE);
            rt.setOnClickListener(this);
            rt.setText(text);
        }
        return rt;
    }

    /**
     * Unlike the String overload, this one always shows the button.
     */
    public TextView setRightButtonText(int text) {
        initBaseView();
        TextView rt = (TextView) getView(R.id.base_right_text); //오른쪽 텍스트
        rt.setText(text);
        rt.setVisibility(View.VISIBLE);
        rt.setOnClickListener(this);
        return rt;
    }

    private void setBaseContentView(int id) {
        FrameLayout content_container = (FrameLayout) getView(R.id.base_content_layout);

        // The layout is inflated with no parent, so its root layout params are not applied; the
        // explicit MATCH_PARENT params below make it fill the frame instead.
        View view = getLayoutInflater().inflate(id, null);
        hideKeyBoard();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        content_container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    public void hideKeyBoard() {
        // peekDecorView does not create the decor view, so nothing happens if the window has none
        // yet.
        View v = mActivity.getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // 포커스된 EditText 바깥을 터치했는지 확인
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Edges are exclusive. For example, for an EditText at window position (100,200) that
            // is 300x80, a press at x=250,y=240 is inside, but a press at x=100 counts as outside
            // and hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(getCurrentFocus(), ev)) {
                hideKeyBoard();
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called from onCreate after the content layout is attached, before formatViews and
     * formatData.
     */
    protected abstract void findViews();

    protected abstract void formatData();

    protected abstract void formatViews();

    protected abstract int getLayoutId();

}
