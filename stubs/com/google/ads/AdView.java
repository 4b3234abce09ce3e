/*
 * Stand-in for the AdMob SDK's AdView, which can't be had here: an empty strip that shows no ad.
 * The app tries it when the layout's ad view is not the youmi one.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
