/*
 * Account screen listing four text rows (username, change, delete and log out) in a ListView
 * backed by AdapterList. The first three rows open CommonListActivity with the row's title in the
 * bundle. The last row asks for confirmation and, on confirm, clears login state through Util and
 * returns to StartActivity.
 */
package daldelio.lusoft.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.fragment.AdapterList;
import daldelio.lusoft.android.login.StartActivity;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

public class AccountActivity extends BaseLayoutActivity {

    /**
     * Built in the same order as the string array, so a row's position is its index both here and
     * in that array.
     */
    private ArrayList<BaseItem> m_items;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.MineAccount));

        // The order of this array fixes the positions tested in the click handler, so reordering
        // it without changing those branches sends taps to the wrong action.
        int array[] = {R.string.MineUsername, R.string.MineChange, R.string.MineDelete, R.string.MineLogout};

        m_items = new ArrayList<>();
        for(int i=0; i<array.length; i++){
            // Each row gets an empty second string, so only the title carries content.
            BaseItem item = new BaseItem(getString(array[i]), "");
            m_items.add(item);
        }

        // base_list_view must exist in the base_common layout returned by getLayoutId.
        ListView listView = findViewById(R.id.base_list_view);
        AdapterList the_adapter = new AdapterList(mContext, m_items);
        listView.setAdapter(the_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final BaseItem item = m_items.get(position);

                // Each navigating branch passes the tapped row's title under "title"; for example,
                // tapping position 2 sends the MineDelete string.
                Bundle bundle = new Bundle();
                bundle.putString("title", item.getTitle());

                if(position == 0){//Username
                    jumpTo(CommonListActivity.class, bundle);
                } else if(position == 1){//Change
                    jumpTo(CommonListActivity.class, bundle);
                } else if(position == 2){//Account delete
                    jumpTo(CommonListActivity.class, bundle);
                } else if(position == 3){//Log out
                    // m_dialog is inherited. The confirm button clears login data, opens
                    // StartActivity and finishes this screen, in that order, so the data is
                    // cleared before the start screen is opened.
                    m_dialog = new AlertDialog.Builder(AccountActivity.this).create();
                    m_dialog.setTitle(getString(R.string.LogOut));
                    m_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Util.logoutSetting(mContext);

                            jumpTo(StartActivity.class, null);
                            finishActivity();
                        }
                    });
                    // Cancel has an empty handler; pressing any AlertDialog button dismisses the
                    // dialog by default.
                    m_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Cancel), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    m_dialog.show();
                }
            }
        });
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void getBundle(Bundle extras) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_common;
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
     * Nothing is handled here, because rows are handled by the list's item listener.
     */
    @Override
    public void onClick(View v) {

    }
}
