/*
 * Registers this installation with a remote service. The device's machine code (from
 * CommonFunc.getSystemIMEI) is shown read-only beside a field for an 8-character code. The
 * Register button or Enter runs prepare, which upper-cases and length-checks the code and then
 * opens a confirmation dialog. Its OK button calls register, which shows a progress dialog and
 * queries the service on a worker thread. The worker posts one of three result codes to mHandler,
 * which dismisses the progress dialog on the UI thread and then either records the registration or
 * shows a toast.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.preference.PreConfig;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Activity to register license key
 * 
 */
public class Register extends Activity {
	public static String TAG = "Register";

	/**
	 * Set to the activity itself in onCreate; mHandler uses it for PreConfig and toasts.
	 */
	Context context = null;

	EditText machinecode = null;
	EditText registercode = null;

	ProgressDialog mProgressDialog = null;
	int fillLength = 0;

	/**
	 * Result codes the worker thread in register posts to mHandler; they share no namespace with
	 * the dialog ids below.
	 */
	private static final int CODE_SUC_REGISTER = 1;
	private static final int CODE_SUC_REGISTER_FAIL = 2;
	private static final int CODE_FAIL_REGISTER = 3;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_ASKTOREGISTER = 1;

	/**
	 * Every result code first dismisses the shared progress dialog, which register showed before
	 * starting the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
			case CODE_SUC_REGISTER:
				// The registration is saved before the dialog appears, so it persists even if the
				// user leaves without pressing OK.
				PreConfig.getInstance().setEditionRegistered(context);
				new AlertDialog.Builder(Register.this).setIcon(
						android.R.drawable.ic_dialog_info).setTitle(
						getString(R.string.label_dialog_registersucc))
						.setMessage(
								getString(R.string.message_register_succtoregister))
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK closes the whole registration activity, not just the
										// dialog.
										finish();
									}
								}).show();
				break;
			case CODE_SUC_REGISTER_FAIL:
				AlertFactory.ToastLong(context, (String) getText(R.string.message_register_failtoregister));
				break;
			case CODE_FAIL_REGISTER:
				AlertFactory.ToastLong(context, (String) getText(R.string.message_register_connectionerror));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);

		this.context = this;
		mProgressDialog = new ProgressDialog(this);

		// Get editable elements
		machinecode = (EditText) findViewById(R.id.id_label_register_item_machinecode);
		registercode = (EditText) findViewById(R.id.id_label_register_item_registercode);
		
		// Set machine code & not editable
		machinecode.setFocusable(false);
		// Not focusable, so the user can read but not edit the code that is sent to the service.
		machinecode.setText(CommonFunc.getSystemIMEI(this));
		
		// Button Register
		Button btnCheck = (Button) findViewById(R.id.id_register_btn_register);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prepare();
			}
		});
		
		// Button Cancel
		Button btnCancel = (Button) findViewById(R.id.id_register_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Enter key starts the registration
		registercode.setOnKeyListener(new View.OnKeyListener() {
			// Only the key-down half of Enter is handled, so one press calls prepare once; other
			// keys return false and type normally.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean action = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						prepare();
						action = true;
						break;
					}
				}
				return action;
			}
		});
		
		// Link to home page
        TextView mLinkTV_ = (TextView) findViewById(R.id.id_label_register_label_registertips);
        mLinkTV_.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.appvendor.example"));
				startActivity(i); 
			}
        });
	}

	/**
	 * Prepare to register or not
	 */
	private void prepare() {
		// Convert to upper case
		registercode.setText(registercode.getText().toString()
				.toUpperCase());
		// Length issue is dealt with first

		if (registercode.getText().length() != 8) {
			// Upper-casing runs before the check, so "ab12cd34" becomes "AB12CD34" and passes; any
			// length other than 8, such as 7 or 9, only shows a toast.
			AlertFactory.ToastLong(context, (String) getText(R.string.message_register_invalidcode));
		} else {
			// The confirmation dialog's OK button is what calls register.
			showDialog(DIALOG_ASKTOREGISTER);// Notify
		}

	}
	
	/**
	 * Execute register
	 */
	private void register() {
		// Shown before the worker starts; mHandler dismisses it whatever the outcome.
		showDialog(DIALOG_LOADING);
		Thread checkUpdate = new Thread() {
			int code = 0;

			public void run() {
				try {
					// The request URL is a string-resource prefix, then the machine code, "/", and
					// the upper-cased code, e.g. prefix + "123456789012345/AB12CD34".
					URL updateURL = new URL(getString(R.string.dict_registerlink_dallafen) +
							machinecode.getText().toString() + "/" +
							registercode.getText().toString().toUpperCase());
					URLConnection conn = updateURL.openConnection();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// Starts with room for 50 bytes and grows as the loop below appends.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					String s = new String(baf.toByteArray(), "UTF-8");
					// Any "1" anywhere in the reply counts as success, so "1" and "10" both
					// succeed while "0" fails.
					if (s.indexOf("1") >= 0)
						code = CODE_SUC_REGISTER;
					else
						code = CODE_SUC_REGISTER_FAIL;
				} catch (Exception e) {
					// Any exception, such as a malformed URL or a network error, is reported as a
					// connection error.
					Log.e(TAG, "register " + e.toString());
					code = CODE_FAIL_REGISTER;
				}
				// UI work is left to mHandler because this code runs off the UI thread.
				mHandler.sendEmptyMessage(code);
			}
		};
		checkUpdate.start();
	}

	/**
	 * Dialog to wait for register
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
			mProgressDialog.setMessage(getText(R.string.message_register_registering));
			mProgressDialog.setIndeterminate(true);
			// Back can close the progress dialog while the worker keeps running; mHandler still
			// calls dismiss when the result arrives.
			mProgressDialog.setCancelable(true);
			return mProgressDialog;
		case DIALOG_ASKTOREGISTER:
			return new AlertDialog.Builder(Register.this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.label_dialog_ask).setMessage(
					R.string.message_register_asktoregister).setPositiveButton(
					R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel has an empty listener, so it just closes the dialog.
							register();
						}
					}).setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
		}
		return null;
	}
}
