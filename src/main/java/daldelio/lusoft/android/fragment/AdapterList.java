/*
 * Adapts a caller-supplied list of BaseItem objects to list rows inflated from cell_list, writing
 * each item's title into the row's list_title text view.
 */
package daldelio.lusoft.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;

import java.util.ArrayList;

public class AdapterList extends ArrayAdapter<BaseItem> {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list object itself, so getCount and getView read its current contents
     * rather than the ArrayAdapter's own storage.
     */
    private ArrayList<BaseItem> m_items;

    public AdapterList(Context con, ArrayList<BaseItem> items) {
        // No items are passed to the super constructor, so the built-in storage stays empty and
        // getCount must be overridden to report m_items' size.
        super(con, R.layout.cell_list);
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_items = items;
    }

    @Override
    public int getCount() {
        return m_items.size();
    }
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Get a View that displays the data at the specified position in the data set.
        final BaseItem item = m_items.get(i);
        View cell = view;
        // A recycled row is reused when the list supplies one; otherwise a new row is inflated.
        if (cell == null) {
            cell = inflater.inflate(R.layout.cell_list, parent, false);
        }

        // Null items and items with empty titles leave the row's text as it was inflated or last
        // set.
        if(item != null && !item.getTitle().isEmpty()){
            TextView title = cell.findViewById(R.id.list_title);
            title.setText(item.getTitle());
        }
        return cell;
    }
}
