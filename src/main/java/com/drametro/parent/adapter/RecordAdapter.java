package com.drametro.parent.adapter;

import android.content.Context;

import com.drametro.parent.R;

import java.util.List;

/**
 * Adapter for the recorded times of one attendance day.
 */
public class RecordAdapter extends GroupAdapter {

	public RecordAdapter(Context context, List<String> list) {
		// Same one-text rows as GroupAdapter, in gridview_item with its record_time TextView.
		super(context, list, R.layout.gridview_item, R.id.record_time);
	}
}
