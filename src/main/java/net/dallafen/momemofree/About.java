package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.MemoryStatus;
import net.dallafen.momemofree.preference.PreConfig;

import org.apache.http.util.ByteArrayBuffer;

/*
 * About.java 
 *   This activity for
 *     Connect to dallafen and display copyright info
 *     Check version to update 
 */
public class About extends Activity {
	public static String TAG="About";
	/**
	 * Result codes the worker thread sends to mHandler as Message.what; each has its own case in
	 * handleMessage.
	 */
	private static final int CODE_SUC_TOCHECKVERSION_HASNEW=1;
	private static final int CODE_SUC_TOCHECKVERSION_NONEW=2;
	private static final int CODE_FAIL_TOCHECKVERSION=3;

	Context context=null;
	TextView copyright=null,link=null,lisence=null,systeminfo=null;
	Button btnRegister=null,btnUpdateToFull=null;

	ProgressDialog mProgressDialog=null;
	int fillLength=0;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_LOADING=0;
	private static final int DIALOG_ASK_UPDATETOFULL=1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);

		context=this;
		// Created once and reused: onCreateDialog configures and returns this same instance, and
		// mHandler dismisses it when the check ends.
		mProgressDialog=new ProgressDialog(this);
		
		copyright=(TextView)findViewById(R.id.id_about_item_copyright);
		link=(TextView)findViewById(R.id.id_about_item_copyrightlink);
		lisence=(TextView)findViewById(R.id.id_about_item_licience);
		systeminfo=(TextView)findViewById(R.id.id_label_about_systeminfo);
		
		// The ad container is hidden whenever CommonFunc.showAd() is false.
		if (!CommonFunc.showAd()) {
			ViewGroup adinc=(ViewGroup)findViewById(R.id.id_ad);
			adinc.setVisibility(View.GONE);
		}
		
		getCopyrightInfo();
		
		//display the link
		SpannableString s = new SpannableString( Html.fromHtml(	(String)context.getText(R.string.message_about_copyrightlink)));
		// Linkify turns any web address in the resource text into a tappable span;
		// LinkMovementMethod is needed so taps open it.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		link.setText(s);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		
		getSystemInfo();
		
		Button btnCheck=(Button)findViewById(R.id.id_about_btn_checkversion);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkVersion();
			}
		});
		
		//Register button
		btnRegister=(Button)findViewById(R.id.id_about_btn_register);
		// Registration is offered only in the unregistered edition while the device is not yet
		// registered; in every other case the button is hidden.
		if (Config.EDITION==Config.EDITION_UNREGISTERED && !CommonFunc.isRegister())
		{	
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(About.this, Register.class);
					About.this.startActivity(intent);
				}
			});
		}
		else{
			btnRegister.setVisibility(View.GONE);
		}
		
		//update to full version	
		btnUpdateToFull=(Button)findViewById(R.id.id_about_btn_updatetofullversion);
		// Only the free edition gets an upgrade action. The button is made visible only when
		// allowMarketUpdate is set; otherwise it keeps the visibility from the layout, although
		// the listener is still attached.
		if (Config.EDITION==Config.EDITION_FREE) {
			if (Config.allowMarketUpdate) {
				btnUpdateToFull.setVisibility(View.VISIBLE);
			}
			btnUpdateToFull.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_ASK_UPDATETOFULL);
				}
			});
		}
		
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//Hide register button if device has been registered.
		{
			// Runs on return from Register. It can only hide the button, never show it again.
			if (Config.EDITION==Config.EDITION_UNREGISTERED && CommonFunc.isRegister())
			{	
				btnRegister.setVisibility(View.GONE);
			}
		}
		// Rebuilds the license line so a registration made in the meantime is shown.
		getCopyrightInfo();
	}
	/*
	 * Get version info from configuration
	 */
	private void getCopyrightInfo(){
		StringBuffer copy=new StringBuffer();
		copy.append(getString(R.string.label_about_label_appversion));
		copy.append(CommonFunc.getVersion(this)+"\n");
		if (Config.EDITION==Config.EDITION_FREE){
			copy.append(getString(R.string.message_about_license_free)+"\n");
			}	
		else if (Config.EDITION==Config.EDITION_UNREGISTERED){
			if (!CommonFunc.isRegister()){
				copy.append(getString(R.string.message_about_license_unregistered)+"\n");
			}	
			else {
				copy.append(getString(R.string.message_about_license_registered)+"\n");
			}	
		}
		else if (Config.EDITION==Config.EDITION_FULL){
			copy.append(getString(R.string.message_about_license_fullversion)+"\n");
		}
		
		//show full copyright info
		copy.append(getString(R.string.message_about_copyright));
		copyright.setText(copy.toString());
	}
	
	/*
	 * Show System Info
	 */
	private void getSystemInfo(){
		// Rebuilds the whole device-info block, including the time since the last version check,
		// so it is called again after each successful check.
		StringBuffer sysinfo=new StringBuffer();
		
		sysinfo.append(getString(R.string.label_about_label_vendor));
		sysinfo.append(Build.DEVICE+" "+Build.PRODUCT+"\n");
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		sysinfo.append(getString(R.string.label_about_label_screenresolution));
		sysinfo.append(display.getWidth()+"x"+display.getHeight()+"\n");
		
		sysinfo.append(getString(R.string.label_about_label_internalmemorystatus));
		// Each memory line is shown as available/total, formatted by MemoryStatus.
		sysinfo.append(MemoryStatus.formatSize(MemoryStatus.getAvailableInternalMemorySize())+"/"+MemoryStatus.formatSize(MemoryStatus.getTotalInternalMemorySize())+"\n");
		sysinfo.append(getString(R.string.label_about_label_externalmemorystatus));
		sysinfo.append(MemoryStatus.formatSize(MemoryStatus.getAvailableExternalMemorySize())+"/"+MemoryStatus.formatSize(MemoryStatus.getTotalExternalMemorySize())+"\n");
		
		sysinfo.append(getString(R.string.label_about_label_model));
		sysinfo.append(Build.MODEL+"\n");
		sysinfo.append(getString(R.string.label_about_label_sdkversion));
		sysinfo.append(Build.VERSION.SDK+getString(R.string.label_about_label_sdkversionrelease)+Build.VERSION.RELEASE+" "+Build.VERSION.INCREMENTAL+"\n");
		
		sysinfo.append(getString(R.string.label_about_label_lastcheckversionddays));
		sysinfo.append(getLastCheckDate()+"\n");
		
		systeminfo.setText(sysinfo.toString());
	}
	/*
	 * Show last date for check version
	 */
	private String getLastCheckDate(){
		// Turns the stored check time into a relative age. Zero means no check was ever stored.
		// Example: diff 5,400,000 ms gives 5400000/3600000 = 1 hour; diff 86,400,000 still counts
		// as 24 hours; 100,000,000 falls between one and two days and shows 1 day; 259,200,000
		// shows 3 days. A negative diff, as after a clock change, shows the minutes-ago text.
		long lastdate=Running.getInstance().getConfig().getLastCheckVersionDate();
		long current=System.currentTimeMillis();
		long diff=current-lastdate;
		String date;
		
		if (lastdate==0)
			date=getString(R.string.message_about_checkdate_notyet);
		else{
			if (diff<=3600000) //one hour
				date=getString(R.string.message_about_checkdate_minutesago);
			else if (diff>3600000 && diff<=86400000) //one day
			{
				date=(int)(diff/3600000)+getString(R.string.message_about_checkdate_hoursago);
			}
			else if (diff>86400000 && diff<172800000){//two days
				date=1+getString(R.string.message_about_checkdate_dayago);
			}
			else{
				date=(int)(diff/86400000)+getString(R.string.message_about_checkdate_daysago);
			}
		}
		return date;			 	
	}
	
	private void checkVersion(){
		// Shows the progress dialog first; it is cancelable, and cancelling it does not stop the
		// thread, which still posts its result.
		showDialog(DIALOG_LOADING);
		Thread checkUpdate = new Thread() {
		    // Result for the handler. It starts at 0, which matches no case, and the try or catch
		    // always replaces it.
		    int code=0;
			@Override
			public void run() {			
				BufferedInputStream bis = null;
				try {
					URL updateURL = new URL(getString(R.string.dict_checkupdatelink_dallafen)); 
					URLConnection conn = updateURL.openConnection(); 
					InputStream is = conn.getInputStream(); 
			        bis = new BufferedInputStream(is); 
			        // 50 is only the starting capacity; the buffer grows as bytes are appended.
			        ByteArrayBuffer baf = new ByteArrayBuffer(50); 
			        int current = 0; 
			        // Reads one byte at a time until end of stream; the BufferedInputStream keeps
			        // this from becoming one read per byte on the connection.
			        while((current = bis.read()) != -1){ 
			        	baf.append((byte)current); 
			        } 

					// The reply bytes are decoded with the platform default charset and trimmed, so
					// a trailing newline does not make it differ from the current
					// version.
					String out=new String(baf.toByteArray());
			        String curVersion=CommonFunc.getVersion(context);
			        String newVersion=out.trim();  
			        // Any trimmed reply that differs from the installed version counts as new. No
			        // ordering is compared, so a lower version string also counts. A reply longer
			        // than 10 characters, such as a page of text, is treated as no new version.
			        if (!newVersion.equals(curVersion) && newVersion!=null && newVersion.length()<=10){
			        	code=CODE_SUC_TOCHECKVERSION_HASNEW;
			        }
				    else{
				    	code=CODE_SUC_TOCHECKVERSION_NONEW;
				    }			        
				} catch (Exception e) {
					Log.v(TAG,"checkVersion "+e.toString());
					code=CODE_FAIL_TOCHECKVERSION;
				} finally {
					// Close errors are ignored so the result is still sent.
					try {
						if (bis != null)
							bis.close();
					} catch (Exception e) {
					}
				}
				// Sent once, after the stream is closed, for every outcome.
				mHandler.sendEmptyMessage(code);
			}
		};
		checkUpdate.start(); 
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and show
	 * dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog closes first, whatever the result code.
			mProgressDialog.dismiss();		
			switch (msg.what) {
				case CODE_SUC_TOCHECKVERSION_HASNEW:						
					getSystemInfo();
					PreConfig.setLastCheckVersionDate(context, System.currentTimeMillis());
					// A screen the user has left has no window to show the question in.
					if (isFinishing())
						break;
					// Free and full editions update through the market link, and only when
					// allowMarketUpdate is set. Other editions get the dallafen download link.
					if (Config.EDITION==Config.EDITION_FREE || Config.EDITION==Config.EDITION_FULL){
						new AlertDialog.Builder(About.this)
							.setIcon(R.drawable.ic_dialog_info)
							.setTitle(R.string.label_dialog_newversion)
							.setMessage(getString(R.string.message_asktoupdate_marketdownload))
							.setPositiveButton(R.string.button_ok,
									new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int whichButton){
											// Free and full editions open different market links;
											// without allowMarketUpdate, both show a toast
											// instead.
											if (Config.EDITION==Config.EDITION_FREE){												
												if(Config.allowMarketUpdate){														
													Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.dictfree_downloadlink_androidmarket)));
													About.this.startActivity(intent);
												}
												else{
													AlertFactory.ToastLong(context, getString(R.string.message_asktoupdate_notallowed));
												}										
											}
											else{
												if(Config.allowMarketUpdate){													
													Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.dict_downloadlink_androidmarket)));
													About.this.startActivity(intent);																							
												}
												else {
													AlertFactory.ToastLong(context, getString(R.string.message_asktoupdate_notallowed));
												}
											}
										}	
								}
							)
							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener(){
									// Cancel only dismisses the dialog.
									public void onClick(DialogInterface dialog, int whichButton) {
								}
								}
							)
							.show();
						}
					else{
						new AlertDialog.Builder(About.this)
	    					.setIcon(R.drawable.ic_dialog_info)
	    					.setTitle(R.string.label_dialog_newversion)
	    					.setMessage(getString(R.string.message_asktoupdate_mobabeldownload))
	    					.setPositiveButton(R.string.button_ok,
	    							new DialogInterface.OnClickListener(){
	    								public void onClick(DialogInterface dialog, int whichButton){
	    									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.dict_downloadlink_dallafen)));	    									
	    									About.this.startActivity(intent);
	    								}
	    							}
	    						)
	    					.setNegativeButton(R.string.button_cancel,
	    						new DialogInterface.OnClickListener(){
	    							public void onClick(DialogInterface dialog, int whichButton) {
	    						}	
	    							}
	    						)
	    					.show();
					}	
				break;
				case CODE_SUC_TOCHECKVERSION_NONEW:
					// Records the check time first, so the rebuilt info block reflects this check.
					PreConfig.setLastCheckVersionDate(context, System.currentTimeMillis());
					AlertFactory.ToastLong(context, (String)About.this.getText(R.string.message_checkversion_noupdate));
					getSystemInfo();	
				break;
				case CODE_FAIL_TOCHECKVERSION:
					// A failed check stores no time, so the last-check line keeps its old value.
					AlertFactory.ToastLong(context, (String)About.this.getText(R.string.message_checkversion_connectionerror));
				break;		
				default:
				break;
			}
		}
	};
    @Override
	protected Dialog onCreateDialog(int id) {
    	// Activity calls this once per id on the first showDialog and keeps the result, so each
    	// dialog is built only once.
    	Dialog dialog=null;
		switch(id){
			case DIALOG_LOADING:
				mProgressDialog.setTitle(getText(R.string.label_dialog_waiting));
				mProgressDialog.setMessage(getText(R.string.message_checkversion_loading));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				// Returns the shared instance so mHandler's dismiss closes the dialog the user
				// sees.
				dialog=mProgressDialog;
			break;
			case DIALOG_ASK_UPDATETOFULL:
				dialog=new AlertDialog.Builder(About.this)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle("")
				.setMessage(getString(R.string.message_asktoupdate_tofullversion))
				.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								// Opens the same market link used for full-edition updates.
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.dict_downloadlink_androidmarket)));
								About.this.startActivity(intent);																	
								}
							})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {								
							}							  
							})
				.create();
		break;  
		}
		// Any unknown id returns null.
		return dialog;
    }
}
