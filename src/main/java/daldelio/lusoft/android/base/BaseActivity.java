package daldelio.lusoft.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daldelio.lusoft.android.util.SharedData;

import java.util.ArrayList;

/**
 * Root of the app's screens. Keeps the open screens in a stack, hands the "bundle" extra to
 * getBundle before the layout hooks run and keeps SharedData bound to the current screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final ArrayList<Activity> activities = new ArrayList<>();

    protected String TAG;
    protected Context mContext;
    protected Activity mActivity;
    protected ArrayAdapter<BaseItem> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mContext = this;
        mActivity = this;
        SharedData.shared().init(this);
        activities.add(this);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            getBundle(bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedData.shared().init(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    public View getView(int id) {
        return findViewById(id);
    }

    public void jumpTo(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes every open screen of the app.
     */
    public void finishActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Closes the screens opened above the newest screen of the given class.
     */
    public static void backTo(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                for (Activity activity : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    activity.finish();
                }
                return;
            }
        }
    }

    /**
     * Redraws the row at position if it is on screen.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        int first = listView.getFirstVisiblePosition();
        View child = listView.getChildAt(position - first);
        if (child != null) {
            listView.getAdapter().getView(position, child, listView);
        }
    }

    protected abstract void getBundle(Bundle bundle);

    protected abstract void onViewClick(View v);
}
