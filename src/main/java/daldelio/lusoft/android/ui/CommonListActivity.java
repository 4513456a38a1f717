/*
 * Runs one reusable form screen, and which form it is depends on comparing baseTitle with string
 * resources: an inquiry post, account deletion, song request, nickname change, password change,
 * password reset, account lookup or sign-up. onCreate turns pairs of title/hint resource ids into
 * BaseItem rows keyed by paramUrl entries. The inner adapter binds each row by its type or key and
 * stores the row's input views in shared fields such as textUsername, textPassword or textPhone.
 * requestData reads and checks those fields, posts to the endpoint held in the last paramUrl
 * entry, and then routes on the reply's "result". The phone row also loads a country-code list for
 * a picker and sends and checks a phone certification code; the accepted code is kept in vCode.
 */
package daldelio.lusoft.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.login.ResultActivity;
import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonListActivity extends BaseLayoutActivity {
    /**
     * Rows of the form, built once in onCreate; the adapter reads this list directly through
     * getCount and getView, so the ArrayAdapter's own item list stays empty.
     */
    private ArrayList<BaseItem> m_items;
    /**
     * Country list for the phone-code picker; each item's title is the country text shown and its
     * name is the code sent as phone_code. getPickerData clears and refills it in place.
     */
    private ArrayList<BaseItem> pickerData = new ArrayList<>();
    /**
     * Launch extras, defaulting to "" because getBundle only overwrites values that are present,
     * and later code tests them with isEmpty. For the reset screen these carry the phone code,
     * hyphenated phone, verified code and email handed over by the lookup screen.
     */
    private String vCode = "", idx = "", name = "", content = "";
    /**
     * The leading entries are the row keys in row order and the last entry is the endpoint
     * requestData posts to, so it needs at least one entry per row; e.g. the lookup form has 2
     * rows and 4 entries, so "certi_code" there is not used as a row key.
     */
    private String[] paramUrl;

    @Override
    public void onBackPressed() {
        // Clears the SNS id and token, which the sign-up branch of requestData sends whenever both
        // are non-empty, before closing the screen.
        SharedData.ssToken = "";
        SharedData.ssId = "";
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // A missing extra leaves the current value untouched; every later branch calls
        // baseTitle.equals, so baseTitle must end up non-null.
        if (bundle.getString("title") != null)
            this.baseTitle = bundle.getString("title");
        if (bundle.getString("idx") != null)
            this.idx = bundle.getString("idx");
        if (bundle.getString("name") != null)
            this.name = bundle.getString("name");
        if (bundle.getString("content") != null)
            this.content = bundle.getString("content");
        if (bundle.getString("vCode") != null)
            this.vCode = bundle.getString("vCode");
    }

    @Override
    protected void findViews() {
        // cancel_edit is shown first and hidden again for any title not listed below; the label
        // varies per screen, but text_create runs requestData in every case, and the sign-up and
        // lookup screens also hide base_player_view.
        this.findViewById(R.id.cancel_edit).setVisibility(View.VISIBLE);
        TextView text = findViewById(R.id.text_create);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        if (baseTitle.equals(getString(R.string.MoreInquiry))) {
            text.setText(getString(R.string.Save));
        } else if (baseTitle.equals(getString(R.string.MineDelete))) {
            text.setText(getString(R.string.ButtonDelete));
        } else if (baseTitle.equals(getString(R.string.MineRequest))) {
            text.setText(getString(R.string.Request));
        } else if (baseTitle.equals(getString(R.string.MineUsername))) {
            text.setText(getString(R.string.Save));
        } else if (baseTitle.equals(getString(R.string.MineChange))) {
            text.setText(getString(R.string.Save));
        } else if (baseTitle.equals(getString(R.string.TitleReset))) {
            text.setText(getString(R.string.TitleReset));
        } else if (baseTitle.equals(getString(R.string.ButtonSignUp))) {
            RelativeLayout playerView = findViewById(R.id.base_player_view);
            playerView.setVisibility(View.GONE);
            text.setText(getString(R.string.ButtonRegister));
        } else if (baseTitle.equals(getString(R.string.LoginFind))) {
            RelativeLayout playerView = findViewById(R.id.base_player_view);
            playerView.setVisibility(View.GONE);
            text.setText(getString(R.string.Next));
        } else
            this.findViewById(R.id.cancel_edit).setVisibility(View.GONE);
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
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseTitle must already hold the screen title here, since the window title and every
        // branch below use it.
        this.setTitle(baseTitle);

        m_items = new ArrayList();
        // The defaults describe the inquiry form and any title not matched below: two rows,
        // bd_title and bd_contents, posted to 51_set_board_data.
        paramUrl = new String[]{"bd_title", "bd_contents", "51_set_board_data"};
        // Two resource ids per row, title then hint, so the length must be even and twice the row
        // count.
        int res[] = new int[]{R.string.Title, R.string.SettingTitle, R.string.Content, R.string.SettingInfo};
        // Each branch replaces both arrays together; e.g. deletion has 6 ids, giving 3 rows keyed
        // out_reason, mb_email and mb_pass, and posts to 60_member_withdrawal.
        if (baseTitle.equals(getString(R.string.MineDelete))) {
            paramUrl = new String[]{"out_reason", "mb_email", "mb_pass", "60_member_withdrawal"};
            res = new int[]{R.string.TitleReason, R.string.MineReason, R.string.TitleID, R.string.todo, R.string.RegisterPassword, R.string.LoginPassword};
        } else if (baseTitle.equals(getString(R.string.MineRequest))) {
            paramUrl = new String[]{"composer", "title", "youtubu", "memo", "16_request_song"};
            res = new int[]{R.string.TitleComposer, R.string.HintComposer, R.string.TitleMusic, R.string.HintMusic, R.string.TitleLink, R.string.HintLink, R.string.TitleRequest, R.string.HintRequest};
        } else if (baseTitle.equals(getString(R.string.MineUsername))) {
            paramUrl = new String[]{"mb_nick", "49_member_info_update"};
            res = new int[]{R.string.RegisterUserName, R.string.Username};
        } else if (baseTitle.equals(getString(R.string.MineChange))) {
            paramUrl = new String[]{"mb_pass_yet", "mb_pass", "49_member_info_update"};
            res = new int[]{R.string.ResetPassword, R.string.LoginOldPw, R.string.RegisterPassword, R.string.LoginNewPw};
        } else if (baseTitle.equals(getString(R.string.TitleReset))) {
            paramUrl = new String[]{"mb_pass", "73_change_member_pw"};
            res = new int[]{R.string.RegisterPassword, R.string.LoginPassword};
        } else if (baseTitle.equals(getString(R.string.LoginFind))) {
            paramUrl = new String[]{"mb_email", "mb_hp", "certi_code", "72_member_check"};
            res = new int[]{R.string.RegisterID, R.string.LoginName, R.string.RegisterPhone, R.string.RegisterGet};
        } else if (baseTitle.equals(getString(R.string.ButtonSignUp))) {
            paramUrl = new String[]{"mb_email", "mb_pass", "mb_nick", "mb_hp", "certi_code", "69_member_join_save"};
            res = new int[]{R.string.RegisterID, R.string.LoginName, R.string.RegisterPassword, R.string.LoginPassword, R.string.RegisterUserName, R.string.Username, R.string.RegisterPhone, R.string.RegisterGet};
        }
        // Worked case: sign-up has 8 ids, so 4 rows. Row 1 (mb_pass) gets "hint" and row 3 (mb_hp)
        // gets "phone". Rows 0 and 2 keep BaseItem's default type, and getView binds them by their
        // keys mb_email and mb_nick.
        for (int i = 0; i < res.length / 2; i++) {
            BaseItem item = new BaseItem(getString(res[i * 2]), getString(res[i * 2 + 1]));
            item.setIdx(paramUrl[i]);
            // The type selects the binding branch in getView and so which shared field the row's
            // input ends up in; e.g. deletion row 0 becomes the multi-line reason box,
            // textContent.
            if (baseTitle.equals(getString(R.string.MineDelete))) {
                if (i == 0)
                    item.setType("textView");
            } else if (baseTitle.equals(getString(R.string.MineChange))) {
                if (i == 1)
                    item.setType("confirm");
            } else if (baseTitle.equals(getString(R.string.ButtonSignUp))) {
                if (i == res.length / 2 - 1)
                    item.setType("phone");
                else if (i == 1)
                    item.setType("hint");
            } else if (baseTitle.equals(getString(R.string.LoginFind))) {
                // The lookup form has 2 rows, so row 1 matches the last-row test first and becomes
                // "phone"; the "hint" branch is not reached for it.
                if (i == res.length / 2 - 1)
                    item.setType("phone");
                else if (i == 1)
                    item.setType("hint");
            } else if (baseTitle.equals(getString(R.string.TitleReset))) {
                // The reset form's single row becomes a masked password plus confirmation box with
                // the hint text.
                item.setType("hint");
            } else if (baseTitle.equals(getString(R.string.MineUsername))) {
                // The nickname form's single row is prefilled with the stored MemberNick.
                item.setType("nickName");
            } else if (i == res.length / 2 - 1)
                item.setType("textView");

            m_items.add(item);
        }

        ListView listView = findViewById(R.id.list_view);
        // Created only after m_items is filled, because the adapter's getCount reads m_items
        // directly.
        listAdapter = new CommonListAdapter(mContext);
        listView.setAdapter(listAdapter);
    }

    private OptionsPickerView pickerView;

    public void showPickerView() {
        // The picker is built once, on the first call, and setPicker runs only at that build;
        // later calls reuse it.
        if (pickerView == null) {
            pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 indexes pickerData. The field shows the country and its tag holds
                    // the code, and the checks and requests read that code through
                    // textPicker.getTag().
                    BaseItem item = pickerData.get(options1);
                    textPicker.setText(item.getTitle());
                    textPicker.setTag(item.getName());
                }
            })
                    .setLayoutRes(R.layout.pickerview_custom, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final TextView tvFinish = v.findViewById(R.id.tv_finish);
                            ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                            tvFinish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData passes the current wheel position to the select
                                    // listener above before the picker closes; cancel only
                                    // dismisses, so the earlier choice and tag stay.
                                    pickerView.returnData();
                                    pickerView.dismiss();
                                }
                            });
                            ivCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickerView.dismiss();
                                }
                            });
                        }
                    })
                    .isDialog(false)
                    .isRestoreItem(false)
                    .setOutSideCancelable(false)
                    .build();

            pickerView.setPicker(pickerData);//绑定数据
        }
        hideKeyBoard();
        pickerView.show();
    }

    /**
     * Shared input views, assigned in getView as rows are bound, each pointing at the last view
     * bound for its role. Their meaning changes per screen; e.g. textUsername holds the inquiry
     * title, the deletion password, the song title, the old password or the email. requestData
     * dereferences them, so it relies on those rows having been bound.
     */
    private TextView textUsername, textCode, textPicker, textPhone, textPassword, textConfirm, textNick, textContent;

    public void requestData() {
        // The endpoint is the last paramUrl entry, e.g. "16_request_song" for the song request
        // form.
        int last = paramUrl.length - 1;
        String url = paramUrl[last];
        HttpManager request = new HttpManager(url, HttpManager.Method.POST);

        // Each branch adds its screen's fields; a branch that shows a toast and returns sends no
        // request at all.
        if (baseTitle.equals(getString(R.string.MoreInquiry))) {
            request.add("bc_code", "1to1");
            request.add("bd_title", textUsername.getText().toString());
            request.add("bd_contents", textContent.getText().toString());
            // idx from the launch extras decides the mode: empty creates a new post with board
            // code 1to1, otherwise post bd_idx is modified, and its rows were prefilled with name
            // and content.
            if (idx.isEmpty())
                request.add("mode", "insert");
            else {
                request.add("mode", "modify");
                request.add("bd_idx", idx);
            }
        } else if (baseTitle.equals(getString(R.string.MineDelete))) {
            request.add("mb_pass", textUsername.getText().toString());
            request.add("out_reason", textContent.getText().toString());
        } else if (baseTitle.equals(getString(R.string.MineRequest))) {
            request.add("composer", textNick.getText().toString());
            request.add("title", textUsername.getText().toString());
            request.add("youtubu", textConfirm.getText().toString());
            request.add("memo", textContent.getText().toString());
        } else if (baseTitle.equals(getString(R.string.MineUsername))) {
            request.add("mb_nick", textNick.getText().toString());
        } else if (baseTitle.equals(getString(R.string.MineChange))) {
            // The two password fields must match exactly; two empty fields also match and are
            // sent.
            if (!textPassword.getText().toString().equals(textConfirm.getText().toString())) {
                toast(getString(R.string.TextPassword));
                return;
            }
            request.add("mb_pass_yet", textUsername.getText().toString());
            request.add("mb_pass", textPassword.getText().toString());
        } else if (baseTitle.equals(getString(R.string.TitleReset))) {
            if (!textPassword.getText().toString().equals(textConfirm.getText().toString())) {
                toast(getString(R.string.TextPassword));
                return;
            }
            // Nothing typed here except the new password: name, vCode, content and idx come from
            // the lookup screen's success branch as email, verified code, hyphenated phone and
            // phone code.
            request.add("mb_email", name);
            request.add("ce_num", vCode);
            request.add("mb_hp", content);
            request.add("phone_code", idx);
            request.add("mb_pass", textPassword.getText().toString());
        } else if (baseTitle.equals(getString(R.string.LoginFind))) {
            // Checks run in order and stop at the first failure: empty email, then a phone shorter
            // than 11 characters, then no country chosen (tag still "").
            if (textUsername.getText().toString().isEmpty()) {
                toast(getString(R.string.LoginName));
                return;
            } else if (textPhone.getText().toString().length() < 11) {
                toast(getString(R.string.LoginPhone));
                return;
            } else if (textPicker.getTag().toString().isEmpty()) {
                toast(getString(R.string.LoginSelect));
                return;
            }
            request.add("mb_email", textUsername.getText().toString());
            // The length check above guarantees at least 11 characters; e.g. "01012345678" becomes
            // "010-1234-5678", and anything after the eleventh character is dropped.
            request.add("mb_hp", textPhone.getText().toString().substring(0, 3) + "-" + textPhone.getText().toString().substring(3, 7) + "-" + textPhone.getText().toString().substring(7, 11));
            request.add("phone_code", textPicker.getTag().toString());
            // "1" once vCode is non-empty, which check_hp_certi sets after a successful code
            // check; otherwise "0".
            request.add("hp_ck_ok", vCode.isEmpty() ? "0" : "1");
        } else if (baseTitle.equals(getString(R.string.ButtonSignUp))) {
            // Sign-up checks stop at the first failure in this order: email, password,
            // confirmation mismatch, nickname, country, phone, code. Unlike lookup, the phone is
            // sent as typed and vCode is not consulted.
            if (textUsername.getText().toString().isEmpty()) {
                toast(getString(R.string.LoginName));
                return;
            } else if (textPassword.getText().toString().isEmpty()) {
                toast(getString(R.string.LoginPassword));
                return;
            } else if (!textPassword.getText().toString().isEmpty() && (!textPassword.getText().toString().equals(textConfirm.getText().toString()))) {
                toast(getString(R.string.TextPassword));
                return;
            } else if (textNick.getText().toString().isEmpty()) {
                toast(getString(R.string.Username));
                return;
            } else if (textPicker.getTag().toString().isEmpty()) {
                toast(getString(R.string.LoginSelect));
                return;
            } else if (textPhone.getText().toString().isEmpty()) {
                toast(getString(R.string.LoginPhone));
                return;
            } else if (textCode.getText().toString().isEmpty()) {
                toast(getString(R.string.LoginCode));
                return;
            } else if (!SharedData.ssId.isEmpty() && !SharedData.ssToken.isEmpty()) {
                request.add("sns_mode", SharedData.mode);
                request.add("ss_id", SharedData.ssId);
                request.add("ss_token", SharedData.ssToken);
            }
            request.add("mb_email", textUsername.getText().toString());
            request.add("mb_pass", textPassword.getText().toString());
            request.add("certi_code", textCode.getText().toString());
            request.add("mb_nick", textNick.getText().toString());
            request.add("mb_hp", textPhone.getText().toString());
            request.add("phone_code", textPicker.getTag().toString());
        }

        request.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                Util.log("list_json result : " + json.toString());
                // The per-screen success branch runs only when "result" equals "ok"; any other
                // value shows the reply's result_text.
                String result = Util.getDecodingStr(json, "result");
                if (result.equals("ok")) {
                    if (baseTitle.equals(getString(R.string.MoreInquiry))) {
                        finish();
                        toast(Util.getDecodingStr(json, "result_text"));
                    } else if (baseTitle.equals(getString(R.string.MineDelete))) {
                        // After deletion, login settings are cleared and StartActivity is opened
                        // before this screen closes.
                        Util.logoutSetting(mContext);
                        jumpTo(StartActivity.class, null);
                        finishActivity();
                    } else if (baseTitle.equals(getString(R.string.MineRequest))) {
                        finish();
                        toast(Util.getDecodingStr(json, "result_text"));
                    } else if (baseTitle.equals(getString(R.string.MineUsername))) {
                        SharedData.shared().saveData("MemberNick", textNick.getText().toString());
                        finish();
                        toast(Util.getDecodingStr(json, "result_text"));
                    } else if (baseTitle.equals(getString(R.string.MineChange))) {
                        finish();
                        toast(Util.getDecodingStr(json, "result_text"));
                    } else if (baseTitle.equals(getString(R.string.TitleReset))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.TitleReset));
                        jumpTo(ResultActivity.class, bundle);
                        finish();
                    } else if (baseTitle.equals(getString(R.string.ButtonSignUp))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.ButtonSignUp));
                        jumpTo(ResultActivity.class, bundle);
                        finish();
                    } else if (baseTitle.equals(getString(R.string.LoginFind))) {
                        // A successful lookup reopens this activity as the reset screen. It passes
                        // the country code as idx, the hyphenated phone as content, the verified
                        // code as vCode and the reply's email as name, and requestData's reset
                        // branch later sends these back.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.TitleReset));
                        bundle.putString("idx", textPicker.getTag().toString());
                        bundle.putString("content", textPhone.getText().toString().substring(0, 3) + "-" + textPhone.getText().toString().substring(3, 7) + "-" + textPhone.getText().toString().substring(7, 11));
                        bundle.putString("vCode", vCode);
                        bundle.putString("name", Util.getDecodingStr(json, "mb_email"));
                        // The reply's mb_idx is stored under MemberID for later screens.
                        SharedData.shared().saveData("MemberID", Util.getDecodingStr(json, "mb_idx"));
                        jumpTo(CommonListActivity.class, bundle);
                        finish();
                    }
                } else {
                    toast(Util.getDecodingStr(json, "result_text"));
                }
            }
        });
    }

    /**
     * Fetches the country-code list. On "ok" it rebuilds pickerData, resets the tag to "" and only
     * then makes textPicker open the picker, so tapping the field does nothing until a list has
     * arrived.
     */
    public void getPickerData() {
        HttpManager request = new HttpManager("20_select_phone_code_list", HttpManager.Method.POST);
        request.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) throws JSONException {
                String result = Util.getDecodingStr(json, "result");
                if (result.equals("ok")) {
                    // getJSONArray throws JSONException when "phone_code_list" is missing or is
                    // not an array, and that exception leaves this callback.
                    JSONArray array = json.getJSONArray("phone_code_list");
                    pickerData.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = (JSONObject) array.get(i);
                        // optString gives "" for a missing key, so an entry without pc_code yields
                        // a code of "", which the checks treat as no country chosen.
                        BaseItem item = new BaseItem(entry.optString("pc_country"), entry.optString("pc_code"));
                        pickerData.add(item);
                    }
                    // "" is the marker for no country chosen; getView requests the list again on
                    // every bind while the tag is still "".
                    textPicker.setTag("");
                    textPicker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPickerView();
                        }
                    });
                } else {
                    toast(Util.getDecodingStr(json, "result_text"));
                }
            }
        });
    }

    /**
     * Renders each m_items row into cell_text and, as it binds, stores input views in the
     * activity's shared fields, which requestData, send_hp_certi and check_hp_certi then read.
     */
    public class CommonListAdapter extends ArrayAdapter<BaseItem> {
        private LayoutInflater inflater;

        public CommonListAdapter(Context context) {
            // No list is passed to the base adapter, so getCount is overridden to report
            // m_items.size().
            super(context, R.layout.cell_text);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            final BaseItem item = m_items.get(pos);

            // Recycled views are reused as they come; each branch below changes only what its row
            // type needs.
            if (view == null) {
                view = inflater.inflate(R.layout.cell_text, parent, false);
            }

            if (item != null) {
                if (!item.getTitle().isEmpty()) {
                    TextView textView = view.findViewById(R.id.cell_title);
                    // Example: the title "Email *" shows a "*" in select_color followed by "Email
                    // ", since replace removes every asterisk.
                    if (item.getTitle().indexOf("*") < 0)
                        textView.setText(item.getTitle());
                    else {
                        Spannable span = new SpannableString("*");
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.select_color)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(span);
                        textView.append(item.getTitle().replace("*", ""));
                    }
                    EditText editText = view.findViewById(R.id.cell_text);
                    editText.setHint(item.getName());
                    editText.setTag(item.getIdx());
                    if (item.getName().equals(getString(R.string.todo))) {
                        editText.setEnabled(false);
                        editText.setTextColor(getResources().getColor(R.color.select_color));
                        editText.setText(Util.getPrefsString("loginName"));
                    } else if (item.getType().equals("textView")) {
                        editText.setVisibility(View.GONE);
                        EditText textView2 = view.findViewById(R.id.text_view);
                        textView2.setHint(item.getName());
                        textView2.setVisibility(View.VISIBLE);
                        textContent = textView2;
                        if (!idx.isEmpty())
                            textView2.setText(content);
                    } else if (item.getType().equals("confirm") || item.getType().equals("hint")) {
                        textPassword = editText;
                        textConfirm = view.findViewById(R.id.cell_confirm);
                        textConfirm.setHint(getString(R.string.RegisterConfirm));
                        textConfirm.setVisibility(View.VISIBLE);
                        textConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        if (item.getType().equals("hint")) {
                            TextView textView2 = view.findViewById(R.id.cell_hint);
                            textView2.setText(getString(R.string.RegisterHints));
                            textView2.setVisibility(View.VISIBLE);
                        }
                    } else if (item.getType().equals("phone")) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        textPhone = editText;

                        textCode = view.findViewById(R.id.cell_confirm);
                        textCode.setVisibility(View.VISIBLE);
                        textCode.setHint(getString(R.string.LoginCode));
                        textCode.setInputType(InputType.TYPE_CLASS_NUMBER);

                        RelativeLayout layout = view.findViewById(R.id.layout_select);
                        layout.setVisibility(View.VISIBLE);
                        textPicker = view.findViewById(R.id.cell_picker);
                        // Until a country is chosen the tag is "" and the country list is requested
                        // each time this row is bound; a chosen country stays when it is bound again.
                        if (textPicker.getTag() == null || textPicker.getTag().toString().isEmpty()) {
                            textPicker.setText(getString(R.string.LoginCountry));
                            textPicker.setTag("");
                            getPickerData();
                        }

                        TextView textGet = view.findViewById(R.id.button_get);
                        textGet.setText(getString(R.string.Get));
                        textGet.setVisibility(View.VISIBLE);
                        textGet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                send_hp_certi();
                            }
                        });

                        TextView buttonConfirm = view.findViewById(R.id.button_confirm);
                        buttonConfirm.setText(getString(R.string.Confirm));
                        buttonConfirm.setVisibility(View.VISIBLE);
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                check_hp_certi();
                            }
                        });

                        TextView textHint = view.findViewById(R.id.cell_hint);
                        textHint.setVisibility(View.GONE);
                        textHint.setText(getString(R.string.RegisterHypens));
                    } else if (item.getType().equals("nickName")) {
                        textNick = editText;
                        textNick.setText(SharedData.shared().loadData("MemberNick"));
                    } else if (item.getIdx().equals("composer") || item.getIdx().equals("mb_nick")) {
                        textNick = editText;
                    } else if (item.getIdx().equals("youtubu"))
                        textConfirm = editText;
                    else {
                        // Every other row becomes textUsername and is prefilled with name when idx
                        // is non-empty; of these, only the mb_pass key is masked, as on the
                        // deletion form.
                        if (!idx.isEmpty())
                            editText.setText(name);
                        textUsername = editText;
                        if (item.getIdx().equals("mb_pass"))
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }

            return view;
        }

        /**
         * Asks the server to send a code to the typed number with the chosen country code, adding
         * the typed email on the lookup screen; result_text is shown on both success and failure.
         */
        public void send_hp_certi() {
            HttpManager request = new HttpManager("69_send_hp_certi", HttpManager.Method.POST);
            request.add("mb_hp", textPhone.getText().toString());
            request.add("phone_code", textPicker.getTag().toString());
            if (baseTitle.equals(getString(R.string.LoginFind))) {
                request.add("mb_email", textUsername.getText().toString());
            }
            request.run(new HttpManager.HttpCallbackObject() {
                @Override
                public void callback(JSONObject json) {
                    String result = Util.getDecodingStr(json, "result");
                    if (result.equals("ok")) {
                        hideKeyBoard();
                    }
                    toast(Util.getDecodingStr(json, "result_text"));
                }
            });
        }

        /**
         * Submits the typed code; on "ok" it is kept in vCode, which the lookup request turns into
         * hp_ck_ok=1 and then hands to the reset screen, where it is sent as ce_num.
         */
        public void check_hp_certi() {
            HttpManager request = new HttpManager("69_check_hp_certi", HttpManager.Method.POST);
            request.add("mb_hp", textPhone.getText().toString());
            request.add("phone_code", textPicker.getTag().toString());
            request.add("certi_code", textCode.getText().toString());
            request.run(new HttpManager.HttpCallbackObject() {
                @Override
                public void callback(JSONObject json) {
                    String result = Util.getDecodingStr(json, "result");
                    if (result.equals("ok")) {
                        hideKeyBoard();
                        vCode = textCode.getText().toString();
                    }
                    toast(Util.getDecodingStr(json, "result_text"));
                }
            });
        }
    }
}
