/*
 * Feeds a JSON array to a wheel picker, returning elements by position and an empty string for
 * positions outside the array or elements that fail to load.
 */
package daldelio.lusoft.android.fragment;

import com.contrarywind.adapter.WheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private JSONArray items;

    public ArrayWheelAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        // Bounds check against the array length: with 3 elements, index 3 or -1 returns "".
        if (index >= 0 && index < items.length()) {
            try {
                return items.get(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return items.length();
    }

    @Override
    public int indexOf(Object o) {
        return 0;
    }
}
