/*
 * Lets the user mix a colour from red, green and blue seek bars, each running 0 to 255, while a
 * preview view shows the result. The starting colour and a dictionary position come from the
 * starting intent. Every bar change repaints the preview through onColorChanged. OK hands the
 * mixed colour and the unchanged position back through onColorPicked with RESULT_OK, and Cancel
 * returns RESULT_CANCELED with no data. getColor always yields an opaque colour, so any alpha in
 * the incoming colour is dropped: 0x800510ab comes back as 0xff0510ab.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import net.dallafen.momemofree.widget.OnColorChangedListener;

/**
 * Lets the user mix a dictionary's colour from red, green and blue. Started for result with the
 * dictionary's position and its colour; returns both, the colour changed, with RESULT_OK.
 */
public class ColorPicker extends Activity implements OnColorChangedListener {
	/**
	 * Extra key used both for the colour passed in and for the picked colour handed back.
	 */
	public static final String EXTRA_COLOR = "EXTRA_COLOR";
	/**
	 * Extra key for the position, which is read in and returned as is so the caller can tell which
	 * entry the colour belongs to.
	 */
	public static final String EXTRA_DICTPOSITION = "EXTRA_DICTPOSITION";

	private View preview;
	private SeekBar red, green, blue;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker);
		// With no colour extra the bars start at white, 255 on each.
		int color = getIntent().getIntExtra(EXTRA_COLOR, Color.WHITE);
		// Defaults to 0 when absent, and is only echoed back in the result.
		position = getIntent().getIntExtra(EXTRA_DICTPOSITION, 0);

		preview = findViewById(R.id.color_picker_preview);
		// All three bars are assigned before any listener is attached, because the listener's
		// getColor reads every bar.
		red = (SeekBar) findViewById(R.id.color_picker_red);
		green = (SeekBar) findViewById(R.id.color_picker_green);
		blue = (SeekBar) findViewById(R.id.color_picker_blue);
		SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				onColorChanged(preview, getColor());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// setMax must come before setProgress, since a SeekBar's default maximum is 100 and would
		// clamp a channel such as 171.
		for (SeekBar bar : new SeekBar[] { red, green, blue }) {
			bar.setMax(255);
			bar.setOnSeekBarChangeListener(change);
		}
		// The listener is already attached, so each of these calls can repaint the preview along
		// the way.
		red.setProgress(Color.red(color));
		green.setProgress(Color.green(color));
		blue.setProgress(Color.blue(color));
		// Repaints once more by hand, because setProgress does not notify the listener when a bar
		// already holds that value, for example a channel of 0.
		onColorChanged(preview, getColor());

		((Button) findViewById(R.id.color_picker_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onColorPicked(preview, getColor());
			}
		});
		((Button) findViewById(R.id.color_picker_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private int getColor() {
		// Color.rgb packs the three channels with alpha 0xff, so progress 5, 16 and 171 gives
		// 0xff0510ab.
		return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
	}

	public void onColorChanged(View parentView, int color) {
		parentView.setBackgroundColor(color);
	}

	public void onColorPicked(View parentView, int color) {
		Intent result = new Intent();
		result.putExtra(EXTRA_COLOR, color);
		result.putExtra(EXTRA_DICTPOSITION, position);
		setResult(RESULT_OK, result);
		finish();
	}
}
