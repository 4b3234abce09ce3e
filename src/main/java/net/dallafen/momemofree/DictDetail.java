/*
 * Shows and edits the stored settings of one dictionary, and can delete it. onCreate fills the
 * form from the launching intent's extras and keeps the original values in fields.
 * checkContentChanged compares those values with the widgets, so Back or Cancel either finishes at
 * once or asks whether to save. Saving builds a new Dict from the widgets and passes it to
 * DictionaryFunc.updateDictInfo. Deleting runs on a worker thread that drops the dictionary and
 * its recite list, then posts a result code to mHandler, which reports the outcome and finishes on
 * the UI thread. The speech path is picked in SpeechBrowser and comes back through
 * onActivityResult.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.SpeechBrowser;
import net.dallafen.momemofree.preference.PreConfig;

/**
 * Class used for Dict Details.
 */
public class DictDetail extends Activity {

	public static String TAG = "DictDetail";
	
	/**
	 * Dialog ids for onCreateDialog, which builds one dialog per id. Menu.FIRST is 1, so this id
	 * stays distinct from the delete dialog's 0.
	 */
	private static final int DIALOG_QUITANDSAVE = Menu.FIRST;
	private static final int DIALOG_ASKTODELETEDICT = 0;
	
	/**
	 * Sent by dropDictionary's worker thread to mHandler.
	 */
	private static final int CODE_SUC_TO_DELETEDICT = 0;
	/**
	 * mHandler answers this code with a toast, then sets the result and finishes the same way as
	 * on success.
	 */
	private static final int CODE_FAIL_TO_DELETEDICT = 1;
	
    /**
     * Request code for the SpeechBrowser launch; onActivityResult reads a speech path only for
     * this code.
     */
    private static final int ACTIVITY_BEGIN_DOWNLOAD = 0;
	
    /**
     * Kept in a field so the worker thread started in dropDictionary can reach it.
     */
    private ProgressDialog pd;
    
	private EditText dictName;
	private EditText dictDetail;
	private CheckBox hide;
	private CheckBox tipActive4Dict;
	private Spinner  lanfrom;
	private Spinner  lanto;
	private Spinner  unicode;
	private Spinner  ipa;
	private TextView speech;
	
    private Spinner groupSize;
    private TextView labelGroupSize = null;
    
	private Button cancelButton;
	private Button saveButton;
	private Button btnIpahelp;
	private Button btnSpeech;
	
	/**
	 * Record id taken from the extras; it is copied into dict so that a delete acts on the same
	 * record.
	 */
	private int    dictRsId;
	private Bundle mBundle;  
	
	// for updating
	private int lanfromvalue;
	private int lantovalue;
	/**
	 * Original encoding name. It is compared as a string with the selected unicodelist entry, and
	 * it is also the charset getDescByEncode uses to turn the stored description back into bytes.
	 */
	private String encodevalue;
	private int ipavalue;
	private String speechvalue;

	/**
	 * Filled in onCreate with only rsId, type and file, and read by the delete path and its
	 * success message; saves build their own Dict instead.
	 */
	private Dict dict = new Dict();
	
	/**
	 * Original entry count, group size and group position from the extras. Count and size give the
	 * group total in the label. The stored position survives a save only when the size is
	 * unchanged.
	 */
	private int countvalue;
	private int groupsizevalue;
	private int groupposvalue;
	
	private Context context = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Kept so the listeners and the delete thread have a Context to pass to DictionaryFunc and
        // AlertFactory.
        context = this;
        
        setContentView(R.layout.ac_dict_detail);
        
        dictName       = (EditText) findViewById(R.id.id_dict_name);
        // The name and description fields are read-only. The description changes only when the
        // encoding spinner re-decodes it.
        dictName.setFocusable(false);
        
        dictDetail     = (EditText) findViewById(R.id.id_dict_detail);
        dictDetail.setFocusable(false);
        
        lanfrom        = (Spinner) findViewById(R.id.id_dictdetail_lanfrom);
        lanto          = (Spinner) findViewById(R.id.id_dictdetail_lanto);
        unicode        = (Spinner) findViewById(R.id.id_dictdetail_unicode);

