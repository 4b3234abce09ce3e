/*
 * A list screen that browses folders on external storage and hands a long-pressed row's path back
 * to the calling activity as a RESULT_OK extra under Dict.DICT_SPEECH. onCreate starts at the
 * storage folder; clicking a folder row or the '..' row moves currDirName down or up and rebuilds
 * the listing. showCurrDir refills the static filelist on the main thread and installs a new
 * EfficientAdapter that reads that list. State is shared through static fields (mCtx, filelist,
 * lastDictFilePath and the icons), so the adapter relies on onCreate having set mCtx.
 */
package net.dallafen.momemofree.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.dallafen.momemofree.R;
import net.dallafen.momemofree.data.Config;
import net.dallafen.momemofree.data.Dict;

public class SpeechBrowser extends ListActivity {
	private static final String TAG = "SpeechBrowser";
	
	//菜单
	private static final int DIALOG_CALL_MENU = 0;
	
	/**
	 * currDirName is kept ending in SEP; MEGA_ROOT alone means the filesystem root, where no '..'
	 * row is offered.
	 */
	private static final String MEGA_ROOT = "/";
	private static final String SEP_STR = "/";
	private static final char SEP = '/';
	private static final String UP_DIRECTORY = "..";
	/**
	 * Set in onCreate and read by the static adapter to open the menu dialog, so it refers to the
	 * latest activity instance.
	 */
	static Context mCtx;
	
	public static String FLAG_FILEBROWER = "FLAG_FILEBROWER";
	private Bundle mBundle;
	private Handler mHandler;
	
	//Dict picked for speech
	static String lastDictFilePath = ""; 
	
	int[] flags;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        
        mCtx = this;
        
        mBundle = this.getIntent().getExtras();
        String oldpath = "";
        if(mBundle!=null){
        	//从DictResource传递过来的已选择语音包结构路径
        	oldpath  = mBundle.getString(Dict.DICT_SPEECH);
        }
        
