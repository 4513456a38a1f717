package com.bigkoo.pickerview.listener;

import android.view.View;

/*
 * Stand-in for the options picker library (Android-PickerView), which no registry here serves:
 * only the members the app calls, doing the same work with a plain list for the wheel.
 */
public interface CustomListener {
    void customLayout(View v);
}
