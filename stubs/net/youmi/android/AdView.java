/*
 * Stand-in for the youmi ad SDK's AdView, which can't be had here: an empty strip that takes
 * the ad's place in the layout (R.layout.ads, id_ad) and shows no ad.
 */
package net.youmi.android;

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
