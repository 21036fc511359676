/*
 * GridView that styles itself in its constructor as a calendar body: full-size layout params, one
 * column per weekday, one-pixel gaps between cells and a white background.
 */
package com.drametro.parent.bean;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.drametro.parent.R;

/**
 * 自定义的GridView，用于显示日历中的day表格数据
 * 
 */

public class CalendarGridView extends GridView
{
	
	public CalendarGridView(Context context) {
		super(context);
		// The style is applied once, so setters called on this view later override these values.
		this.setGirdView();
	}
	
	/** 设置日历体样式 */
	private void setGirdView()
	{
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setNumColumns(7);// 设置每行列数
		this.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		this.setVerticalSpacing(1);// 垂直间隔
		this.setHorizontalSpacing(1);// 水平间隔
		this.setBackgroundColor(getResources().getColor(R.color.white));// 背景色
		this.setPadding(0,0,0,0);
	}
}
