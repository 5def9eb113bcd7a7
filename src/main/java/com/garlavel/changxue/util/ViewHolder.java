/*
 * Finds child views of a list item by id and caches each in a SparseArray stored as the item's
 * tag, so later calls for that id skip findViewById.
 */
package com.garlavel.changxue.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项中查找子View，找到的View缓存在列表项的tag中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The item's tag must be unset or this SparseArray; any other tag object makes this cast
        // throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
