/*
 * Lets the user create a notebook word or edit an existing one; onCreate chooses the mode by
 * whether the launching Intent's extras carry Word.WORD_KEYWORD. saveWord checks that both fields
 * are filled, then writes through DictionaryFunc on a background thread behind a progress dialog
 * and posts a result code to mHandler. On success the handler shows a toast, sets RESULT_OK and
 * finishes; on failure it shows an info dialog. Cancel and Back compare the fields with their
 * starting state and ask whether to save when checkContentChanged reports a change.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.model.InfoDialog;

public class WordEdit extends Activity {
	/* activity control regions BEGIN */
	public static String TAG = WordEdit.class.getSimpleName();
	
	/**
	 * Static, so its value outlives any one instance. onCreate sets it in every case except when
	 * extras exist without WORD_KEYWORD, in which case the previous value remains.
	 */
	private static int MODE = 0;
	private static final int MODE_CREATE_NEW = 0;
	private static final int MODE_EDIT = 1;
	
	private ProgressDialog pd;
	private Cursor mCursor;
	private Bundle mBundle;
	
	//要编辑或新建的fields
	private EditText wordEdit;
	private EditText transEdit;
	
	//编辑按钮
	private Button saveButton;
	private Button cancelButton;
	/* activity control regions END */
	
	/* dialog ids region BEGIN */
	private static final int DIALOG_INFO = 0;
	private static final int DIALOG_NOT_COMPLETE = 1;
	private static final int DIALOG_QUITANDSAVE = 2;
	/* dialog ids region END */
	
	/* constants region BEGIN */
	private static final int CODE_SUC_TO_ADDWORD = 0;
	private static final int CODE_SUC_TO_SAVEWORD = 1;
	private static final int CODE_FAIL_TO_ADDWORD = 2;
	private static final int CODE_FAIL_TO_SAVEWORD = 3; 
	/* constants region END */
	
	/* monitor region BEGIN */
	String wordorg;
	/**
	 * Together with wordorg, the baseline that checkContentChanged compares against in edit mode.
	 */
	String transorg;
	/* monitor region END */

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_edit);
		
		wordEdit = (EditText)findViewById(R.id.id_word_edit);
		transEdit = (EditText)findViewById(R.id.id_trans_edit);
		saveButton = (Button)findViewById(R.id.id_button_word_save); 
		saveButton.setOnClickListener(saveButtonListener);
		cancelButton = (Button)findViewById(R.id.id_button_word_cancel); 
		cancelButton.setOnClickListener(cancelButtonListener);
		
		/*
		 * 依据单词新建模式或编辑模式，启动相关的内容
		 */
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			if(mBundle.containsKey(Word.WORD_KEYWORD)){//编辑模式
				MODE = MODE_EDIT;
				wordorg = mBundle.getString(Word.WORD_KEYWORD);
				wordEdit.setText(wordorg);
				transorg = mBundle.getString(Word.WORD_TRANS);
				transEdit.setText(transorg);
				// In edit mode the word is already filled in, so focus goes to the translation.
				transEdit.requestFocus();
			}
		} else {//新建模式
			MODE = MODE_CREATE_NEW;
			wordEdit.requestFocus();
		}
	}
	
	/* dialog related region BEGIN */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id){
		case DIALOG_INFO:
			// infoDialog is built by the handler just before showDialog(DIALOG_INFO); after the
			// first creation the activity reuses that dialog for this id.
			dialog = infoDialog;
			break;
		case DIALOG_NOT_COMPLETE://提醒不完整的问题；
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.label_dialog_warning)
			.setMessage(R.string.message_dict_plzfillallfields)
			.setPositiveButton(R.string.button_ok, null)
			.create();
			break;
		case DIALOG_QUITANDSAVE:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_alert)
			.setTitle(R.string.label_dialog_ask)
			.setMessage(R.string.message_dictdit_askquitandsave)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK runs the same path as the Save button, including the empty-field check.
					saveWord(); //在该对话框中点下OK后启动单词保存的进程；
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					finish(); //不保存，仅退出该VIEW；
				}
			})
			.create();
			break;
		}

		return dialog;
	}
	/* dialog related region END */
	
	/* handler related region BEGIN */
	private Handler mHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CODE_SUC_TO_ADDWORD:
				Toast.makeText(WordEdit.this, R.string.message_dict_hasaddedwordintonotebook, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK); //创建单词后直接退出该VIEW；
				finish();
				break;
			case CODE_SUC_TO_SAVEWORD:
				Toast.makeText(WordEdit.this, R.string.message_dict_hassavedword, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK); //保存单词后直接退出该VIEW；
				finish();
				break;
			// Both failure codes land here.
			default:
				//显示错误信息
				infoDialog = AlertFactory.getInfoDialog(WordEdit.this, "");
				showDialog(DIALOG_INFO);
				break;
			}
		}
	};
	
	private InfoDialog infoDialog = null;
	/* handler related region END */
	
	/* activity procedure related regions BEGIN */
	private View.OnClickListener saveButtonListener = new View.OnClickListener(){
		public void onClick(View v) {
			saveWord();//单词保存的具体进程，被封装在该函数中；
		}
	};
	
	private View.OnClickListener cancelButtonListener = new View.OnClickListener(){
		public void onClick(View v) {
			if(checkContentChanged()){//检查内容是否经过改变；
				showDialog(DIALOG_QUITANDSAVE);
			} else {
				finish();
			}
		}

	};
	/* activity procedure related regions END */
	
	/**
	 * 该函数独立于启动该步骤的onClick()之外，为了保持程序结构的简洁性。
	 */
	private void saveWord() {
		// Whitespace-only input counts as empty, but the text saved below is the untrimmed field
		// value.
		if(wordEdit.getText().toString().trim().length() == 0
				|| transEdit.getText().toString().trim().length() == 0){
			showDialog(DIALOG_NOT_COMPLETE);
		} else {
			final Word word = new Word();
			word.setWord(wordEdit.getText().toString());
			word.setTrans(transEdit.getText().toString());
			
			// Shown before the thread starts; the worker dismisses it just before posting the
			// result code.
			pd = ProgressDialog.show(WordEdit.this, getText(R.string.label_dialog_waiting),
					getText(R.string.message_dict_savingword));
			Thread thread = new Thread(){
				public void run(){
					int code = CODE_SUC_TO_ADDWORD;
					switch (MODE) {
					case MODE_CREATE_NEW://新增模式
						if (DictionaryFunc.addWordIntoNotebook(word, WordEdit.this)) {
							code = CODE_SUC_TO_ADDWORD;
						} else {
							code = CODE_FAIL_TO_ADDWORD;
						}
						break;
					case MODE_EDIT://编辑模式
						// In edit mode the record id comes from the WORD_RSID extra. A successful
						// update also makes this the active word in DataExchange, so the screen
						// that opened the editor sees the new text.
						word.setRsId(mBundle.getInt(Word.WORD_RSID));
						if (DictionaryFunc.updateWordIntoNotebook(word, WordEdit.this)) {
							code = CODE_SUC_TO_SAVEWORD;
							DataExchange.getInstance().setActiveWord(word);
						}else {
							code = CODE_FAIL_TO_SAVEWORD;
						}
						break;
					default:
						break;
					}

					pd.dismiss();
					mHandler.sendEmptyMessage(code);
				}
			};
			thread.start();
		}
	}
	
	private boolean checkContentChanged(){
		boolean retval = false;
		// For example, in new mode a word "cat" with an empty translation reports no change, so
		// Back or Cancel finishes without asking.
		if (MODE == MODE_CREATE_NEW){//新增模式下，两项都有输入时报告内容已经被改变；
			if(wordEdit.getText().toString().trim().length() > 0
					&& transEdit.getText().toString().trim().length() > 0){
				retval = true;
			}
		} else if (MODE == MODE_EDIT){//编辑模式下，只要修改过就报告内容已经被改变；
			// Edit mode compares untrimmed text, so adding only a trailing space counts as a
			// change.
			if(!wordEdit.getText().toString().equals(wordorg)
					|| !transEdit.getText().toString().equals(transorg)){
				retval = true;
			}
		}
		return retval;
	}
	
	/**
	 * 覆盖Activity的响应BACK的函数,内容改变时先询问是否保存
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed whether it finishes the activity or opens the dialog; other keys get
		// the default handling.
		boolean retVal = true;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(checkContentChanged()){//检查内容是否经过改变；
				showDialog(DIALOG_QUITANDSAVE);
			} else {
				finish();
			}
			break;
		default:
			retVal = super.onKeyDown(keyCode, event);
		}
		
		return retVal;
	}
	

}
