/*
 * Sizes a ListView to the full height of its rows so it can sit inside another scrolling view,
 * shows long toasts, and checks strings for content; the static members share no state.
 */
package com.alvalix.connect.Helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class CommonMethods {

	public static String token = "";

	/**
	 * Sets the height to padding plus every row's measured height plus one divider between each
	 * pair of rows, and adds one more row's height when the optional first flag is true. Example:
	 * padding 10, three 50px rows, divider 2, flag true gives 10+150+50+2*2 = 214.
	 */
	public static void setListHeight(ListView listView, boolean... array) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		View view = null;
		// Stays 60 only when no row is measured; otherwise it holds the last row's height, which
		// is what the flag adds.
		int rowHeight = 60;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			view = mAdapter.getView(i, null, listView);
			if (view != null) {
				view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight = totalHeight + view.getMeasuredHeight();
				rowHeight = view.getMeasuredHeight();

			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		if (array != null && array.length > 0) {
			Log.e("Total height", "Total height: " + totalHeight);
			totalHeight = totalHeight + ((array[0]) ? rowHeight : 0);
		}
		params.height = (totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1)));
		listView.setLayoutParams(params);



		listView.requestLayout();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * True only for a non-null string of length one or more; null and "" both give false.
	 */
	public static boolean nullCheck(String s) {
		if (s != null && s.length() > 0)
			return true;
		else
			return false;

	}
}
