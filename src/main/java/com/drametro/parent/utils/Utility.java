/*
 * Sets a ListView's layout height to the summed measured height of all its rows plus the dividers
 * between them, measuring each row view one by one.
 */
package com.drametro.parent.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drametro.parent.adapter.ClassesAdapter;

public class Utility {
    /** 
     * 动态设置ListView的高度
     * 
     * @param listView 
     */  
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // The cast requires a ClassesAdapter; any other adapter type throws ClassCastException.
        ClassesAdapter listAdapter = (ClassesAdapter) listView.getAdapter();   
        // 获取listview的adapter  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            listItem.measure(0, 0);  
            // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight();  
            // 统计所有子项的总高度  
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304; an empty
        // adapter gives 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }
}
