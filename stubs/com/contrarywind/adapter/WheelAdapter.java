package com.contrarywind.adapter;

/*
 * Stand-in for the wheel view's adapter type (the options picker's wheelview), which no registry
 * here serves: the items a wheel shows, by index.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