        labelGroupSize = (TextView) findViewById(R.id.id_label_dictdetail_groupsize);
        groupSize      = (Spinner) findViewById(R.id.id_dictdetail_groupsize);
        groupSize.setOnItemSelectedListener(groupsizeSelectedListener);
        
        ipa            = (Spinner) findViewById(R.id.id_dictdetail_ipa);
        speech         = (TextView) findViewById(R.id.id_dictdetail_speech);
        hide           = (CheckBox) findViewById(R.id.id_dictdetail_hide);
        tipActive4Dict = (CheckBox) findViewById(R.id.id_dictdetail_active4dict);
        // Every value below is read from these extras, so the caller must supply all of the
        // dictionary's fields.
        mBundle        = this.getIntent().getExtras();
        
        // name save for check
        String dictname = mBundle.getString(Dict.DICT_NAME);
        dictName.setText(dictname);
        
        // detail save for check
        String dictdetail = mBundle.getString(Dict.DICT_DESC);
        dictDetail.setText(dictdetail);
        
        // rsid
        dictRsId       = mBundle.getInt(Dict.DICT_RSID);
        
        // lanfrom
        lanfromvalue = mBundle.getInt(Dict.DICT_LAN);
        
        // lanto
        lantovalue = mBundle.getInt(Dict.DICT_LANTO);
        
        // Language ids are used directly as spinner positions, so they must follow the order of
        // the spinner entries.
        lanfrom.setSelection(lanfromvalue);
        lanto.setSelection(lantovalue);
        
        this.dict.setRsId(this.dictRsId);
        this.dict.setType(mBundle.getInt(Dict.DICT_TYPE));
        this.dict.setFile(mBundle.getString(Dict.DICT_FILE));
        
        // encode
        encodevalue = mBundle.getString(Dict.DICT_ENCODE);
        // Selects the unicodelist entry equal to the stored encoding. If no entry matches, the
        // spinner keeps its initial position. If several match, the last one wins.
        for (int i = 0, j = getResources().getStringArray(R.array.unicodelist).length; i < j; i++) {
        	if (getResources().getStringArray(R.array.unicodelist)[i].equals(encodevalue)) {
        		unicode.setSelection(i);
        	}
        }
        
        // ipa
        ipavalue = mBundle.getInt(Dict.DICT_IPA);
        // The ipa value is also used directly as a spinner position.
        ipa.setSelection(ipavalue);
        
        // speech
        speechvalue = mBundle.getString(Dict.DICT_SPEECH);
        speech.setText(speechvalue);
        
        // unicode
        if (mBundle.getInt(Dict.DICT_TYPE) == Dict.TYPE_STARDICT) {
        	// dict type 0: encoding can't be changed
        	unicode.setEnabled(false);
        	unicode.setFocusable(false);
        } else {
        	// other types: encoding can be changed
        	unicode.setOnItemSelectedListener(encodeSelectedListener);
        }
        
        // groupSize and groupPos
        countvalue = mBundle.getInt(Dict.DICT_COUNT);
        groupsizevalue = mBundle.getInt(Dict.DICT_GROUPSIZE);
        groupposvalue =mBundle.getInt(Dict.DICT_GROUPPOS);
        Log.v(TAG, "count/groupsize: " + countvalue + "/" + groupsizevalue);
        // Selects the dictgroupsize entry that equals the stored size as text. The group-count
        // label is set only when such an entry exists.
        for (int i = 0, j = getResources().getStringArray(R.array.dictgroupsize).length; i < j; i++) {
        	if (getResources().getStringArray(R.array.dictgroupsize)[i].equals(groupsizevalue + "")) {
        		groupSize.setSelection(i);
        		// The group count is a ceiling division. For example, 105 entries at size 20 give
        		// 105/20 = 5, plus 1 for the remainder of 5, so 6 groups.
        		int groups = countvalue%groupsizevalue==0? countvalue/groupsizevalue: countvalue/groupsizevalue+1;
        		labelGroupSize.setText(getText(R.string.label_dictdetail_groupsize).toString()
        				+ " ("
        				+ groups
        				+ " " + getText(R.string.label_dictdetail_groups)
        				+ ")");
        	}
        }
        
