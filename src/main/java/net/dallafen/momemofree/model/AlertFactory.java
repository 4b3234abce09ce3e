package net.dallafen.momemofree.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.dallafen.momemofree.R;

public class AlertFactory {
	
	public static final int OK = 0;
	    
	
	/**
	 * Show brief toast
	 * @param context
	 * @param msg message
	 */
	public static void ToastShort(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Show lng toast
	 * @param context
	 * @param msg message
	 */
	public static void ToastLong(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	
	public static void ToastCustom(Context context, String msg, int iconid){
		 LinearLayout inflate = new LinearLayout(context);
	     LinearLayout.LayoutParams llParamsInflate= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	     inflate.setLayoutParams(llParamsInflate); 
	     inflate.setOrientation(LinearLayout.HORIZONTAL);
	     inflate.setBackgroundResource(R.layout.c_rc_border);
	     inflate.setPadding(20, 5, 20, 5);
	     
	     ImageView iv = new ImageView(context);
	     iv.setImageResource(iconid);
	     LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     inflate.addView(iv,llParams2); 
	     
	     TextView tv = new TextView(context);
	     tv.setText(msg);
	     tv.setGravity(Gravity.CENTER_VERTICAL);
	     tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
	     
	     LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
	     
	     inflate.setPadding(5, 20, 5, 0);
	     inflate.addView(tv,llParams1);
	     
	     Toast ts = new Toast(context); 
	     ts.setView(inflate);
	     ts.setDuration(Toast.LENGTH_LONG);
	     ts.show();
	}
	
	
	
	/**
	 * Display a simple info dialog with message and OK button, using Alert Dialog Builder
	 * @param context
	 * @param msg message
	 */
	public static void SimpleDialog(Context context, String msg){       
        new AlertDialog.Builder(context).setMessage(msg).show();
	}

	/**
	 * Display a dialog with message, title and OK button, using Alert Dialog Builder
	 * @param context
	 * @param title dialog
	 * @param msg message
	 * @return Dialog
	 */
	public static Dialog DialogYes(Context context,
			CharSequence title, CharSequence msg) {
		return new AlertDialog.Builder(context)
			.setIcon(R.drawable.ic_dialog_alert)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
	}
	
	/**
	 * Display a info dialog with message and OK button, using Dialog class
	 * @param context for the dialog
	 * @param msg to be displayed
	 */
	public static InfoDialog getInfoDialog(Context context, CharSequence msg){
		return new InfoDialog(context, context.getText(R.string.label_dialog_info), msg);
	}



}
