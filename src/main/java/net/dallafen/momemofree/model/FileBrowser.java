/*
 * Lets the user walk the directory tree, starting at the external storage root, and pick a
 * dictionary file to import. showCurrDir rebuilds the shared static filelist on the main thread
 * and installs a fresh EfficientAdapter that renders it. onListItemClick maps a tapped row back to
 * that same list: a folder row goes through traverseDirectory, which rewrites currDirName and
 * calls showCurrDir again, and a file row starts an import. A valid dictionary opens a
 * confirmation dialog for languages and text encoding, whose OK button checks for duplicates and
 * free space before passing the Dict to DictionaryFunc.importDictionary. The mode flag from the
 * intent decides whether files are listed and which import path a tap takes.
 */
package net.dallafen.momemofree.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;

import net.dallafen.momemofree.R;
import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;

public class FileBrowser extends ListActivity {

	private static final String TAG = "FileBrower";
    public static final int FLAG_DICT_IMPORT = 0;
    public static final int FLAG_ONLINEDICT_IMPORT = 1;
    /**
     * Static, so a mode set by one launch stays in force for a later launch whose intent lacks the
     * FLAG_FILEBROWER extra.
     */
    private static int FLAG = FLAG_DICT_IMPORT;
    public static String FLAG_FILEBROWER = "FLAG_FILEBROWER";
	private static final int DIALOG_DICT_ASKTOIMPORT = 1;
	private static final int DIALOG_INVALID_DICT = 2;
	private static final int DIALOG_DICT_EXIST = 3;
	private static final int DIALOG_ASKTOIMPORT_ONLINEDICT = 4;
	private static final int DIALOG_ONLINEDICT_IMPORT_DONE = 5;
	private static final int DIALOG_DICT_NOSPACE_SD = 6;

	private Handler mHandler;
    private Context mCtx;
    private String currDirName; 
    /**
     * message and encode, like lanfrom and lanto below, stay null until the import dialog is first
     * created; onPrepareDialog and the OK handler use them only after that.
     */
    private TextView message;
    private Spinner encode;
	private Bundle mBundle;
	private static final char SEP = '/' ;
	private static final String SEP_STR = "/" ;
	private static final String MEGA_ROOT = "/" ;
	private static final String UP_DIRECTORY = ".." ;
	
	private static Bitmap upIcon, dirIcon, fileIcon;
	/**
	 * Static and replaced wholesale on every refresh; it is swapped in the same runnable that sets
	 * the new adapter, so adapter positions and the indexes used by onListItemClick refer to the
	 * same list.
	 */
	private static ArrayList<Directory> filelist = new ArrayList<Directory>();
	private String lastDictFilePath = "";

	/**
	 * Holds the dictionary last checked by exeDictImport; dialog creation, onPrepareDialog,
	 * getDescByEncode and the OK handler all read it.
	 */
	private Dict dictSelected = new Dict();
    Spinner lanfrom = null;
    Spinner lanto   = null;

