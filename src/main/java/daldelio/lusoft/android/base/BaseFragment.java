/*
 * Base for the main screen's tab fragments. Subclasses give a layout id and fill the hooks that
 * read arguments, find views, style them and load data. On every resume the fragment hands its
 * layout to PlayerManager as the player bar view. mContext must be set before jumpTo or toast is
 * called, because both use it.
 */
package daldelio.lusoft.android.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import daldelio.lusoft.android.manager.PlayerManager;

/**
 * Root of the main screen's tabs. Each tab has its own player bar in layout, which the player
 * drives while the tab shows.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected RelativeLayout layout;
    protected ListView listView;
    protected int currentPage = 1;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a tab switch moves the player bar to the tab now showing; it
        // passes whatever layout holds at that moment.
        PlayerManager.shared().setPlayingView(layout);
    }

    public void jumpTo(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    public void toast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getLayoutId();

    protected abstract void getBundle(Bundle bundle);

    protected abstract void findViews();

    protected abstract void formatViews();

    protected abstract void formatData();

    protected abstract void onViewClick(View v);
}
