package net.dallafen.momemofree.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public class InfoDialog extends AlertDialog {
	public InfoDialog(Context context, CharSequence title, CharSequence msg) {
		super(context);
		setTitle(title);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok),
				(DialogInterface.OnClickListener) null);
	}
}
