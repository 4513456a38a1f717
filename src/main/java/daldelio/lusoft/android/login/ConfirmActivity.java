/*
 * Shows the consent step before sign-up, with three check images ("all", terms, info) whose
 * checked state is a string tag, "1" or "0", mirrored by the btn_chk_s or btn_chk_n drawable.
 * onClick keeps "all" consistent with the other two. Tapping "all" sets all three at once, and
 * unchecking terms or info clears "all", while checking one sets "all" once the other is already
 * checked. The text links open InformationActivity with the matching title. Next continues to
 * CommonListActivity only when "all" is checked, and otherwise shows a toast. Back clears the
 * stored session token and id before closing.
 */
package daldelio.lusoft.android.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.more.InformationActivity;
import daldelio.lusoft.android.ui.CommonListActivity;
import daldelio.lusoft.android.util.SharedData;

public class ConfirmActivity extends BaseLayoutActivity {

    /**
     * The tag of each check image must already be set before the first tap, since every handler
     * calls getTag().equals.
     */
    private ImageView buttonAll;
    private ImageView buttonTerms;
    private ImageView buttonInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // The title from the launching bundle replaces baseTitle only when one is given.
        if (bundle.getString("title") != null) {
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

        buttonAll = findViewById(R.id.iv_all);
        // The activity itself handles the three check images; onClick dispatches by view id.
        buttonAll.setOnClickListener(ConfirmActivity.this);

        buttonTerms = findViewById(R.id.image_terms);
        buttonTerms.setOnClickListener(ConfirmActivity.this);

        buttonInfo = findViewById(R.id.image_info);
        buttonInfo.setOnClickListener(ConfirmActivity.this);

        TextView textTerms = findViewById(R.id.button_terms);
        textTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("system", true);
                bundle.putString("title", getString(R.string.MoreTerms));
                // Both links open InformationActivity; only the title, MoreTerms or MoreInfo,
                // differs.
                jumpTo(InformationActivity.class, bundle);
            }
        });

        TextView textInfo = findViewById(R.id.button_info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("system", true);
                bundle.putString("title", getString(R.string.MoreInfo));
                jumpTo(InformationActivity.class, bundle);
            }
        });

        TextView textNext = findViewById(R.id.text_next);
        textNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking "all" alone is enough, since onClick and checkall set it to "1" only
                // when terms and info are both "1" (given consistent starting tags).
                if (buttonAll.getTag().equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.ButtonSignUp));
                    jumpTo(CommonListActivity.class, bundle);
                    // Finishing here keeps the back action on the next screen from returning to
                    // this consent step.
                    finish();
                } else {
                    toast(getString(R.string.AllConsent));
                }

            }
        });

    }



    @Override
    public void onBackPressed() {
        // 전체 토큰 초기화
        SharedData.ssToken = "";
        // Both session values are blanked before closing, so screens that test them later see no
        // session.
        SharedData.ssId = "";
        finish();
    }

    @Override
    public void onStart()  {
        super.onStart();
    }

    /**
     * Flips all three boxes together based on the "all" tag: "0" checks every box, anything else
     * unchecks every box. E.g. terms on, info off, all off: a tap leaves all three on.
     */
    public void checkall() {
        if (buttonAll.getTag().equals("0")) {
            buttonAll.setTag("1");
            buttonAll.setBackgroundResource(R.drawable.btn_chk_s);
            buttonTerms.setTag("1");
            buttonTerms.setBackgroundResource(R.drawable.btn_chk_s);
            buttonInfo.setTag("1");
            buttonInfo.setBackgroundResource(R.drawable.btn_chk_s);
        } else {
            buttonAll.setTag("0");
            buttonAll.setBackgroundResource(R.drawable.btn_chk_n);
            buttonTerms.setTag("0");
            buttonTerms.setBackgroundResource(R.drawable.btn_chk_n);
            buttonInfo.setTag("0");
            buttonInfo.setBackgroundResource(R.drawable.btn_chk_n);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_all:
                checkall();
                break;

            case R.id.image_terms:
                // Checking terms also checks "all" when info is already on; unchecking terms
                // always unchecks "all".
                if(buttonTerms.getTag().equals("0")) {
                    //CheckOn
                    buttonTerms.setTag("1");
                    buttonTerms.setBackgroundResource(R.drawable.btn_chk_s);

                    if(buttonInfo.getTag().equals("1")) {
                        buttonAll.setTag("1");
                        buttonAll.setBackgroundResource(R.drawable.btn_chk_s);
                    }

                } else {
                    //CheckOff
                    buttonTerms.setTag("0");
                    buttonTerms.setBackgroundResource(R.drawable.btn_chk_n);
                    buttonAll.setTag("0");
                    buttonAll.setBackgroundResource(R.drawable.btn_chk_n);
                }

                buttonTerms.setSelected(true);
                break;

            case R.id.image_info:
                // Mirrors the terms branch with the roles of terms and info swapped.
                if (buttonInfo.getTag().equals("0")) {
                    //CheckOn
                    buttonInfo.setTag("1");
                    buttonInfo.setBackgroundResource(R.drawable.btn_chk_s);

                    if (buttonTerms.getTag().equals("1")) {
                        buttonAll.setTag("1");
                        buttonAll.setBackgroundResource(R.drawable.btn_chk_s);
                    }

                } else {
                    //CheckOff
                    buttonInfo.setTag("0");
                    buttonInfo.setBackgroundResource(R.drawable.btn_chk_n);
                    buttonAll.setTag("0");
                    buttonAll.setBackgroundResource(R.drawable.btn_chk_n);
                }
                break;
        }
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