    /**
     * Recomputes the description with the newly chosen encoding, so the user sees the book name
     * decoded as it would be imported.
     */
    private AdapterView.OnItemSelectedListener encodeSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> av, View arg1, int pos, long id) {
			Log.v(TAG, "selected: " + encode.getSelectedItemPosition());
			message.setText(getDescByEncode(getResources().getStringArray(R.array.unicodelist)[encode.getSelectedItemPosition()]));
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
        	
    };

    /**
     * The mode is read before browser() so that the first listing already applies it.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mCtx = this;
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey(FLAG_FILEBROWER)) {
				FLAG = mBundle.getInt(FLAG_FILEBROWER);
			}
		}
       browser();
    }

    protected void onResume() {
    	super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Expects dir to end with the separator; "/mnt/sdcard/" loses its last char, the last '/' is
     * at index 4, and the title shows "sdcard". For "/" the trimmed string is empty and the title
     * ends in an empty name.
     */
    private void changeTitle(String dir)
    {
    	String t = dir.substring(0, dir.length() - 1);
    	int i = t.lastIndexOf(SEP_STR);
    	t = t.substring(i+1);
        setTitle(getText(R.string.label_filebrowser) + " | " + t);
    }
    
    
    private void browser()
    {
        // currDirName always ends in the separator from here on; changeTitle, traverseDirectory
        // and the row paths rely on that.
        String baseDir = Environment.getExternalStorageDirectory().getPath() + SEP_STR;
        currDirName = baseDir;
        showCurrDir();
    }
    
    void showCurrDir()
    {
        // The Handler was made in onCreate on the main thread, so the list rebuild and adapter
        // swap run there after the current callback returns.
        mHandler.post(new Runnable() 
        {
			public void run() 
	    	{	// DIR , FILE
		    	try{
		    		changeTitle(currDirName);
		    		File sdcardDir;
		    		filelist = new ArrayList<Directory>();
		    		// Both branches open the same File; the only difference is that the root gets
		    		// no ".." row.
		    		if (SEP_STR.equals(currDirName))
		    		{// root
		    			sdcardDir = new File(currDirName);
		    		}
		    		else
		    		{
		    			sdcardDir = new File(currDirName);
			    		filelist.add(new Directory(true, true, UP_DIRECTORY, UP_DIRECTORY));
		    		}

		    		File[] files = sdcardDir.listFiles();
		    		// An unreadable or non-directory path lists nothing more, and still gets the new
		    		// adapter below.
		    		if(null == files ) files = new File[0];
		    		for (int i=0;i<files.length;i++)
		    		{
		    			if(files[i].isDirectory()) {
			    			String strPathName = files[i].getAbsolutePath();
			    			int len = strPathName.lastIndexOf("/");
			    			strPathName = strPathName.substring(len + 1);
			    			// The name gets a trailing separator so traverseDirectory can append
			    			// it directly, and the path gets one so onListItemClick can tell a
			    			// folder from a file.
			    			filelist.add(new Directory(true, strPathName + SEP_STR, files[i].getAbsolutePath() + SEP_STR));
		    			}
		    			else
		    			{
			    			String strFileName = files[i].getAbsolutePath();
			    			int len = strFileName.lastIndexOf("/");
			    			strFileName = strFileName.substring(len + 1);
			    			// In any other mode only folders are listed.
			    			if (FLAG == FLAG_DICT_IMPORT) {
				    			if (DictionaryFunc.isFileDict(strFileName)) {
					    			filelist.add(new Directory(false, strFileName, files[i].getAbsolutePath()));
				    			}
			    			}
		    			}

		    		}
		    	}catch(Exception e){
		    		// On an exception the entries added so far are kept, and the adapter is still
		    		// replaced below.
		    		Log.e(TAG, "showCurrDir: " + e.toString());
		    	}
		        setListAdapter(new EfficientAdapter(mCtx));
	    	}
        });
    }
	
    /**
     * name is a row's display name: either ".." or a child such as "docs/", which already ends in
     * the separator.
     */
    void traverseDirectory(String name){
    	if (currDirName.equals(SEP_STR)) 
    	{// root
    		if (name.equals(UP_DIRECTORY)) 
    		{// in root dir
    			// Nothing lies above the root, so the list is not refreshed.
    			return;
    		}
    		else
    		{
    			currDirName = SEP_STR + name;
    		}
    	} 
    	else 
    	{
    		if (name.equals(UP_DIRECTORY)) 
    		{// up
    			// The search starts at length-2 to skip the trailing separator: "/mnt/sdcard/"
    			// finds index 4 and becomes "/mnt/", and "/mnt/" finds index 0 and becomes "/".
    			int i = currDirName.lastIndexOf(SEP, currDirName.length() - 2);
    			if (i != -1) 
    			{// not 'root' dir
    				currDirName = currDirName.substring(0, i + 1);
    			} 
    			else 
    			{// now is 'root' dir
    				currDirName = SEP_STR;
    			}
    		}
			else
			{// sub dir
				// Example: "/mnt/" plus "docs/" gives "/mnt/docs/", keeping the trailing
				// separator.
				currDirName = currDirName + name;
			}
    	}
		
		Log.v(TAG, "currDirName: " + currDirName);
		showCurrDir();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	String path = filelist.get(position).path;
    	String name = filelist.get(position).name;
    	// File rows have no trailing separator; the ".." row has path ".." and so falls through to
    	// traverseDirectory, as do folder rows.
    	if (!path.endsWith(SEP_STR) && !path.equals(UP_DIRECTORY)){
    		lastDictFilePath = path;
    		if (FLAG == FLAG_DICT_IMPORT) {
    			exeDictImport(lastDictFilePath);
    		} else if (FLAG == FLAG_ONLINEDICT_IMPORT) {
    			exeOnlineDictImport(lastDictFilePath);
    		}
    	}
    	else
    	{
    		traverseDirectory(name);
    	}
	}
    
    private void exeDictImport(String filePath){
		// The result replaces dictSelected, which the dialogs shown next read.
		dictSelected = DictionaryFunc.checkDictionary(filePath, mCtx);
		if (dictSelected.getIsValidDict()) {
			showDialog(DIALOG_DICT_ASKTOIMPORT);
		} else {
			// rebuilt, as its message holds this file's reason
			removeDialog(DIALOG_INVALID_DICT);
			showDialog(DIALOG_INVALID_DICT);
		}
    }

    private void exeOnlineDictImport(String filePath){
    	showDialog(DIALOG_ASKTOIMPORT_ONLINEDICT);
    }
    
    /**
     * onCreateDialog runs once per id and the dialog is then reused, so this resets the spinners
     * and text for each newly chosen dictionary; only the ask-to-import dialog is refreshed here.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_DICT_ASKTOIMPORT:
        	// StarDict and MDT files are pinned to the "UTF-8" entry of the encoding list and
        	// locked; other types go back to the first entry and stay editable.
        	if ((dictSelected.getType() == Dict.TYPE_STARDICT) 
            		|| (dictSelected.getType() == Dict.TYPE_MDT) 
       		) {
            	int arlen2 = getResources().getStringArray(R.array.unicodelist).length;
 		   		for (int i = 0; i < arlen2; i++) {
 		   			if (getResources().getStringArray(R.array.unicodelist)[i].equals("UTF-8")) {
		    			encode.setSelection(i);
 		   			}
 		   		}
        		encode.setEnabled(false);			
        		encode.setFocusable(false);			
        	} else {
        		encode.setSelection(0);
        		encode.setEnabled(true);			
        		encode.setFocusable(true);			
        	}
        	// Spinner positions are taken directly as the dictionary's language indexes.
        	lanfrom.setSelection(dictSelected.getLanFrom());
        	lanto.setSelection(dictSelected.getLanTo());
        	message.setText(getDescByEncode(getResources().getStringArray(R.array.unicodelist)[encode.getSelectedItemPosition()]));
        	break;   
        } 
    }
    
    /**
     * Builds the label plus the book name decoded with the given charset: the raw name bytes if
     * there are any, otherwise the name string encoded and decoded with that same charset. Then a
     * newline and the description follow. On an unsupported charset the label is already appended,
     * a toast is shown, and only the label is returned.
     */
    private String getDescByEncode(String encode) {
    	StringBuffer out = new StringBuffer();
    	try {
			out.append(getText(R.string.dict_desc_bookname))
			.append(
					new String(dictSelected.getNameByte().length == 0 ? 
							dictSelected.getName().getBytes(encode) 
							: dictSelected.getNameByte(), encode))
			.append("\n");
			out.append(dictSelected.getDesc());
		} catch (UnsupportedEncodingException e) {
			  Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
			  AlertFactory.ToastLong(mCtx, getText(R.string.message_dictimport_unsupported_encode).toString());
		}
    	return out.toString();
    }
    
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DICT_NOSPACE_SD:
	        return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_info)
            .setTitle(R.string.label_dialog_info).setMessage(R.string.message_notenoughsdspace)
            .setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,	int whichButton) {
                }
            })
            .create();	
			
		case DIALOG_DICT_EXIST:
	        return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_info)
            .setTitle(R.string.label_dialog_info).setMessage(R.string.message_dictexist)
            .setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,	int whichButton) {
                }
            })
            .create();
			
        // The message is formatted once, at creation, with the current dictSelected's invalid
        // reason, which is why exeDictImport removes the dialog before showing it.
        case DIALOG_INVALID_DICT:
            return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert)
                .setTitle(R.string.label_dialog_warning).setMessage(
                		MessageFormat.format(getString(R.string.message_invaliddict),
                		dictSelected.getInvalidMessage())
                		)
                .setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,	int whichButton) {
                     
                        }
                    })
                .create();
		
        case DIALOG_DICT_ASKTOIMPORT:
            // Load the layout
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view's widgets are stored in fields so onPrepareDialog and the OK
            // handler can reuse them on later showings.
            final View dictimportView = factory.inflate(
                R.layout.dialog_dictimport,
                (ViewGroup)findViewById(R.id.id_dialog_dictimport_layoutroot));
            
            message = (TextView) dictimportView.findViewById(R.id.id_dialog_dictimport_dictdesc);
            lanfrom = (Spinner)dictimportView.findViewById(R.id.id_dialog_dictimport_lanfrom);
            lanto   = (Spinner)dictimportView.findViewById(R.id.id_dialog_dictimport_lanto);
            encode   = (Spinner)dictimportView.findViewById(R.id.id_dialog_dictimport_unicode);
            if ((dictSelected.getType() == Dict.TYPE_STARDICT) 
            		|| (dictSelected.getType() == Dict.TYPE_MDT) 
       		) {
            	int arlen1 = getResources().getStringArray(R.array.unicodelist).length;
 		   		for (int i = 0; i < arlen1; i++) {
 		   			if (getResources().getStringArray(R.array.unicodelist)[i].equals("UTF-8")) {
		    			encode.setSelection(i);
 		   			}
 		   		}
        		encode.setEnabled(false);			
        		encode.setFocusable(false);			
        	} else {
        		encode.setSelection(0);
        		encode.setEnabled(true);			
        		encode.setFocusable(true);
        	}
        	lanfrom.setSelection(dictSelected.getLanFrom());
        	lanto.setSelection(dictSelected.getLanTo());
            // Attached after the initial selection; later changes of encoding rerun
            // getDescByEncode through the listener.
            encode.setOnItemSelectedListener(encodeSelectedListener);
        	// Fills the description explicitly for the first showing.
        	message.setText(getDescByEncode(getResources().getStringArray(R.array.unicodelist)[encode.getSelectedItemPosition()]));
            
            return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(R.string.label_dialog_asktoimportdict)
                .setView(dictimportView)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Checks run in order: duplicate dictionary first, then free space, and
                    	// only if both pass is the import started.
                    	if (DictionaryFunc.checkDictionaryExist(dictSelected, mCtx)) {
                    		showDialog(DIALOG_DICT_EXIST);
                    	} else {
                    		// at least 2 MB free on the SD card
                    		if (MemoryStatus.getAvailableExternalMemorySize() < Config.SD_AVAILABLE) {
                    			showDialog(DIALOG_DICT_NOSPACE_SD);
                    		} else {
                    			Log.v(TAG, "Lan from/to " + lanfrom.getSelectedItemPosition() + "/" + lanto.getSelectedItemPosition());
		                    	// The user's language and encoding choices are copied into
		                    	// dictSelected before import.
		                    	dismissDialog(DIALOG_DICT_ASKTOIMPORT);
		                    	dictSelected.setLanFrom(lanfrom.getSelectedItemPosition()); 
		                    	dictSelected.setLanTo(lanto.getSelectedItemPosition());
                        		dictSelected.setEncode(getResources().getStringArray(R.array.unicodelist)[encode.getSelectedItemPosition()]);

                        		// For every type except StarDict, the name is re-decoded from the
                        		// raw name bytes with the chosen charset, and the description
                        		// becomes the dialog text as shown, which also holds the label and
                        		// name line.
                        		if (dictSelected.getType() != Dict.TYPE_STARDICT) {
                        			String orgname = dictSelected.getName();
                        			String orgdesc = dictSelected.getDesc();
                        			try {
										dictSelected.setName(
												new String(
												dictSelected.getNameByte(),
												getResources().getStringArray(R.array.unicodelist)[encode.getSelectedItemPosition()])
												);
										dictSelected.setDesc(
												message.getText().toString()
												);
									} catch (UnsupportedEncodingException e) {
										Log.e(TAG, "UnsupportedEncodingException: " + e.toString());
										AlertFactory.ToastLong(mCtx, getText(R.string.message_dictimport_unsupported_encode).toString());
                                        // The old name and description are restored and the method
                                        // returns without importing; the languages and encoding
                                        // set above remain on dictSelected.
                                        dictSelected.setName(orgname);
                                        dictSelected.setDesc(orgdesc);
										return;
									}
                        		}
		                    	
		                    	DictionaryFunc.importDictionary(dictSelected, mCtx, true);
                    		}
                    	}
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
               .create();
        }
        return null;
    }
    
    /**
     * Static, so it reads the outer static filelist directly rather than holding its own copy;
     * getItem and getItemId both return the position itself.
     */
    public static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Each new adapter, created on every refresh, decodes the three icons again into static
         * fields that getView reads.
         */
        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
			upIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_upfolder);
			dirIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
			fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);
        }

        /**
         * The number of items in the list is determined by the number of entries
         * in the file list.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return filelist.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_file_brower, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.directory_label);
                holder.icon = (ImageView) convertView.findViewById(R.id.directory_icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(filelist.get(position).name);
            // The up check comes first because the ".." row is also flagged as a directory.
            holder.icon.setImageBitmap(filelist.get(position).isUpFolder ? upIcon 
            		: filelist.get(position).isDirectory ? dirIcon : fileIcon);

            return convertView;
        }

        static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }

    /**
     * One list row: name is shown and used for navigation, while path tells files from folders and
     * gives the file to import.
     */
    public static class Directory {
    	public Directory(boolean isUpFolder, boolean isDirectory, String name, String path)
		{
			this.isUpFolder = isUpFolder;
			this.isDirectory = isDirectory;
			this.path = path;
			this.name = name;
		}

    	/**
    	 * Used for ordinary entries; isUpFolder keeps its default of false.
    	 */
    	public Directory(boolean isDirectory, String name, String path)
		{
			this.isDirectory = isDirectory;
			this.path = path;
			this.name = name;
		}
		
		public String name = null;
		public String path = null;
		public boolean isUpFolder = false;
		public boolean isDirectory = false;
	}
}
