/*
 * Displays the details of a dictionary offered for download and lets the user confirm or cancel.
 * onCreate fills text views from the launching intent's extras, renders the description and
 * preview as HTML, and hides the ad area when CommonFunc.showAd() returns false. Download hands
 * the same extras back with RESULT_OK so the caller can start the download, while Cancel finishes
 * without setting a result.
 */
package net.dallafen.momemofree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.dallafen.momemofree.data.DownloadDict;
import net.dallafen.momemofree.model.CommonFunc;

/**
 * Shows the info of a downloadable dictionary.
 */
public class DownloadDictInfo extends Activity {

	public static String TAG = "DownloadDictInfo";
	EditText newLabelEdit;	
	DownloadDict dict = new DownloadDict();
	
	
	private static final int DIALOG_INFO = 0;
	
	private static final int CODE_SUC_TO_SAVEAS = 0;
	
    private ProgressDialog pd;
	private TextView tvName;
	private TextView tvLanguage;
	private TextView tvCount;
	private TextView tvSize;
	private TextView tvDesc;
	private TextView tvPreview;
	
	private Button downloadButton;
	private Button cancelButton;
	
	private Bundle mBundle;  
	Context context = null;
	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        setContentView(R.layout.downloaddict_info);
        
        this.mBundle  = this.getIntent().getExtras();
        
        tvName         = (TextView) findViewById(R.id.id_dldictinfo_name);
        tvLanguage     = (TextView) findViewById(R.id.id_dldictinfo_language);
        tvCount        = (TextView) findViewById(R.id.id_dldictinfo_count);
        tvSize         = (TextView) findViewById(R.id.id_dldictinfo_size);
        tvDesc         = (TextView) findViewById(R.id.id_dldictinfo_desc);
        tvPreview      = (TextView) findViewById(R.id.id_dldictinfo_preview);
        
        // Each field comes from the extras under a fixed key. Count and size are ints shown as
        // plain numbers, so a missing int key shows 0.
        tvName.setText(mBundle.getString("2131362041"));
        tvLanguage.setText(mBundle.getString("2131362043"));
        tvCount.setText(mBundle.getInt("2131362045") + "");
        tvSize.setText(mBundle.getInt("2131362047") + "");
        // Html.fromHtml turns markup in the description and preview into styled text.
        tvDesc.setText(Html.fromHtml(mBundle.getString("2131362049")));
        tvPreview.setText(Html.fromHtml(mBundle.getString("2131362051")));
  
        
        downloadButton = (Button) findViewById(R.id.id_downloaddictinfo_button_download);
        downloadButton.setOnClickListener(downloadButtonListener);
        
        cancelButton = (Button) findViewById(R.id.id_downloaddictinfo_button_cancel);
        cancelButton.setOnClickListener(cancelButtonListener);
        
        // When ads are off, the ad container is set to GONE, so the layout also gives up its
        // space.
        if (!CommonFunc.showAd()) {
            ViewGroup group = (ViewGroup)findViewById(R.id.id_ad);
            group.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns the dictionary info to the caller to start the download.
     */
    private View.OnClickListener downloadButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i =new Intent();
			// The caller gets back every extra it sent, so it can tell which dictionary to fetch.
			i.putExtras(mBundle);
			
			DownloadDictInfo.this.setResult(RESULT_OK, i);
			DownloadDictInfo.this.finish();
		}
    };
    
    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Finishing without setResult leaves the caller's result as RESULT_CANCELED.
			DownloadDictInfo.this.finish();
		}
    };
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
    
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
}