        // hide or show check
        if (mBundle.getBoolean(Dict.DICT_HIDE)) {
        	hide.setChecked(true);
        } else {
        	hide.setChecked(false);
        }
        
        if (mBundle.getBoolean(Dict.DICT_ACTIVE4DICT)) {
        	tipActive4Dict.setChecked(true);
        } else {
        	tipActive4Dict.setChecked(false);
        }
        
        // ipa help button
        btnIpahelp = (Button) findViewById(R.id.id_dictdetail_ipahelp);
        btnIpahelp.setOnClickListener(ipaHelpButtonListener);
        
        // speech button
        btnSpeech = (Button) findViewById(R.id.id_dictdetail_btnspeech);
        btnSpeech.setOnClickListener(speechButtonListener);
        
        saveButton = (Button) findViewById(R.id.id_dictdetail_button_save);
        saveButton.setOnClickListener(saveButtonListener);
        
        cancelButton = (Button) findViewById(R.id.id_dictdetail_button_cancel);
        cancelButton.setOnClickListener(cancelButtonListener);
    }
    
    /**
     * Decodes the original description again with the newly chosen encoding and shows the result,
     * so the user can see which encoding reads correctly. onCreate registers it only for
     * non-StarDict types.
     */
    private AdapterView.OnItemSelectedListener encodeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	Log.v(TAG, "selected: " + unicode.getSelectedItemPosition());
        	dictDetail.setText(getDescByEncode(getResources().getStringArray(R.array.unicodelist)[unicode.getSelectedItemPosition()]));
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Recomputes the group total in the label whenever the size spinner changes, using the same
     * ceiling division as onCreate. For example, 40 entries at size 15 give 2, plus 1 for the
     * remainder, so 3 groups.
     */
    private AdapterView.OnItemSelectedListener groupsizeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	int groupsize;
        	Log.v(TAG, "selected: " + groupSize.getSelectedItemPosition());
        	// The entry text is parsed as an int, so every dictgroupsize entry must be a plain
        	// number.
        	groupsize = Integer.parseInt(context.getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()]);
        	int groups = countvalue%groupsize==0? countvalue/groupsize: countvalue/groupsize+1;
        	labelGroupSize.setText(getText(R.string.label_dictdetail_groupsize).toString()
		            			+ " ("
		            		    + groups
		            		    + " " + getText(R.string.label_dictdetail_groups)
		            		    + ")");
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
	/**
	 * Turns the stored description back into bytes with the original encoding (encodevalue), then
	 * decodes those bytes as encode. If either name is unsupported, it logs, shows a toast and
	 * returns an empty string, which then replaces the shown description.
	 */
	private String getDescByEncode(String encode) {
		StringBuffer out = new StringBuffer();
		try {
			out.append(new String(mBundle.getString(Dict.DICT_DESC).getBytes(encodevalue), encode));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
			AlertFactory.ToastLong(this, getText(R.string.message_dictimport_unsupported_encode).toString());
		}
		return out.toString();
	}
    
    
    /**
     * Opens the IPA table screen; no result is read back.
     */
    private View.OnClickListener ipaHelpButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
        	intent.setClass(DictDetail.this,  IPATable.class);
			startActivity(intent);
		}
    };
    
    /**
     * Forwards this screen's own extras to SpeechBrowser and waits for a result under
     * ACTIVITY_BEGIN_DOWNLOAD.
     */
    private View.OnClickListener speechButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DictDetail.this,  SpeechBrowser.class);
			intent.putExtras(mBundle);
			DictDetail.this.startActivityForResult(intent, ACTIVITY_BEGIN_DOWNLOAD);
		}
    };
    
    private View.OnClickListener saveButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
        	// Type and file are not set here, only the fields the user can edit. groupPos keeps its
        	// stored value unless the size changed. If the update fails, the activity stays open.
        	Dict dict = new Dict();
        	
        	dict.setRsId(mBundle.getInt(Dict.DICT_RSID));
        	dict.setLanFrom(lanfrom.getSelectedItemPosition());
        	dict.setLanTo(lanto.getSelectedItemPosition());
        	dict.setEncode(getResources().getStringArray(R.array.unicodelist)[unicode.getSelectedItemPosition()]);
        	dict.setIpa(ipa.getSelectedItemPosition());
        	dict.setHide(hide.isChecked());
        	dict.setActive4dict(tipActive4Dict.isChecked());
        	dict.setGroupSize(Integer.parseInt(getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()]));
        	dict.setSpeechPath(speech.getText().toString());
        	// The stored position is set first and overridden below when the size text differs.
        	// For example, stored size 20 with "30" selected gives position 0.
        	dict.setGroupPos(groupposvalue);
        	
        	// process groupPos and groupSize
        	if (!(groupsizevalue + "").equals(getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()])) {
        		// if groupSize changed, set groupPos to 0.
        		dict.setGroupPos(0);
        	}
        	
        	if (DictionaryFunc.updateDictInfo(context, dict) ) {
        		AlertFactory.ToastLong(context, getText(R.string.message_dictinfo_infohasbeensaved).toString());
        		finish();
        	}
        	
		}
    };
    
    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Makes the same decision as the Back key in onKeyDown: prompt only when an editable
			// field differs from the extras.
			if(checkContentChanged()) {
				// if changed
				showDialog(DIALOG_QUITANDSAVE);
			} else {
				// not changed
				finish();
			}
		}
    };
    
	/**
	 * Runs on the UI thread and receives the code posted by dropDictionary's worker. Both outcomes
	 * set RESULT_OK and finish, so the caller gets the same result code either way.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CODE_SUC_TO_DELETEDICT:
                // The notice takes DictManager.mCtx as its context rather than this activity,
                // which finishes right after. The dictionary file and the two literals "moidx" and
                // "mordx" fill the message pattern's placeholders.
                AlertFactory.SimpleDialog(DictManager.mCtx,
                		MessageFormat.format(
	                		getString(R.string.message_dict_hasdroppeddictionary),
	                		dict.getFile(),
	                		"moidx",
	                		"mordx"
                		)
                );
                DictDetail.this.setResult(RESULT_OK);
                DictDetail.this.finish();
				break;
			case CODE_FAIL_TO_DELETEDICT:
				Toast.makeText(DictDetail.this, R.string.message_dict_failtodropdictionary, Toast.LENGTH_LONG).show();
				
                DictDetail.this.setResult(RESULT_OK);
                DictDetail.this.finish();
                
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For the speech browser, a RESULT_OK reply must carry extras. The chosen path is shown in
		// the field and, when the boolean under Config.KEY_SPEECH_PATH is true, also stored as the
		// default through PreConfig. Other request codes go to the superclass.
		switch (requestCode) {
		case ACTIVITY_BEGIN_DOWNLOAD:
			if (resultCode == RESULT_OK) {
				String speechpath = intent.getExtras().getString(Dict.DICT_SPEECH);
				speech.setText(speechpath);
				boolean setSpeechDefault = intent.getExtras().getBoolean(Config.KEY_SPEECH_PATH);
				if (setSpeechDefault) {
					// save Speech Path
					PreConfig.setSpeechPath(this, speechpath);
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dictinfo, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here. Every selection still falls through to the
        // superclass call.
        switch (item.getItemId()) {
        case R.id.doDel:
        	doDel();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// doDel Dict /////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    private void doDel() {
    	// Deletion starts only from the confirmation dialog's OK button.
    	showDialog(DIALOG_ASKTODELETEDICT);
    }
    

	/**
	 * Builds each dialog the first time its id is shown. In the quit-and-save dialog, OK saves and
	 * then finishes, and Cancel finishes and discards the edits.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
		switch(id) {
		case DIALOG_ASKTODELETEDICT:
			dialog = new AlertDialog.Builder(DictDetail.this)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(R.string.message_dict_asktodeletedict)
				.setMessage(R.string.message_dict_asktodeletedicthint)
				.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        
                        dropDictionary();
                        
					}
				})
				.setNegativeButton(R.string.button_cancel, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
			break;
		case DIALOG_QUITANDSAVE:
			dialog = new AlertDialog.Builder(DictDetail.this)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(R.string.label_dialog_ask)
				.setMessage(R.string.message_dictinfo_askquitandsave)
				.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
			        	// Builds the Dict the same way saveButtonListener does, so any change to
			        	// one must be mirrored in the other.
			        	Dict dict = new Dict();
			        	
			        	dict.setRsId(mBundle.getInt(Dict.DICT_RSID));
			        	dict.setLanFrom(lanfrom.getSelectedItemPosition());
			        	dict.setLanTo(lanto.getSelectedItemPosition());
			        	dict.setEncode(getResources().getStringArray(R.array.unicodelist)[unicode.getSelectedItemPosition()]);
			        	dict.setIpa(ipa.getSelectedItemPosition());
			        	dict.setHide(hide.isChecked());
			        	dict.setActive4dict(tipActive4Dict.isChecked());
			        	dict.setGroupSize(Integer.parseInt(getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()]));
			        	dict.setSpeechPath(speech.getText().toString());
			        	dict.setGroupPos(groupposvalue);
			        	
			        	// process groupPos and groupSize
			        	if (!(groupsizevalue + "").equals(getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()])) {
			        		// if groupSize changed, set groupPos to 0.
			        		dict.setGroupPos(0);
			        	}
			        	
			        	if (DictionaryFunc.updateDictInfo(context, dict) ) {
			        		AlertFactory.ToastLong(context, getText(R.string.message_dictinfo_infohasbeensaved).toString());
			        	}
			        	
			        	// Unlike the save button, this finishes even when updateDictInfo returns
			        	// false.
			        	finish();
					}
				}).
				setNegativeButton(R.string.button_cancel, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.create();
			break;
		}
		
		return dialog;
	}
	
    /**
     * Shows a progress dialog, then drops the dictionary on a background thread so the UI thread
     * is not blocked. The outcome reaches mHandler as CODE_SUC_TO_DELETEDICT or
     * CODE_FAIL_TO_DELETEDICT, and the UI work happens there.
     */
    private void dropDictionary() {
    	// pd is dismissed in the new thread
        pd = ProgressDialog.show(this, getText(R.string.label_dialog_waiting),
				getText(R.string.message_dictdropping));
        
        new Thread() {
        	public void run() {
        		int code;
        		// Uses the dict field filled in onCreate. The recite list is dropped only after
        		// the dictionary drop succeeds.
        		if (DictionaryFunc.dropDict(context, dict)) {
        			DictionaryFunc.dropReciteListForDict(context, dict);
        			code = CODE_SUC_TO_DELETEDICT;
        		} else {
        			code = CODE_FAIL_TO_DELETEDICT;
        		}
        		pd.dismiss();
        		mHandler.sendEmptyMessage(code);
        	}
        }.start();
    }
    
    /**
     * Returns true when any editable widget differs from the values kept in onCreate: language and
     * ipa positions, encoding name, hide and tip flags, speech path, and group size compared as
     * text. Name and description are not compared because they are read-only.
     */
    private boolean checkContentChanged() {
    	// if changed
		return !(
					lanfromvalue == lanfrom.getSelectedItemPosition()
					&&
					lantovalue == lanto.getSelectedItemPosition()
					&&
					encodevalue.equals(getResources().getStringArray(R.array.unicodelist)[unicode.getSelectedItemPosition()])
					&&
					mBundle.getBoolean(Dict.DICT_HIDE) == hide.isChecked()
					&&
					mBundle.getBoolean(Dict.DICT_ACTIVE4DICT) == tipActive4Dict.isChecked()
					&&
					ipavalue == ipa.getSelectedItemPosition()
					&&
					speechvalue.equals(speech.getText().toString())
					&&
					(groupsizevalue+"").equals(getResources().getStringArray(R.array.dictgroupsize)[groupSize.getSelectedItemPosition()])
				);
    }
	/**
	 * Back is consumed here. It finishes directly when nothing changed and shows the save prompt
	 * otherwise, so the default back handling never runs. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if(checkContentChanged()) {
        		// if changed
				showDialog(DIALOG_QUITANDSAVE);
			} else {
				// not changed
				finish();
			}
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
	}
}
