/*
 * Full-width layout pinned to its parent's bottom with a 5-pixel bottom margin. It holds two
 * images, pencil_bg and then pencil_icon, both added with the same parameters, so the icon is
 * drawn on top of the background.
 */
package com.drametro.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.parent.R;

public class DesktopLayout extends RelativeLayout {
	/**
	 * The context is cast to Activity to read the display, so it must be an Activity.
	 */
	public DesktopLayout(Context context) {
		super(context);
		// This one params object is used for the layout and for both children, so each child is
		// also aligned to the bottom with the same margin.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 获得屏幕
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 获取屏幕的高度
		int height = display.getHeight() / 2;

		mLayoutParams.bottomMargin = 5;
		super.setLayoutParams(mLayoutParams);

		ImageView mImageView = new ImageView(context);
		mImageView.setImageResource(R.drawable.pencil_bg);
		this.addView(mImageView, mLayoutParams);

		ImageView mImageView1 = new ImageView(context);
		mImageView1.setImageResource(R.drawable.pencil_icon);
		this.addView(mImageView1, mLayoutParams);
	}
}
