package com.drametro.parent.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture view of the full-size photo pages.
 */
public class MyImageView extends ImageView {

	/**
	 * Only the inflation constructor exists, so this view is created from layout XML.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