        browser(oldpath);
    }
	protected void onResume() {
		super.onResume();
		// Cleared on each resume so that a path picked before the screen left the foreground is
		// not returned by the menu.
		lastDictFilePath = "";
	}
    
    protected void onDestroy() {
		super.onDestroy();
	}

    private void changeTitle(String currDirName){
    	// Drops the trailing SEP and keeps the last segment, e.g. '/sdcard/speech/' gives
    	// 'speech'; for '/' the result is empty, so the title ends in ' | '.
    	String dirName2 = currDirName.substring(0, currDirName.length() - 1);
    	int lastIndex2 = dirName2.lastIndexOf(MEGA_ROOT);
    	dirName2 = dirName2.substring(lastIndex2 + 1);
    	this.setTitle(getText(R.string.label_filebrowser)+" | "+ dirName2);
    }
	
	private void browser(String oldPath){
		// Listing starts at the card's folder.
		currDirName = Environment.getExternalStorageDirectory().getPath() + SEP_STR;
		showCurrDir();
	}

	void showCurrDir(){
		// Posted to the main thread's handler, so the rebuild runs after the current click or
		// lifecycle call returns and reads currDirName as it is then.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					changeTitle(currDirName);
					
					// The static list is replaced rather than cleared, and the adapter set at the
					// end reads it through the static field.
					filelist = new ArrayList<Directory>();
					File dir = null;
						        			
					if (MEGA_ROOT.equals(currDirName)) {
						dir = new File(currDirName);
					} else {
						dir = new File(currDirName);
						// Every non-root folder gets the '..' row first, so position 0 there leads
						// up.
						filelist.add(new Directory(true, true, UP_DIRECTORY, UP_DIRECTORY));
					}
					File[] files = dir.listFiles();
					// An unreadable directory yields null and lists nothing more; the new adapter
					// is still set below.
					if (files == null){
						files = new File[0];
					}
					
					for (int i = 0; i < files.length; i++) {
						//获取当前目录下子目录的全路径
						if (files[i].isDirectory()) {
							String strPathName = files[i].getAbsolutePath();
							int lastIndex2 = strPathName.lastIndexOf(SEP_STR);
							strPathName = strPathName.substring(lastIndex2 + 1);
							// Folder rows carry name and path with a trailing SEP, e.g.
							// '/sdcard/speech' gives name 'speech/' and path '/sdcard/speech/';
							// onListItemClick uses that slash to treat the row as a folder.
							filelist.add(new Directory(true, strPathName + SEP_STR, files[i].getAbsolutePath()+SEP_STR));
						}else{
							String strFileName = files[i].getAbsolutePath();
							int lastIndex2 = strFileName.lastIndexOf(SEP_STR);
							strFileName = strFileName.substring(lastIndex2 + 1);
						}
							
					}
				} catch (Exception e) {
					Log.e(TAG, "showCurrDir: " + e.toString());
				}

				// Set even after an exception, so any rows added before the failure are still
				// shown.
				setListAdapter(new EfficientAdapter(mCtx));
			}				
		});
	}
	
	private String currDirName;	
	void  traverseDirectory(String fileName) {
		// At the root, '..' is ignored and a folder name is appended to '/', e.g. 'sdcard/' gives
		// '/sdcard/'; elsewhere the name is appended to currDirName.
		if (currDirName.equals(MEGA_ROOT)) {
			if (fileName.equals(UP_DIRECTORY)) {
				return;
			}else
				currDirName = MEGA_ROOT + fileName;
			}
			else {
				if (fileName.equals(UP_DIRECTORY)) {
					// Searching from length-2 skips the trailing SEP, e.g. '/sdcard/speech/' finds
					// index 7 and becomes '/sdcard/', while '/sdcard/' finds index 0 and becomes
					// '/', the root.
					int prevSep = currDirName.lastIndexOf(SEP, currDirName.length()-2);
					if (prevSep != -1) {
						currDirName = currDirName.substring(0, prevSep+1);
					} 
					else
						currDirName = MEGA_ROOT;
				} 
				else
					currDirName = currDirName + fileName;
			}
			Log.v(TAG, "currDirName: " + currDirName);
			
			showCurrDir();
			
	}

	//Icons for the list rows
    private static Bitmap upIcon;
    private static Bitmap dirIcon;
    private static Bitmap fileIcon;

    
    static ArrayList<Directory> filelist = new ArrayList<Directory>();
    /**
     * One list row. The three-argument constructor leaves isUpFolder false; the four-argument one
     * is used only for the '..' row.
     */
    public static class Directory {
    	
    	public boolean isUpFolder;
    	public boolean isDirectory;
    	public String path;
    	public String name;
    	
    	
    	public Directory(boolean isDir,  String name, String path) {
    		this.isDirectory = isDir;
    		this.path = path;
    		this.name = name;
    	}
    	
    	public Directory(boolean isUpFolder, boolean isDir,  String name, String path) {
    		this.isUpFolder = isUpFolder;
    		this.isDirectory = isDir;
    		this.path = path;
    		this.name = name;
    	}

    }    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
		// Rows are looked up by position in the static filelist, which is the order the adapter
		// shows them in.
		final String fileName = filelist.get(position).path;
		final String name = filelist.get(position).name;
		// Folder paths end in SEP and the up row's path is '..', so both navigate by name; any
		// other path is stored in lastDictFilePath.
		if (fileName.endsWith(SEP_STR) || fileName.equals(UP_DIRECTORY)) {
			traverseDirectory(name);	
		} else {
			lastDictFilePath = fileName;
		} 
    }
    //菜单    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_CALL_MENU:
			// Android caches a dialog made here per id, so later showDialog calls reuse this menu;
			// lastDictFilePath is read at click time, so each use returns the current value.
			dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.label_dialog_menu)
            .setItems(R.array.speechbrowsermenu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent();            	
            	switch(which){
            	case 0://set speech path
            		// Item 0 returns only the path, and item 1 also sets Config.KEY_SPEECH_PATH to
            		// true; both finish the activity with RESULT_OK.
            		mBundle = new Bundle();
            		mBundle.putString(Dict.DICT_SPEECH, lastDictFilePath);
    				intent.putExtras(mBundle);
    				SpeechBrowser.this.setResult(RESULT_OK, intent);
    				SpeechBrowser.this.finish();
    				
    				Log.v(TAG, "Set speech path: " + lastDictFilePath);
    				
            		break;
            	case 1://set speech path and flag it in the result
            		mBundle = new Bundle();
    				mBundle.putString(Dict.DICT_SPEECH, lastDictFilePath);
    				mBundle.putBoolean(Config.KEY_SPEECH_PATH, true);
    				intent.putExtras(mBundle);
    				SpeechBrowser.this.setResult(RESULT_OK, intent);
    				SpeechBrowser.this.finish();
    				
    				Log.v(TAG, "Set speech path: " + lastDictFilePath);
            		break;
            	}						
            
            }
            })
            .create();
			
			break;
		}
		return dialog;
	}	
	

    public static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
                
        public EfficientAdapter(Context context) {
            // The icons are decoded into the static fields each time an adapter is built, which
            // happens on every showCurrDir.
            mInflater = LayoutInflater.from(context);

            //Icons bound to the rows.
            upIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_upfolder);
            dirIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
            fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);

        }

        public int getCount() {
            return filelist.size();
        }

        public Object getItem(int position) {
            // The position itself is returned, because rows are read straight from filelist.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag and skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_file_brower, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.directory_label);
                holder.icon = (ImageView) convertView.findViewById(R.id.directory_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(filelist.get(position).name);
            // Icon precedence is the up row first, then folder, then file.
            holder.icon.setImageBitmap((filelist.get(position).isUpFolder)? upIcon
              	  : ((filelist.get(position).isDirectory?dirIcon:fileIcon)));            

            // Only the label listens for long presses. The listener captures position, stores that
            // row's path and then asks the activity to show the menu; returning false leaves the
            // event unconsumed.
            View.OnLongClickListener longClickListenerLabel = new View.OnLongClickListener() {
				public boolean onLongClick(View v) {					
					lastDictFilePath = filelist.get(position).path;
					((SpeechBrowser)mCtx).showDialog(DIALOG_CALL_MENU);
					return false;
				}
			}; 
       	 
        	holder.text.setOnLongClickListener(longClickListenerLabel);
        	
            return convertView;
        }

        static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
}
