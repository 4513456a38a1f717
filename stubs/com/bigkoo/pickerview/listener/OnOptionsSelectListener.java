package com.bigkoo.pickerview.listener;

import android.view.View;

/*
 * Stand-in for the options picker library (Android-PickerView), which no registry here serves:
 * only the members the app calls, doing the same work with a plain list for the wheel.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
