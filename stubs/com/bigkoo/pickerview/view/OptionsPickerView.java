package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/*
 * Stand-in for the options picker library (Android-PickerView), which no registry here serves:
 * only the members the app calls, doing the same work with a plain list for the wheel.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private final LinearLayout root;
    private final ListView listView;
    private int selected = 0;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
        root.addView(custom);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        if (customListener != null) {
            customListener.customLayout(custom);
        }
    }

    /**
     * The items are shown by their text (toString); the first is chosen until another is tapped.
     */
    public void setPicker(List<T> items) {
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        selected = 0;
        listView.setItemChecked(0, true);
    }

    public void returnData() {
        if (selectListener != null) {
            selectListener.onOptionsSelect(selected, 0, 0, root);
        }
    }

    /**
     * Always attaches the picker to the bottom of the Activity's content view and ignores
     * isDialog; in the library, isDialog(true) shows the picker in a dialog instead.
     */
    public void show() {
        if (root.getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /**
     * Removes the view at once, without the exit animation the library plays.
     */
    public void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

}
