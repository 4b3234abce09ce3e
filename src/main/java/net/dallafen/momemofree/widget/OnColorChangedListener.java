/*
 * Callbacks reporting a changed or picked color with its parent view.
 */
package net.dallafen.momemofree.widget;

import android.view.View;

public interface OnColorChangedListener {
	// Called upon color changed
	void onColorChanged(View parentView, int color); 
	void onColorPicked(View parentView, int color);
}
