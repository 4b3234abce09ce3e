package net.dallafen.momemofree.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.Inflater;

import net.dallafen.momemofree.R;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.MoIndex;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.DictHistoryDbAdapter;
import net.dallafen.momemofree.db.DictManagerDbAdapter;
import net.dallafen.momemofree.db.DictNotebookDbAdapter;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.pdb.Section;
import net.dallafen.momemofree.model.pdb.lzss;

public class DictionaryFunc {
	private static String TAG = "DictionaryFunc";
	
	/** it is return by function importDict, it is count in the function */
	public static int wordCount = 0;
	
	/**
	 * check if a file is a dictionary, dict.dz is not consider as dict 
	 * @param dictPath
	 * @return
	 */
	public static boolean isFileDict(String dictPath){
		//if dict file is end of ifo,pdb,mdt, then return true;
		String lowfile = dictPath.toLowerCase();
		return lowfile.endsWith("ifo") || lowfile.endsWith("pdb") ||
				lowfile.endsWith("mdt");
	}
	/**
	 * get the dict type, stardict = 0, mobiPocketDict=1, mdt=4
	 */
	public static int getDictType(String dictPath){
		//0=stardict, 1=mobipocket, 4=mdt
		dictPath = dictPath.toLowerCase();
		if(dictPath.endsWith("ifo"))
			return Dict.TYPE_STARDICT;
		else if(dictPath.endsWith("pdb"))
			return Dict.TYPE_PDB;
		else if(dictPath.endsWith("mdt"))
			return Dict.TYPE_MDT;
		else
			return -1;
	}
	
	/**
     * Get count of dictionaries
     * @param context
     */
    public static int getDictsCount(Context context) {
    	int dictscount = 0;
    	DictManagerDbAdapter dictmanagerDbHelper = null;
        try{
        	dictmanagerDbHelper = new DictManagerDbAdapter(context);
        	dictmanagerDbHelper.open();
        	dictscount = dictmanagerDbHelper.getDataCount();
        } catch (Exception e) {
        	Log.e(TAG, "getDictsCount: " + e.toString());
        	AlertFactory.ToastLong(context, "getDictsCount: " + e.toString());
        } finally {
            // Close the database after finish the operation
        	if (dictmanagerDbHelper != null)
        		dictmanagerDbHelper.close();
        }   	
    	return dictscount;
    }

    /**
     * Get dictionary list in the db
     * @param context
     */
    public static Dict[] getDictList(Context context) {
    	Dict dicts[] = new Dict[0];
    	DictManagerDbAdapter dictmanagerDbHelper = new DictManagerDbAdapter(context);
        Cursor mCursor = null;
        try{
        	dictmanagerDbHelper.open();
            mCursor = dictmanagerDbHelper.fetchAllDataIndex();
            if(mCursor != null){
	            int count = mCursor.getCount();
	            Log.v(TAG, "all dict count: " + count);
	            dicts = new Dict[count];
				for (int i = 0; i < count; i++) {
					mCursor.moveToNext();
					dicts[i] = new Dict();
					dicts[i].setName(mCursor.getString(mCursor.getColumnIndex("name")));
					dicts[i].setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
				}
            }
        } catch (Exception e) {
        	Log.e(TAG, "getDictList: " + e.toString());
        	AlertFactory.ToastLong(context, "getDictList: " + e.toString());
        } finally {
            // Close the database after finish the operation
        	if(mCursor != null){
        		mCursor.moveToFirst();
            	mCursor.close();
        	} 
            if (dictmanagerDbHelper != null)
            	dictmanagerDbHelper.close();
        }
		return dicts;
	}
 
    /**
     * Get array of dictionary name from dicts
     * @param dicts
     */
    public static String[] getArrayFromDictList(Dict[] dicts){
    	String array[] = new String[dicts.length];
    	int i = 0;
    	for(Dict entity: dicts){
    		array[i] = entity.getName();
    		i++;
    	}
    	return array;
    }
    
    /**
	 * Read the header of a dictionary file and return its info,
	 * an invalid dictionary is marked by setIsValidDict(false)
	 */
	public static Dict checkDictionary(String path, Context context) {
		Dict dict = new Dict();
		int type = getDictType(path);
		if (type == Dict.TYPE_STARDICT) {
			LineNumberReader lnr = null;
			try {
				lnr = new LineNumberReader(new FileReader(path),32);
				long idxfilesize = 0;
	    		long wordcount = 0;
	    		String line = "",linelow = "",dictname = "";
	    		int posEqual = 0;
	    		StringBuffer desc = new StringBuffer();
	    		while(true) {
	    			line = lnr.readLine();
	    			if(line==null) break;
	    			linelow = line.toLowerCase();
	    			if(lnr.getLineNumber()==1) { //first line == stardict is a valid stardict file
	    				if(linelow.indexOf("stardict") < 0) { //if not found
	    					dict.setIsValidDict(false);
	    					return dict;
	    				}
	    			} else {
	    				posEqual = linelow.indexOf("=");
	    				if(linelow.startsWith("wordcount")) {
	    					wordcount = Long.parseLong(line.substring(posEqual+1));
	    					desc.append(context.getText(R.string.dict_desc_wordcount)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("bookname")) {
	    					dictname = line.substring(posEqual+1);
	    					desc.append(context.getText(R.string.dict_desc_bookname)).append(dictname).append("\n");
	    				} else if(linelow.startsWith("author")) {
	    					desc.append(context.getText(R.string.dict_desc_author)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("email")) {
	    					desc.append(context.getText(R.string.dict_desc_email)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("website")) {
	    					desc.append(context.getText(R.string.dict_desc_website)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("description")) {
	    					desc.append(context.getText(R.string.dict_desc_description)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("date")) {
	    					desc.append(context.getText(R.string.dict_desc_date)).append(line.substring(posEqual+1)).append("\n");
	    				} else if(linelow.startsWith("idxfilesize")) {
	    					idxfilesize = Long.parseLong(line.substring(posEqual+1));
	    				}
	    			}	
	    		}
	    		//set dict desc, consist of bookname, author, wordcount and et al info
	    		//remove suffix 3 characters, as .ifo
	    		String dictpath = path.substring(0, path.length() - 3);
	    		dict.setDesc(desc.toString());
	    		dict.setFile(dictpath);
	    		dict.setName(dictname);
	    		dict.setWordCount(wordcount);
	    		dict.setType(Dict.TYPE_STARDICT);
	    		dict.setEncode("UTF-8");
	    		dict.setIpa(1);
	    		//check if idx exist
	    		File fileidx = new File(dictpath + "idx");
	    		if(fileidx.exists()) {
	    			if(fileidx.length()!=idxfilesize) {
	    				dict.setIsValidDict(false);
	    			}
	    		} else {
	    			dict.setIsValidDict(false);
	    		}
	    		//check if dict exist
	    		File filedict = new File(dictpath+"dict");
	    		if(!filedict.exists()) {
	    			dict.setIsValidDict(false);
	    		}	
			} catch (Exception e) {
				Log.e(TAG, "checkDictionary stardict: " + e.toString());
				dict.setIsValidDict(false);
				AlertFactory.ToastLong(context, "checkDictionary: " + e.toString());
			} finally {
				if (lnr != null) {
					try {
						lnr.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		else if (type == Dict.TYPE_PDB) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new FileInputStream(new File(path)));
				byte name[] = new byte[31];
				dis.read(name);

				boolean foundnull = false;
				byte[] nameBuf = new byte[] {};
				for (int i = 0; i < 31; i++) {
					if (name[i] == 0) {
						foundnull = true;
					}
					if (!foundnull) {
						nameBuf = appendByte(nameBuf, new byte[] { name[i] });
					}
				}

				dis.readByte(); // attribute
				dis.readShort(); // version
				dis.readShort();
				int creationDate = dis.readInt(); // creationdate
				dis.readInt(); //
				dis.readInt(); // lastbackupdate
				dis.readInt(); // modnum
				dis.readInt(); // appinfoid
				dis.readInt(); // sortinfoid
				byte[] datatype = new byte[4]; // type
				dis.read(datatype);
				byte[] creator = new byte[4]; // creator
				dis.read(creator);
				dis.readInt(); // id
				SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				Date begindate = sf.parse("01.01.1970 12:00");
				Log
						.v(TAG, "creationDate: " + creationDate + "/"
								+ begindate.getTime());
				String createDateString, sType, sCreator;
				StringBuffer desc = new StringBuffer();
				createDateString = sf.format(new Date(creationDate * 1000L
						+ begindate.getTime()));
				desc.append(context.getText(R.string.dict_desc_date)).append(
						createDateString).append("\n");
				sType = new String(datatype);
				desc.append(context.getText(R.string.dict_desc_type)).append(
						sType).append("\n");
				sCreator = new String(creator);
				desc.append(context.getText(R.string.dict_desc_creator))
						.append(sCreator).append("\n");

				String dictpath = path.substring(0, path.length() - 3);
				dict.setDesc(desc.toString());
				dict.setNameByte(nameBuf);
				dict.setFile(dictpath);
				dict.setName(new String(nameBuf));
				dict.setType(Dict.TYPE_PDB);
				dict.setEncode("UTF-8");
			} catch (Exception e) {
				Log.e(TAG, "checkDictionary pdb: " + e.toString());
				dict.setIsValidDict(false);
				AlertFactory.ToastLong(context, "checkDictionary: " + e.toString());
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
					}
				}
			}
		} else if(type==Dict.TYPE_MDT) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new FileInputStream(new File(path)));
				byte[] info = new byte[276];
				byte[] intbuf = new byte[4];
				byte[] namebuf = new byte[64];
				byte[] creatorbuf = new byte[32];
				byte[] descbuf = new byte[128];
				byte[] datebuf = new byte[10];
				dis.read(info);
				ByteArrayInputStream bais = new ByteArrayInputStream(info);
				bais.read(intbuf);
				int version = ByteConverter.bytesToInt(intbuf);
				bais.read(intbuf);
				int lanFrom = ByteConverter.bytesToInt(intbuf);
				bais.read(intbuf);
				int lanTo = ByteConverter.bytesToInt(intbuf);
				bais.read(intbuf);
				int wordCount = ByteConverter.bytesToInt(intbuf);
				bais.read(namebuf);
				String name = new String(namebuf,"UTF-8").trim();
				bais.read(creatorbuf);
				String creator = new String(creatorbuf,"UTF-8").trim();
				bais.read(descbuf);
				String descr = new String(descbuf,"UTF-8").trim();
				bais.read(datebuf);
				String date = new String(datebuf,"UTF-8").trim();
				bais.read(intbuf);
				int ipa = ByteConverter.bytesToInt(intbuf);
				if(version>1) { //only version 1 is supported
					dict.setIsValidDict(false);
					dict.setInvalidMessage(context.getString(R.string.message_dict_mdtneedhighversion));
				}
				StringBuffer desc = new StringBuffer();
				desc.append(context.getText(R.string.dict_desc_bookname)).append(name).append("\n");
				desc.append(context.getText(R.string.dict_desc_date)).append(date).append("\n");
				desc.append(context.getText(R.string.dict_desc_creator)).append(creator).append("\n");
				desc.append(context.getText(R.string.dict_desc_wordcount)).append(wordCount).append("\n");
				desc.append(descr).append("\n");
				String dictpath = path.substring(0, path.length() - 3);
				dict.setDesc(desc.toString());
				dict.setFile(dictpath);
				dict.setName(name);
				dict.setNameByte(name.getBytes());
				dict.setType(Dict.TYPE_MDT);
				dict.setLanFrom(lanFrom);
				dict.setLanTo(lanTo);
				dict.setWordCount(wordCount);
				dict.setEncode("UTF-8");
				dict.setIpa(ipa);
			} catch (Exception e) {
				Log.e(TAG, "checkDictionary mdt: " + e.toString());
				dict.setIsValidDict(false);
				AlertFactory.ToastLong(context, "checkDictionary: " + e.toString());
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return dict;
	}

    /**
     * Get the next record id in index table of dictionary
     * @param context
     */
    private static int getMaxRsId(Context context) {
    	int maxid = 0;
    	DictManagerDbAdapter dictmanagerDbHelper = null;
         try{
        	 dictmanagerDbHelper = new DictManagerDbAdapter(context);
        	 dictmanagerDbHelper.open();
             maxid = dictmanagerDbHelper.getMaxRecId() + 1;
         }catch (Exception e) {
         	Log.e(TAG, "checkDictionary getmax recid: " + e.toString());
         	AlertFactory.ToastLong(context, "getMaxRsId: " + e.toString());
         } finally {
             // Close the database after finish the operation
             try{
	             if (dictmanagerDbHelper != null){
	             	dictmanagerDbHelper.close();
	             } 
            } catch (Exception e) {
             }
         }
    	return maxid;
    }
    
	/**
     * Check if the dictionary already exists in the db
     * @param dict
     * @param context
     */
    public static boolean checkDictionaryExist(Dict dict, Context context) {
    	boolean isexist = false;
    	Log.v(TAG, "checkDictionaryExist");
    	DictManagerDbAdapter dictmanagerDbHelper = null;
         try{
        	 dictmanagerDbHelper = new DictManagerDbAdapter(context);
        	 dictmanagerDbHelper.open();
            isexist = dictmanagerDbHelper.hasSameData(dict);
         }catch (Exception e) {
         	Log.v(TAG, "checkDictionaryExist: " + e.toString());
         	AlertFactory.ToastLong(context, "checkDictionaryExist: " + e.toString());
        	//set true to block add
        	isexist = true;
         } finally {
             // Close the database after finish the operation
             try{
	             if (dictmanagerDbHelper != null){
	            	 dictmanagerDbHelper.close();
	             } 
            } catch (Exception e) {
            	Log.v(TAG, "checkDictionaryExist close: " + e.toString());
             }
         }
    	return isexist;
    }
    /**
     * Get the file path by appending the suffix of the dict type
     * @param dict
     */
    public static String getDictPath(Dict dict){
    	String signFile = "";
    	switch(dict.getType()){
    		case Dict.TYPE_STARDICT:
    			signFile = dict.getFile() + "idx";
    			break;
    		case Dict.TYPE_PDB:
    			signFile = dict.getFile() + "pdb";
    			break;
    		case Dict.TYPE_MDT:
    			signFile = dict.getFile() + "mdt";
    			break;
    		default:
    			signFile = dict.getFile();
    			break;
    	}
    	return signFile;
    }

    /**
     * import dictionary to offset index file in a thread and add it into the db
     * @param dict
     * @param context
     * @param isFromFileBrowser
     */
    public static void importDictionary(final Dict dict, Context context, final boolean isFromFileBrowser) {
    	dict.setOrder(Running.getInstance().getDicts().length);
    	final ProgressDialog mProgressDialog = new ProgressDialog(context);
    	final String filepath = getDictPath(dict);
    	final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	mProgressDialog.dismiss();
                switch (msg.what) {
                	case 3:
                		if(isFromFileBrowser){
                			((FileBrowser)context).finish();
                		}
                		AlertFactory.ToastLong(context, context.getText(R.string.message_dictimportingsuccess).toString());
                		break;
                	case 2:
                		AlertFactory.ToastLong(context, context.getText(R.string.message_dictimportingerror).toString());
                		AlertFactory.DialogYes(context, context.getText(R.string.label_dialog_error), 
		        				context.getText(R.string.message_dictimportingerror));
                		break;
                	case 4:
                		AlertFactory.ToastLong(context, context.getText(R.string.message_dict_failtoadddictintodb).toString());
                		break;
                }
            }
        };		    		

        try{
        	mProgressDialog.setIcon(R.drawable.ic_dialog_info);
        	mProgressDialog.setTitle(R.string.label_dialog_waiting);
        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	mProgressDialog.setMax(100);
        	mProgressDialog.setCancelable(false);
        	mProgressDialog.setCanceledOnTouchOutside(false);
        	mProgressDialog.show();
    		//use thread to import dictionary
	        Thread thread = new Thread(){
				@Override
				public void run() {
					boolean suc = importDict(mProgressDialog, context, filepath, dict);
					dict.setCount(wordCount);
					int code = 3;
					if(suc){
						mProgressDialog.dismiss();
						DictManagerDbAdapter dictmanagerDbHelper = null;
				        try {
				            dictmanagerDbHelper = new DictManagerDbAdapter(context);
				            dictmanagerDbHelper.open();
				            long rel = dictmanagerDbHelper.insertData(dict);
				            if(rel > 0L){
				            	code = 3;
			            		Dict[] dicts = dictmanagerDbHelper.fetchAll();
				            	Running.getInstance().setDicts(dicts);
				            } else {
				            	code = 4;
				            	Log.e(TAG, "Fail to insert dict into db");
				            }
				        } catch (Exception e) {
				        	code = 4;
				        } finally {
				            // Close the database after finish the operation
				            try{
				            	if (dictmanagerDbHelper != null)
				            		dictmanagerDbHelper.close();
				            } catch (Exception e) {	
				            }
				        }
				        
					} else {
						code = 2;
					}
	        		Log.v(TAG, "code " + code);
					mHandler.sendEmptyMessage(code);
				}
	        };
	        thread.start();
        } catch (Exception e) {
        	Log.e(TAG, "importDictionary: " + e.toString());
        	AlertFactory.ToastLong(context, "importDictionary: " +e.toString());
        }
    }
    
    /**
     * Import data from raw dictionary to the imported dictionary
     * @param pd
     * @param context
     * @param dictPath
     * @param dict
     */
    public static boolean importDict(ProgressDialog pd, Context context, final String dictPath, 
    		final Dict dict) {
    	int chunkSize = 32768;
    	int process = 0, processLength = 100;
    	wordCount = 0;		    	
    	Log.v(TAG, "begin to import dictionary type: " + dict.getType());
    	if(dict.getType()==Dict.TYPE_STARDICT) {
			byte end = 0;
			String dictname = dictPath.substring(0, dictPath.length()-3);
			FileOutputStream fos = null; //index file
			RandomAccessFile isIdx = null;
			long idxFileLength = 0, step = 0;
			try {
				fos = new FileOutputStream(dictname + "moidx");		    		
				isIdx = new RandomAccessFile(dictPath, "r");
	            idxFileLength = isIdx.length();
	            step = Math.max(1, idxFileLength/processLength);
	            Log.v(TAG, "step: " + idxFileLength + " " + step);
			} catch(Exception e) {
    			Log.e(TAG, "init: "+e.toString());
    			return false;
    		}
			
			byte[] buf = new byte[chunkSize];
			byte[] bufreal = null;
			int len = 0;
			long filepos = 0;
			boolean isWordPart = true, isSizePart = false, isOffsetPart = false;
			int interpointer = 0;
			byte[] integer = new byte[4];
			byte[] wordBuf = new byte[0];
			long fileOffset = 0;
			int ch = 0;
			String strWord = "";
			byte lastbytes[] = new byte[0];
			ByteArrayInputStream bais = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
			    while((len = isIdx.read(buf, 0, chunkSize)) != -1) {
			    	if(len != chunkSize){ //data not enough for chunkSize
			    		bufreal = new byte[len];
			    		System.arraycopy(buf, 0, bufreal, 0, len);
			    		buf = bufreal;
			    	}
			    	// prepend the unfinished record of the previous chunk
		    		if(wordBuf.length > 0){
			    		buf = DictionaryFunc.appendByte(wordBuf, buf);
		    		}
			    	wordBuf = new byte[0];
		    		bais = new ByteArrayInputStream(buf);
		    		buf = new byte[chunkSize];
		    		bais.available();
		    		interpointer = bais.available();
		    		integer = new byte[4];
					while((ch = bais.read()) != -1) {
						interpointer--;
						if(ch!=end) {
							if(isWordPart) {
								wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
							}
							if(isOffsetPart) {
								bais.read(integer);
								interpointer -= 4;
								isOffsetPart = false;
								isSizePart = true;
							}
							if(isSizePart) {
								bais.read(integer);
								interpointer -= 4;
								isSizePart = false;
								isWordPart = true;
							}
						} else if(isWordPart) {
							strWord = new String(wordBuf, "UTF-8");
							if(strWord.length()==0){
								Log.e(TAG, "wrong " + interpointer + "/" + filepos);
							}
							// an empty word fails the import
							strWord.substring(0,1);
							if(interpointer >= 8 ){
								// offset
								bais.read(integer);
								interpointer -= 4;
								isOffsetPart = false;
								// size
								bais.read(integer);
								interpointer -= 4;
								isSizePart = false;
								isWordPart = true;
								//file off
								baos.write(ByteConverter.intToBytes((int)fileOffset));
								fileOffset += wordBuf.length + 9;
								wordCount++;
								//reset
								wordBuf = new byte[0];
							} else {
								lastbytes = new byte[interpointer];
								bais.read(lastbytes);
								wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {0});
								wordBuf = DictionaryFunc.appendByte(wordBuf, lastbytes);
								//reset
								interpointer = 0;
								isWordPart = true;
								isOffsetPart = false;
								isSizePart = false;
							}
						}
					}
					if(baos.size() >= chunkSize){
						fos.write(baos.toByteArray());
						baos = new ByteArrayOutputStream();
					}
					filepos += len;
					if((int)(filepos/step)>process && process!=100){
	    				process = (int)(filepos/step);
	    				Log.v(TAG, "import process " + process + " " + filepos); 
	    				pd.setProgress(process);
	                }
			    }
			    if(baos.size() > 0){
			    	fos.write(baos.toByteArray());
			    }
			} catch(Exception e) {
    			Log.e(TAG, "importDict stardict: "+e.toString());
    			return false;
    		} finally {
    			try {
    				isIdx.close();
    				bais.close();
    				baos.close();
    				fos.close();
    			} catch (Exception e){
    				 
    			}
    		}
			
		} //end if Stardict
		else if(dict.getType()==Dict.TYPE_PDB) {
			byte end = 0;
			byte tab = 0x09,newline=0x0a,newcari=0x0d;
			byte[] b = new byte[1024];
			String dictname = dictPath.substring(0, dictPath.length()-3);
			FileOutputStream fos = null; //index file
			RandomAccessFile isIdx = null;
			long idxFileLength = 0, step = 0;
			try {
				fos = new FileOutputStream(dictname + "mordx");	//mobipocket dict index file	    		
				isIdx = new RandomAccessFile(dictPath, "r");
	            idxFileLength = isIdx.length();
	            step = Math.max(1, idxFileLength/processLength);
	            Log.v(TAG, "step: " + idxFileLength + " " + step);
	            isIdx.seek(60);
				isIdx.read(b, 0, 26);
				String dictType = new String(b, 0, 8);
			} catch (Exception e) {
    			Log.e(TAG, "init: "+e.toString());
    			return false;
    		}
			
			int secCount,secLengthSessionStart,compressFlag;
			byte[] wordBuf = new byte[] {};
			Section[] sections = null;
			ByteArrayOutputStream baos = null;
			ByteArrayOutputStream baoslzss = null;
			ByteArrayInputStream bais = null;
    		try {
    			secCount = lzss.bytesToInt(b, 16, 2)-1;
	    		int secStart = lzss.bytesToInt(b, 18, 4);
	    		secLengthSessionStart = secStart + 16;
	    		Log.v(TAG,"Section count:"+secCount);
	    		Log.v(TAG,"Section start address:"+secLengthSessionStart);
	    		
	    		// compression scheme used for dict
	    		isIdx.seek(secStart);
	    		byte[] codeDat = new byte[8];
	    		isIdx.read(codeDat, 0, 8);
	    		compressFlag = lzss.bytesToInt(codeDat, 7, 1);
	    		isIdx.skipBytes(8);
	    		Log.v(TAG,"compressFlag:"+ compressFlag);
	
	    		isIdx.seek(86);
	    		sections = new Section[secCount];
	
	    		for (int i = 0; i < secCount; i++) {
	    			byte[] start = new byte[8];
	    			isIdx.read(start, 0, 8);
	    			sections[i] = new Section();
	    			sections[i].sectionStart = lzss.bytesToInt(start, 0, 4);
	    		}
	
	    		isIdx.seek(secLengthSessionStart);
	    		for (int i = 0; i < secCount; i++) {
	    			byte[] len = new byte[2];
	    			isIdx.read(len, 0, 2);
	    			sections[i].sectionLength = lzss.bytesToInt(len, 0, 2);
	    		}
	    		int wordStart = secLengthSessionStart + 2 * secCount;
	    		for (int i = 0; i < secCount; i++) {
	    			if (sections[i].sectionStart < wordStart || sections[i].sectionStart > idxFileLength) {
	    				throw new IOException("section " + i + " out of file range: " + sections[i].sectionStart);
	    			}
	    		}
	
	    		// skip the data between the section table and the first section
	    		byte[] prefaceBuf = new byte[sections[0].sectionStart - wordStart];
	    		int off = 0;
	    		int remainLen = prefaceBuf.length;
	    		while (remainLen > 0) {
	    			int readLen = isIdx.read(prefaceBuf, off, remainLen);
	    			if (readLen < 0) {
	    				throw new IOException("unexpected end of file before first section");
	    			}
	    			remainLen -= readLen;
	    			off += readLen;
	    		}
	
	    		// header of the mordx file: section count and section table
	    		fos.write(ByteConverter.intToBytes(sections.length));
	    		baos = new ByteArrayOutputStream();
	    		for (int i = 0; i < secCount; i++) {
	    			baos.write(ByteConverter.intToBytes(sections[i].sectionStart));
	    			baos.write(ByteConverter.intToBytes(sections[i].sectionLength));
	    		}
	    		fos.write(baos.toByteArray());
	    		
				boolean isTransPart = false,isWordPart = true;
				int transLength = 0, blockPointer=0;
				int sectionStart=0,filepos=0,ch=0;
				byte[] byteBuffer = null;
				boolean isFirstTab = true;
				Inflater inflater = new Inflater();
				for(int i=0;i<sections.length;i++) {
					baos = new ByteArrayOutputStream();
					isIdx.seek(sections[i].sectionStart);
					byteBuffer = new byte[sections[i].sectionLength];
					isIdx.read(byteBuffer);
					sectionStart = sections[i].sectionStart; 
					filepos = sectionStart+sections[i].sectionLength;
					if(compressFlag==Dict.PDB_COMPRESS_ZLIB) {
						inflater = new Inflater();
						inflater.setInput(byteBuffer, 0, byteBuffer.length);
						byteBuffer = inflateAll(inflater);
					}else{
						lzss uncompress = new lzss();
						baoslzss = uncompress.uncompress(byteBuffer);
						byteBuffer = baoslzss.toByteArray();
					}
					
					bais = new ByteArrayInputStream(byteBuffer);
					blockPointer = 0;
					while((ch = bais.read()) != -1) {
						blockPointer++; 
						if(ch==tab) {
							if(wordBuf.length>0 && isFirstTab) {
								baos.write(wordBuf, 0, wordBuf.length);
								baos.write(0);
								baos.write(ByteConverter.intToBytes(i));
								int offsetTab = blockPointer;
								baos.write(ByteConverter.intToBytes(offsetTab));
							}
							isFirstTab = false;
							isWordPart = false;
							isTransPart = true;
							continue;
						} else if(ch==newline) {
							if(wordBuf.length>0 && isTransPart){
								wordCount++;						
								//0d 0a,0d can be skipped
								baos.write(ByteConverter.intToBytes(transLength));
							}
							isFirstTab = true;
							isWordPart = true;
							isTransPart = false;
							transLength = 0;
							wordBuf = new byte[0];
							transLength = 0;
							continue;
						} else if(ch==newcari) {
							continue; //skip to next
						} else if(isWordPart && isFirstTab) {
							wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
							continue;
						} else if(isTransPart) {
							transLength++;
						}
					}
					
					fos.write(baos.toByteArray());
					if((int)(filepos/step)>process && process!=100){
	    				process = (int)(filepos/step);
	    				pd.setProgress(process);
	                }
				} //end for char count
				inflater.end();
				fos.close();
				isIdx.close();
				
				//write index
				pd.setProgress(0);
				
				Log.v(TAG, "begin to create pdb idx(wordCount): " + wordCount);
				wordCount = 0; //reset in order to count again
				process = 0;
				
				try {
					fos = new FileOutputStream(dictname + "moidx");					
					isIdx = new RandomAccessFile(dictname + "mordx", "r");
					idxFileLength = isIdx.length();
					step = Math.max(1, idxFileLength/processLength);		
					
					int len = 0, interpointer = 0;
					byte[] buf = new byte[chunkSize];
					byte[] bufreal = null;
					byte[] integer = new byte[4];
					byte[] lastbytes = null;
					boolean isSectorPart = false, isOffsetPart = false, isSizePart = false;
					isWordPart = true;
					wordBuf = new byte[0];
					bais = null;
					
					//skip the section table at the head of the mordx file
					isIdx.read(integer);
					int recount = ByteConverter.bytesToInt(integer);
					long fileOffset = recount*8 + 4;
					isIdx.seek(fileOffset);
					long pointer = fileOffset;
					Log.v(TAG, "fileOffset skip in header: " + fileOffset);
					
					baos = new ByteArrayOutputStream();
					while((len = isIdx.read(buf, 0, chunkSize)) != -1) {
						//if data not enough for chunkSize
						if(len != chunkSize){
				    		bufreal = new byte[len];
				    		System.arraycopy(buf, 0, bufreal, 0, len);
				    		buf = bufreal;
			    		}
						if(wordBuf.length>0){
							buf = DictionaryFunc.appendByte(wordBuf, buf);
						}
						wordBuf = new byte[0];
						bais = new ByteArrayInputStream(buf);
						buf = new byte[chunkSize];
						interpointer = bais.available();
						while((ch = bais.read()) != -1) {
							interpointer--;
							if(ch!=end) {
								if(isWordPart) {
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
								}
								if(isSectorPart) {
									bais.read(integer);
									interpointer -= 4;
									isSectorPart = false;
									isOffsetPart = true;
								}
								if(isOffsetPart) {
									bais.read(integer);
									interpointer -= 4;
									isOffsetPart = false;
									isSizePart = true;
								}
								if(isSizePart) {
									bais.read(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
								}
							} else if(isWordPart){
								if (process==0) {
									Log.v(TAG,"word in rdx: "+ new String(wordBuf));
								}
								//length of sector, offset and size
								if(interpointer >= 12 ){
									bais.read(integer);
									interpointer -= 4;
									isSectorPart = false;
									
									bais.read(integer);
									interpointer -= 4;
									isOffsetPart = false;
		
									bais.read(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
									//file off
									baos.write(ByteConverter.intToBytes((int)fileOffset));
									fileOffset += wordBuf.length + 13;
									wordCount++;
									//reset
									wordBuf = new byte[0];
								} else {
									lastbytes = new byte[interpointer];
									bais.read(lastbytes);
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {0});
									wordBuf = DictionaryFunc.appendByte(wordBuf, lastbytes);
									//reset
									interpointer = 0;
									isWordPart = true;
									isSectorPart = false;
									isOffsetPart = false;
									isSizePart = false;
								}
							}
						}
						if(baos.size() >= chunkSize){
							fos.write(baos.toByteArray());
							baos = new ByteArrayOutputStream();
						}
						pointer += len;
						int filepos0 = (int)pointer;
						if((int)(filepos0/step)>process && process!=100){
		    				process = (int)(filepos0/step);
		    				Log.v(TAG, "create idx process " + process + " " + filepos0); 
		    				pd.setProgress(process);
		                }
					}
					if(baos.size() > 0){
						fos.write(baos.toByteArray());
					}
				} catch (Exception e){
					Log.e(TAG, "write pdb idx: "+e.toString());
					return false;
				}
    		} catch (Exception e) {
    			Log.e(TAG, "import pdb dict: "+e.toString());
				return false;
			 }finally {
			 	try {
			 		isIdx.close();
					bais.close();
					if (baoslzss != null) baoslzss.close();	// null for zlib sections
					baos.close();
					fos.close();
				} catch (Exception e) {
				}
			} // end finally 
		} else if(dict.getType()==Dict.TYPE_MDT) {
			try {
				wordCount = (int)dict.getWordCount();
				pd.setProgress(100);
			} catch (Exception e) {
    			Log.e(TAG, "importDict stardict: "+e.toString());
    			return false;
    		}
		} //end if mdt
		Log.v(TAG, "finish importing, words count: " + wordCount);
    	return true;
    }

	/**
	 * fetch an exact word and dict information for this word from the given dicts
	 * @param keyword
	 * @param dicts
	 */				
    public static Word fetchWordExactWithDictInfo(String keyword, Dict[] dicts, Context context) {
		Word word = null;
		RandomAccessFile moIdx = null;
		RandomAccessFile dictIdx = null;
		try{
	    	long moIdxLength = 0, high = 0, low = 0;
	    	int j = dicts.length;
	        for(int i=0;i<j;i++) {
	        	// the previous dictionary's files
	        	if(moIdx != null) moIdx.close();
	        	if(dictIdx != null) dictIdx.close();
	            if(dicts[i].getType() == Dict.TYPE_STARDICT) {
	            	moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	                dictIdx = new RandomAccessFile(dicts[i].getFile()+"idx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            } else if(dicts[i].getType() == Dict.TYPE_MDT) {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"mdt", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mdt", "r");
	            	//seek to 290 for moidx
	        		moIdx.seek(290);
	               	byte[] skip = new byte[4];
	               	moIdx.read(skip);
	               	int moidxb = ByteConverter.bytesToInt(skip);
	               	moIdx.read(skip);
	               	int moidxe = ByteConverter.bytesToInt(skip);
	               	low = 0;
	               	high = (moidxe - moidxb)/4;
	               	moIdx.seek(moidxb);
	    			Log.v(TAG, "moidxb/moidxe: " + moidxb + "/" + moidxe);
	            } else if(dicts[i].getType() == Dict.TYPE_PDB) {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mordx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            } else {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mordx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            }
	        	
	    		Word wordIndex = binarySearchModix(keyword, dicts[i], moIdx, dictIdx, low, high, true/*find matched */, new Word());
	    		long wordOffset = 0;
	    		if(wordIndex != null){
	    			if(!wordIndex.equals(new Word()) && wordIndex.getLength() > 0){
	    				Log.v(TAG, "fetchWordExactWithDictInfo wordIndex: " + wordIndex.getIndexOffset() + "/" + moIdx.length());
	    				if(wordIndex.getExactMatch()){
	    					wordOffset =  wordIndex.getIndexOffset();
	    				} else {
	    					// second step
	    					List<Word> matchWords = wordIndex.getMatchList();
	    					if(matchWords.size() > 0){
	    						Collections.sort(matchWords, CustomComparator.word_alphabit_comparator);
	    						wordOffset = matchWords.get(0).getIndexOffset();
	    					} else {
	    						wordOffset =  wordIndex.getIndexOffset();
	    					}
	    				}
	    				MoIndex[] moindexs = searchRawDictIndex(keyword, dicts[i], dictIdx, 1/*get 1 word*/, 
		    					false/*find matched */, wordOffset, dictIdx.length());
	    				if(moindexs != null  && moindexs.length == 1){
	    					if(word == null){
	    						word = new Word();
	    					}
							word.setWord(moindexs[0].getWord());
							Dict curdict = Dict.copyDict(dicts[i]);
							curdict.setWordSector(moindexs[0].getSector());
							curdict.setWordOffset(moindexs[0].getPos());
							curdict.setWordLength(moindexs[0].getSize());
							word.insertDict(curdict);
	    				}					    				
	    			}
	    		}
	        }
    	} catch (Exception e) {
			Log.e(TAG, "fetchWordExactWithDictInfo: " + e.toString());
		} finally {
			try {
				if(moIdx != null)
					moIdx.close();
				if(dictIdx != null)
					dictIdx.close();
			} catch (Exception e) {
			}
		}
		return word;
    }
    
    
    /**
	 * Search all words with the keyword Use binarySearh to find approcimate
	 * word and then use linear search to find the sibling they begin with
	 * keyword
	 * 
	 * @param keyword
	 * @param dicts
	 * @param wordCount
	 * @param forceTip
	 */
    public static Word[] fetchWordsTip(String keyword, Dict[] dicts, int wordCount, boolean forceTip, Context context) {
    	Word[] words = {};
		List<Word> listAllTip = new ArrayList<Word>();
		RandomAccessFile moIdx = null;
		RandomAccessFile dictIdx = null;
		try{
	    	long moIdxLength = 0, high = 0, low = 0;
	    	int j = dicts.length;
	        for(int i=0;i<j;i++) {
	        	// the previous dictionary's files
	        	if(moIdx != null) moIdx.close();
	        	if(dictIdx != null) dictIdx.close();
	            if(dicts[i].getType() == Dict.TYPE_STARDICT) {
	            	moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	                dictIdx = new RandomAccessFile(dicts[i].getFile()+"idx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            } else if(dicts[i].getType() == Dict.TYPE_MDT) {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"mdt", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mdt", "r");
	            	//seek to 290 for moidx
	        		moIdx.seek(290);
	               	byte[] skip = new byte[4];
	               	moIdx.read(skip);
	               	int moidxb = ByteConverter.bytesToInt(skip);
	               	moIdx.read(skip);
	               	int moidxe = ByteConverter.bytesToInt(skip);
	               	low = 0;
	               	high = (moidxe - moidxb)/4;
	               	moIdx.seek(moidxb);
	    			Log.v(TAG, "moidxb/moidxe: " + moidxb + "/" + moidxe);
	            } else if(dicts[i].getType() == Dict.TYPE_PDB) {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mordx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            } else {
	        		moIdx = new RandomAccessFile(dicts[i].getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dicts[i].getFile()+"mordx", "r");
	        		moIdxLength = moIdx.length();
	        		high = moIdxLength/4;
	            }
	    		Word wordIndex = binarySearchModix(keyword,dicts[i],moIdx,dictIdx,low,high,true,new Word());
	    		Log.v(TAG, "fetchWordsTip check: " + wordIndex.equals(new Word()) + "/" + wordIndex.getLength());
	    		long wordOffset;
	    		if(wordIndex != null){
	    			if(!wordIndex.equals(new Word()) && wordIndex.getLength() > 0){
		    			Log.v(TAG, "fetchWordsTip wordIndex: " + wordIndex.getIndexOffset() + "/" + moIdx.length());
	    				if(wordIndex.getExactMatch()){ //if exact match, just fetch the left tips
	    					wordOffset = wordIndex.getIndexOffset();
	    				} else {
	    					List<Word> matchWords = wordIndex.getMatchList();
	    					if(matchWords.size() > 0){
	    						Collections.sort(matchWords, CustomComparator.word_alphabit_comparator);
	    						wordOffset = matchWords.get(0).getIndexOffset();
	    						Log.v(TAG, "fetchWordsTip matchest word: " + matchWords.get(0).getWord());
	    					} else {
	    						wordOffset = wordIndex.getIndexOffset();
	    					}
	    				}
	    				MoIndex[] moindexs = searchRawDictIndex(keyword, dicts[i], dictIdx, wordCount, 
		    					true/*find matched */, wordOffset, dictIdx.length());
	    				if(moindexs != null){
	    					Log.v(TAG, "moindexs length: " + moindexs.length);
	    					for(MoIndex moindex: moindexs){
	    						Word word = new Word();
	    						Dict curdict = Dict.copyDict(dicts[i]);
	    						curdict.setWordSector(moindex.getSector());
	    						curdict.setWordOffset(moindex.getPos());
	    						curdict.setWordLength(moindex.getSize());
	    						word.setDict(curdict);
			    				word.setWord(moindex.getWord());
			    				word.setSector(moindex.getSector());
			    				word.setOffset(moindex.getPos());
			    				word.setLength(moindex.getSize());
	    						listAllTip.add(word);
	    					}
	    				}					    				
	    			}
	    		}
	        }
	    	Log.v(TAG, "fetchWordsTip all words count: " + listAllTip.size());
			words = processWordResult(listAllTip, wordCount);
    	} catch (Exception e) {
			Log.e(TAG, "fetchWordsTip: " + e.toString());
		} finally {
			try {
				if(moIdx != null)
					moIdx.close();
				if(dictIdx != null)
					dictIdx.close();
			} catch (Exception e) {
			}
		}
		Log.v(TAG, "fetchWords sorted words count: " + words.length);
		return words;
	}

	/*
	 * process the word list to displayed list
	 */
    public static Word[] processWordResult(List<Word> listWords, int wordCount){
		Word[] words = {};
    	// sorted by the alphabet
		Collections.sort(listWords, CustomComparator.word_alphabit_comparator);
		List<Word> listWordsNew = new ArrayList<Word>();
		int j = listWords.size();
		//combine the same word into a word object, with multiple dicts
		// just show wordcount items
		for (int i = 0; i < j; i++) {
			int n = listWordsNew.size();
			boolean isSame = false;
			for (int m= 0; m< n; m++) {
				if(listWordsNew.get(m).getWord().equals(listWords.get(i).getWord())){
					isSame = true;
					listWordsNew.get(m).insertDict(listWords.get(i).getDict());
					break;
				}
			}
			if(!isSame){
				listWords.get(i).insertDict(listWords.get(i).getDict());
				if(listWordsNew.size() >= wordCount){
					break;
				}
		    	listWordsNew.add(listWords.get(i));
			}
		}
		// sorted the combine words again
		Collections.sort(listWordsNew, CustomComparator.word_alphabit_comparator);
		for (Word word: listWordsNew) {
			words = Word.appendArray(words, word);
		}
    	return words;
    }
    
    /**
     * Binary search of the keyword over the offset index, low and high are record numbers
     * @param keyWord
     * @param dict
     * @param moIdx 
     * @param dictIdx
     * @param low
     * @param high
     * @param isTip, if it is for tip
     * @param lastMatchWord
     * @return
     */
    public static Word binarySearchModix( String keyWord, Dict dict, RandomAccessFile moIdx, 
    		RandomAccessFile dictIdx, long low, long high, boolean isTip, Word lastMatchWord) {
    	if (low > high) {
    		lastMatchWord.setExactMatch(false);
    		Log.v(TAG, "binarySearchModix first return: " + lastMatchWord.getWord() + "/" + lastMatchWord.getLength());
    		return lastMatchWord;
    	} else {
    		int recordSize = 4;
    		long mid = (low + high) / 2;
    		
    		try {
    			// the offset index of a mdt file follows a 314 bytes header
    			long pointer;
				if(dict.getType() == Dict.TYPE_MDT)
					pointer = 314 + recordSize * mid;
				else
					pointer = recordSize * mid;
				moIdx.seek(pointer);
	    		byte[] size = new byte[recordSize];
	    		int len = 0;
	    		//the range of current moidx
	    		long moIdxBegin = low * recordSize;
	    		long moIdxEnd = high * recordSize;
	    		if(dict.getType() == Dict.TYPE_MDT){
	    			moIdxBegin = 314 + low * recordSize;
	    			moIdxEnd = 314 + high * recordSize;
	    		}
	    		while ((len = moIdx.read(size, 0, recordSize)) != -1 
	    				&& pointer <= moIdxEnd
	    				&& pointer >= moIdxBegin) {
					if(len!=recordSize) {
						Log.e(TAG, "binarySearchModix MUST be wrong: " + len);
					}
					int wordOffset = ByteConverter.bytesToInt(size);
					// get the current word
					Word currentWord = getWordInDictIndex(dict, dictIdx, wordOffset);
	
					if (isTip) { // find possible tip words
						if (currentWord.getWord().toLowerCase().startsWith(
								keyWord.toLowerCase())) {
							// save as the last matched word
							currentWord.setIndexOffset(wordOffset);
							lastMatchWord = currentWord;
							lastMatchWord.setExactMatch(false);
							lastMatchWord.insertMatch(currentWord);
						}
						if (currentWord.getWord().equalsIgnoreCase(keyWord)) { // find the exact match words
							currentWord.setIndexOffset(wordOffset);
							currentWord.setExactMatch(true);
							return currentWord;
						}
						int com = currentWord.getWord().compareToIgnoreCase(keyWord);
						if (com < 0) { // search in higher part
							currentWord = binarySearchModix(keyWord, dict, moIdx, 
									dictIdx, mid + 1, high, isTip, lastMatchWord);
							return currentWord;
						} else if (com > 0) { // search in lower part
							currentWord = binarySearchModix(keyWord, dict, moIdx, 
									dictIdx, low, mid - 1, isTip, lastMatchWord);
							return currentWord;
						}
					} else {
						int com = currentWord.getWord().compareTo(keyWord);
						if (com == 0) { // Found the match word
							currentWord.setIndexOffset(wordOffset);
							currentWord.setExactMatch(true);
							return currentWord;
						} else if (com < 0) { // search in higher part
							currentWord = binarySearchModix(keyWord, dict, moIdx, 
									dictIdx, mid + 1, high, isTip, lastMatchWord);
							return currentWord;
						} else if (com > 0) { // search in lower part
							currentWord = binarySearchModix(keyWord, dict, moIdx, 
									dictIdx, low, mid - 1, isTip, lastMatchWord);
							return currentWord;
						}
					}
					pointer += len;
				}
			}catch (Exception e) {
				Log.e(TAG, "binarySearchModix: " + e.getMessage());
			} 
    		Log.v(TAG, "binarySearchModix last return: " + lastMatchWord.getWord() + "/" + lastMatchWord.getLength());
    		return lastMatchWord;
		}
	}
    
    /**
     * Get word and offset and length in the dict index file
	 * @param dict
	 * @param dictIdx
	 * @param wordOffset
	 */			
    public static Word getWordInDictIndex(Dict dict, RandomAccessFile dictIdx, int wordOffset) {
		int len = 0,m_Pos = 0, m_Size = 0, recordSize = 265;
		String strWord = "";
		int end = 0x00,m_Sector = 0;
		byte[] wordBuf = new byte[0];
		byte[] byteBuffer = new byte[recordSize];
		try {
			if(dict.getType() == Dict.TYPE_MDT){ //Get the header size
				dictIdx.seek(298);
		       	byte[] skip = new byte[4];
		       	dictIdx.read(skip);
		       	int rdxb = ByteConverter.bytesToInt(skip);
		       	dictIdx.read(skip);
		       	dictIdx.seek(wordOffset + rdxb);
			} else {
				dictIdx.seek(wordOffset);
			}
			while ((len = dictIdx.read(byteBuffer, 0, recordSize)) != -1) {
				ByteArrayInputStream bais = new ByteArrayInputStream(byteBuffer);
				int ch;
				byte[] integer;
				while ((ch = bais.read()) != -1) {
					if (ch != end) {
						wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
						continue;
					}
					Word word = new Word();
					if (dict.getType() == Dict.TYPE_PDB) {
						try{
							strWord = new String(wordBuf,dict.getEncode());
						} catch (Exception e){
							strWord = new String(wordBuf);
							Log.e(TAG, "getWordInDictIndex encode: " + e.toString());
						}
					} else {
						strWord = new String(wordBuf, "UTF-8");
					}
					integer = new byte[4]; // integer
					if (dict.getType() == Dict.TYPE_PDB) {
						// m_Sector
						bais.read(integer);
						m_Sector = ByteConverter.bytesToInt(integer);
					}
					// m_Pos
					bais.read(integer);
					m_Pos = ByteConverter.bytesToInt(integer);
					// m_Size
					bais.read(integer);
					m_Size = ByteConverter.bytesToInt(integer);
	
					word.setWord(strWord);
					word.setOffset(m_Pos);
					word.setLength(m_Size);
					if (dict.getType() == Dict.TYPE_PDB) {
						word.setSector(m_Sector);
					}
					return word;
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "getWordInDictIndex: " + e.toString());
		} 
		return null;
    }
    
    /**
     * Search the dict index file from the offset low
     * @param keyWord
     * @param dict
     * @param dictIdx
     * @param maxcount
     * @param forceTip
     * @param low
     * @param high
     */		
    public static MoIndex[] searchRawDictIndex(String keyWord, Dict dict, RandomAccessFile dictIdx, 
    		int maxcount, boolean forceTip, long low, long high) {
    	MoIndex[] moindexs = null;
    	if(low > high){
			return moindexs;
    	} else {
    		String strWord = "";
    		moindexs = new MoIndex[0];
    		MoIndex mindex = new MoIndex();
    		int len = 0;
    		int chunkSize = 4 * 1024;
    		int m_Size = 0;
    		byte[] integer = new byte[4];
    		int end = 0x00;
    		int ch = 0,interpointer = 0;
    		byte[] buf = new byte[chunkSize];
    		byte[] bufreal = null;
    		byte[] wordBuf = new byte[0];
    		boolean isWordPart = true, isSizePart = false, isOffsetPart = false;
    		boolean isSectorPart = false;
    		byte[] lastbytes = null;
    		try {
    			if(dict.getType() == Dict.TYPE_MDT){ //Get the header size
	    			dictIdx.seek(298);
	               	byte[] skip = new byte[4];
	               	dictIdx.read(skip);
	               	int ridxb = ByteConverter.bytesToInt(skip);
	               	dictIdx.read(skip);
	               	int ridxe = ByteConverter.bytesToInt(skip);
		    		dictIdx.seek(ridxb + low);
		    		low = ridxb + low;
		    		high = ridxe;
	        	} else {
		    		dictIdx.seek(low);
	            }
				ByteArrayInputStream bais = null;
				if (dict.getType() == Dict.TYPE_STARDICT || dict.getType() == Dict.TYPE_MDT) {
					while ((len = dictIdx.read(buf, 0, chunkSize)) != -1
							&& low < high) {
						if(len != chunkSize){ //data not enough for chunkSize
				    		bufreal = new byte[len];
				    		System.arraycopy(buf, 0, bufreal, 0, len);
				    		buf = bufreal;
			    		}
						if(wordBuf.length > 0){
				    		buf = DictionaryFunc.appendByte(wordBuf, buf);
						}
				    	wordBuf = new byte[0];
						bais = new ByteArrayInputStream(buf);
						buf = new byte[chunkSize];
						interpointer = bais.available();
						int m_Pos = 0;
						while((ch = bais.read()) != -1) {
							interpointer--;
							if(ch!=end) {
								if(isWordPart) {
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
								}
								if(isOffsetPart) {
									bais.read(integer);
									m_Pos = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isOffsetPart = false;
									isSizePart = true;
								}
								if(isSizePart) {
									bais.read(integer);
									m_Size = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
									if (forceTip) { // find possible tip words
										if (strWord.toLowerCase()
												.startsWith(keyWord.toLowerCase())) {
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}else {
										if(strWord.equalsIgnoreCase(keyWord) || keyWord.equals("")){
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}
									if(moindexs.length>=maxcount){
										return moindexs;
									}
								}
							} else if(isWordPart) {
								strWord = new String(wordBuf,"UTF-8");
								//length of offset and size
								if(interpointer >= 8 ){
									bais.read(integer);
									m_Pos = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isOffsetPart = false;

									bais.read(integer);
									m_Size = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
									if (forceTip) { // find possible tip words
										if (strWord.toLowerCase()
												.startsWith(keyWord.toLowerCase())) {
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}else {
										if(strWord.equalsIgnoreCase(keyWord) || keyWord.equals("")){
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}
									if(moindexs.length>=maxcount){
										return moindexs;
									}
									//reset
									wordBuf = new byte[0];
								} else {
									lastbytes = new byte[interpointer];
									bais.read(lastbytes);
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {0});
									wordBuf = DictionaryFunc.appendByte(wordBuf, lastbytes);
									//reset
									interpointer = 0;
									isWordPart = true;
									isOffsetPart = false;
									isSizePart = false;
								}
							}
						}
						low += len;
					}
				} else if (dict.getType() == Dict.TYPE_PDB) {
					while ((len = dictIdx.read(buf, 0, chunkSize)) != -1
							&& low < high) {
						if(len != chunkSize){ //data not enough for chunkSize
				    		bufreal = new byte[len];
				    		System.arraycopy(buf, 0, bufreal, 0, len);
				    		buf = bufreal;
			    		}
						if(wordBuf.length > 0){
				    		buf = DictionaryFunc.appendByte(wordBuf, buf);
						}
				    	wordBuf = new byte[0];
						bais = new ByteArrayInputStream(buf);
						buf = new byte[chunkSize];
						interpointer = bais.available();
						int m_Pos = 0, m_Sector = 0;
						while((ch = bais.read()) != -1) {
							interpointer--;
							if(ch!=end) {
								if(isWordPart) {
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {(byte)ch});
								}
								if(isSectorPart) {
									bais.read(integer);
									m_Sector = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSectorPart = false;
									isOffsetPart = true;
								}
								if(isOffsetPart) {
									bais.read(integer);
									m_Pos = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isOffsetPart = false;
									isSizePart = true;
								}
								if(isSizePart) {
									bais.read(integer);
									m_Size = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
									if (forceTip) { // find possible tip words
										if (strWord.toLowerCase()
												.startsWith(keyWord.toLowerCase())) {
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setSector(m_Sector);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}else {
										if(strWord.equalsIgnoreCase(keyWord) || keyWord.equals("")){
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setSector(m_Sector);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}
									if(moindexs.length>=maxcount){
										return moindexs;
									}
								}
							} else if(isWordPart) {
								try{
									strWord = new String(wordBuf,dict.getEncode());
								} catch (Exception e){
									strWord = new String(wordBuf);
									Log.e(TAG, "searchIndexStardict encode: " + e.toString());
								}
								//length of sector, offset and size
								if(interpointer >= 12 ){
									bais.read(integer);
									m_Sector = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSectorPart = false;

									bais.read(integer);
									m_Pos = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isOffsetPart = false;

									bais.read(integer);
									m_Size = ByteConverter.bytesToInt(integer);
									interpointer -= 4;
									isSizePart = false;
									isWordPart = true;
									if (forceTip) { // find possible tip words
										if (strWord.toLowerCase()
												.startsWith(keyWord.toLowerCase())) {
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setSector(m_Sector);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}else {
										if(strWord.equalsIgnoreCase(keyWord) || keyWord.equals("")){
											mindex = new MoIndex();
											mindex.setWord(strWord);
											mindex.setSector(m_Sector);
											mindex.setPos(m_Pos);
											mindex.setSize(m_Size);
											moindexs = MoIndex.appendArray(moindexs, mindex);
										} else {
											return moindexs;
										}
									}
									if(moindexs.length>=maxcount){
										return moindexs;
									}
									//reset
									wordBuf = new byte[0];
								} else {
									lastbytes = new byte[interpointer];
									bais.read(lastbytes);
									wordBuf = DictionaryFunc.appendByte(wordBuf, new byte[] {0});
									wordBuf = DictionaryFunc.appendByte(wordBuf, lastbytes);
									//reset
									interpointer = 0;
									isWordPart = true;
									isSectorPart = false;
									isOffsetPart = false;
									isSizePart = false;
								}
							}
						}
						low += len;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "searchRawDictIndex: " + e.toString());
			}
		}
		return moindexs;
    }
	   
	   /**
	    * Inflates all the input given to the inflater; a section inflates to more bytes than it holds.
	    */
	   private static byte[] inflateAll(Inflater inflater) throws java.util.zip.DataFormatException {
		   ByteArrayOutputStream out = new ByteArrayOutputStream();
		   byte[] chunk = new byte[4096];
		   while (!inflater.finished() && !inflater.needsInput() && !inflater.needsDictionary()) {
			   out.write(chunk, 0, inflater.inflate(chunk));
		   }
		   return out.toByteArray();
	   }

	   public static byte[] appendByte(byte[] oldarray, byte[] newarray) {
		   byte[] last = oldarray;
		   if(oldarray == null || newarray == null) {
			   return last;
		   }
			try {
				int oldlen = oldarray.length;
				int newlen=newarray.length;
				if(newlen==0) {
					return oldarray;
				}
				byte[] temp = new byte[oldlen+newlen];
				System.arraycopy(oldarray, 0, temp, 0, oldlen);
				System.arraycopy(newarray, 0, temp, oldlen, newlen);		
				last = temp;
			} catch (Exception e) {
				Log.e(TAG, "E appendByte: "+e.getMessage());
			}
			return last;
	    }
	   
		public static String getActiveDictIds(Dict[] dicts){
			String dictids = "";
			int j = dicts.length;
			for(int i=0;i<j;i++){
				if(dicts[i].getActive())
					dictids += dicts[i].getRsId() + ",";
			}
			if(dictids.lastIndexOf(",")==dictids.length()-1 && dictids.lastIndexOf(",")>=0){
				dictids = dictids.substring(0,dictids.length()-1);
			}
			return dictids;
	    }

		public static Dict[] getActiveDicts(Dict[] dicts){
			Dict[] newdicts = new Dict[0];
			int j = dicts.length;
			for(int i=0;i<j;i++){
				if(dicts[i].getActive4dict())
				newdicts = Dict.appendArray(newdicts, dicts[i]);
			}
			return newdicts;
	    }
		
		public static Dict getActiveDict(Dict[] dicts){
			Dict newdict = new Dict();
			int j = dicts.length;
			int countvalue = 0,groupsizevalue = Dict.GROUPSIZE_DEFAULT;
			for(int i=0;i<j;i++){
				if(dicts[i].getActive()) {
					newdict = dicts[i];
					countvalue = newdict.getCount();
					groupsizevalue = newdict.getGroupSize();
					newdict.setGroupCount(countvalue % groupsizevalue == 0 ? 
   						 				countvalue/groupsizevalue : countvalue/groupsizevalue + 1);
				}
			}
			return newdict;
	    }

		public static String getDictColor(int rsId, Context context){
			String out = "FFFFFF";//white color
	    	DictManagerDbAdapter dba = null;
	        try{
				dba = new DictManagerDbAdapter(context);
				dba.open();
				Dict dict = dba.fetchDict(rsId);
				out = dict.getColor();
	        } catch (Exception e) {
	        	Log.e(TAG, "getDictColor: " + e.toString());
	        	AlertFactory.ToastLong(context, "getDictColor: " + e.toString());
	        } finally {
	            // Close the database after finish the operation
	            try{
		            if (dba != null){
		            	dba.close();
		            } 
	           } catch (Exception e) {
	           }
	        }   	
			return out;
	    }
		
		public static Dict getDictById(int rsId, Context context){
			Dict dict = null;
	    	DictManagerDbAdapter dba = null;
	        try{
				dba = new DictManagerDbAdapter(context);
				dba.open();
				dict = dba.fetchDict(rsId);
	        } catch (Exception e) {
	        	Log.e(TAG, "getDictById: " + e.toString());
	        	AlertFactory.ToastLong(context, "getDictById: " + e.toString());
	        } finally {
	            // Close the database after finish the operation
	            try{
		            if (dba != null){
		            	dba.close();
		            } 
	           } catch (Exception e) {
	           }
	        }   	
			return dict;
	    }
		
		public static long getDictIdxMaxOffset(Dict dict, Context context){
			long size = 0;
			RandomAccessFile moIdx = null;
			try{
				if(dict.getType() == Dict.TYPE_MDT){
	        		moIdx = new RandomAccessFile(dict.getFile()+"mdt", "r");
	        		moIdx.seek(294);
	               		byte[] skip = new byte[4];
	               		moIdx.read(skip);
	               	size = ByteConverter.bytesToInt(skip);
				} else {
					moIdx = new RandomAccessFile(dict.getFile()+"moidx", "r");
					size = moIdx.length();
				}
			}catch (Exception e) {
				Log.e(TAG, "getDictSize: " + e.toString());
			} finally {
	            try{
			            	if (moIdx != null){
				            	moIdx.close();
			            	}
	            } catch (Exception e) {
	            }
	        }  
			return size;
		}
		/**
		 * get the words in the group
		 * @param dict
		 * @return
		 */
		public static Word[] getWordsInGroup(Dict dict, Context context){
			int count = dict.getCount(), groupsize = dict.getGroupSize();
			Word words[] = {}; //prepare the size first
			if(dict.getGroupPos() < 0){
				words = new Word[0];
			} else {
				// the last group holds the rest of the words
				if(count % dict.getGroupSize() != 0 
						&& count / dict.getGroupSize() + 1 -1 == dict.getGroupPos()){
					groupsize = count % dict.getGroupSize();
				}
				words = new Word[groupsize];
				RandomAccessFile moIdx = null;
				RandomAccessFile dictIdx = null;
				ByteArrayInputStream bais = null;
				try {
		    		if(dict.getType() == Dict.TYPE_STARDICT){
		        		moIdx = new RandomAccessFile(dict.getFile()+"moidx", "r");
		            	dictIdx = new RandomAccessFile(dict.getFile()+"idx", "r");
		    		} else if(dict.getType() == Dict.TYPE_PDB){
		        		moIdx = new RandomAccessFile(dict.getFile()+"moidx", "r");
		            	dictIdx = new RandomAccessFile(dict.getFile()+"mordx", "r");
		    		} else if(dict.getType() == Dict.TYPE_MDT){
		        		moIdx = new RandomAccessFile(dict.getFile()+"mdt", "r");
		            	dictIdx = new RandomAccessFile(dict.getFile()+"mdt", "r");
		            }
		    		// get the moindex start pos and end pos
		        	// start position is:  groupsize * 4 * group pos
		        	long startMoindexPos = dict.getGroupPos() * dict.getGroupSize() * 4;
		        	long endMoindexPos = dict.getGroupPos() * dict.getGroupSize() * 4 + groupsize * 4;
		    		if(dict.getType() == Dict.TYPE_MDT){
		    			dictIdx.seek(290);
		    	       	byte[] skip = new byte[4];
		    	       	dictIdx.read(skip);
		    	       	int idxb = ByteConverter.bytesToInt(skip);
		    			// end position is: base postion + groupsize * 4 * group pos + group size * 4
		    			startMoindexPos = idxb + dict.getGroupPos() * dict.getGroupSize() * 4;
		    			endMoindexPos = idxb + dict.getGroupPos() * dict.getGroupSize() * 4 + groupsize * 4;
		    		}
		    		Log.v(TAG, "getWordsInGroup startMoindexPos: " + startMoindexPos + "/" + endMoindexPos);
		        	byte[] buff = new byte[groupsize * 4];
		        	moIdx.seek(startMoindexPos);
		    		moIdx.read(buff, 0, groupsize * 4);
		        	bais = new ByteArrayInputStream(buff);
		        	for (int i = 0; i < groupsize; i++) {
		        		byte[] buf = new byte[4];
						int currentOffset = 0;
						if(bais.read(buf, 0, 4) != -1){
							currentOffset = ByteConverter.bytesToInt(buf);
						}
						MoIndex[] moindexs = searchRawDictIndex("", dict, dictIdx, 1/*get 1 word*/, 
		    					false/*find matched */, currentOffset, dictIdx.length());
	    				Word word = new Word();
						words[i] = word;
	    				if(moindexs != null && moindexs.length == 1){
	    					word.setWord(moindexs[0].getWord());
							dict.setWordOffset(moindexs[0].getPos());
							dict.setWordLength(moindexs[0].getSize());
							dict.setWordSector(moindexs[0].getSector());
							word.setDict(dict);
							word.insertDict(dict);
							word = getWordTranslation(word, context);
							words[i] = word;
	    				}	
	    				// set the moindex pos and groupsize into the first word in the array
	    				if(i == 0){
	    					word.setStartMoindexPos(startMoindexPos);
		    				word.setEndMoindexPos(endMoindexPos);
	    				}
		        		startMoindexPos += 4; // add 4
		        	}
				} catch (Exception e) {
					Log.e(TAG, "getWordsInGroup: " + e.toString());
					AlertFactory.ToastLong(context, "getWordsInGroup: " + e.toString());
					words = new Word[0];
				} finally {
					try {
						if (moIdx != null){
							moIdx.close();
			            }
						if (dictIdx != null){
							dictIdx.close();
			            }
						if (bais != null){
							bais.close();
			            }
	          	    	
					} catch (Exception e) {
					}
				}
			}
	        return words;
		}

		/**
		 * get the random recited words from storage
		 * @param wordCountToRead
		 * @param dictIds
		 * @param dict
		 * @param context
		 * @return
		 */
		public static Word[] getRandomRecitedWords(int wordCountToRead, String dictIds, Dict dict, Context context){
			Word[] words = new Word[] {};
			ReciteDbAdapter dba = null;
        	Cursor mCursor = null;
	        try{
				dba = new ReciteDbAdapter(context);
				dba.open();
				mCursor = dba.fetchWordRandom(wordCountToRead, dictIds);
	            if(mCursor != null) {
		            int count = mCursor.getCount();
		            Log.v(TAG, "getRandomWords return count: " + count);
		            words = new Word[count];
					for (int i = 0; i < count; i++) {
						mCursor.moveToNext();
						words[i] = new Word();
						words[i].setWord(mCursor.getString(mCursor.getColumnIndex("word")));
						words[i].setRsId(mCursor.getInt(mCursor.getColumnIndex("_id")));
						words[i].setOffset(mCursor.getInt(mCursor.getColumnIndex("pos")));
						words[i].setLength(mCursor.getInt(mCursor.getColumnIndex("len")));
						words[i].setDict(dict);
						words[i] = getWordTranslation(words[i], context);
					}
	            }
	        } catch (Exception e) {
	        	Log.e(TAG, "getRandomWords: " + e.toString());
	        	AlertFactory.ToastLong(context, "getRandomWords: " + e.toString());
	        } finally {
	        	try {
					if (mCursor != null)
						mCursor.close();
		            if (dba != null){
		            	dba.close();
		            } 
				} catch (Exception e) {
				}
	        }   	
			return words;
		}
		
		/** 
		 * get the random words from the word list
		 * @param limit
		 * @param dict
		 */
		public static Word[] getRandomWords(Context context, int limit, Dict dict, Word word, 
				Word[] wordList, int moIdxLength){
			Word words[] = new Word[limit]; //prepare the size first
			int currentUniqueRandom = 0; 
			try{
	        	for (int i = 0; i < limit; i++){
	        		currentUniqueRandom = CommonFunc.getRandomIntInRange(0, wordList.length - 1, moIdxLength);
	        		words[i] = wordList[currentUniqueRandom];
	        		Log.v(TAG, "getRandomWords: " + words[i].getWord() + "/" + words[i].getOffset() + "/" + words[i].getLength());
        			for (int m = 0; m < i; m++) {
        				// check if the same the previous one, get the second word from the same word list
        				if(words[i].getWord().equals(words[m].getWord())){
        					//just get 1 word from the list, so the 0 is the right one
        					words[i] = getRandomWords(context, 1, dict, words[m], wordList, moIdxLength)[0];
        					break;
        				}
        			}
	        		dict.setWordOffset(words[i].getOffset());
					dict.setWordLength(words[i].getLength());
					dict.setWordSector(words[i].getSector());
					words[i].setDict(dict);
					words[i].insertDict(dict);
					words[i] = getWordTranslation(words[i], context);
	        	}
			} catch(Exception e) {
	    		Log.e(TAG, "E getRandomWords: "+e.toString());
	        }
	        return words;
		}
		
		/**
		 * get the random words from dict
		 * @param dict
		 * @param context
		 * @param word
		 * @return
		 */
		public static Word[] getRandomWords(int limit, Dict dict, Context context, Word word){
			Word words[] = new Word[limit]; //prepare the size first
			RandomAccessFile moIdx = null;
			RandomAccessFile dictIdx = null;
			try {
	    		if(dict.getType() == Dict.TYPE_STARDICT){
	        		moIdx = new RandomAccessFile(dict.getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dict.getFile()+"idx", "r");
	    		} else if(dict.getType() == Dict.TYPE_PDB){
	        		moIdx = new RandomAccessFile(dict.getFile()+"moidx", "r");
	            	dictIdx = new RandomAccessFile(dict.getFile()+"mordx", "r");
	    		} else if(dict.getType() == Dict.TYPE_MDT){
	        		moIdx = new RandomAccessFile(dict.getFile()+"mdt", "r");
	            	dictIdx = new RandomAccessFile(dict.getFile()+"mdt", "r");
	            }
	        	long moIdxSize = moIdx.length();
	        	long startMoindexPos = 0, endMoindexPos = moIdxSize - 4;
	    		if(dict.getType() == Dict.TYPE_MDT){
	    			dictIdx.seek(290);
	    	       	byte[] skip = new byte[4];
	    	       	dictIdx.read(skip); //begin
	    	       	int idxb = ByteConverter.bytesToInt(skip);
	    	       	dictIdx.read(skip); //end
	    	       	int idxe = ByteConverter.bytesToInt(skip);
	    			startMoindexPos = idxb;
	    			endMoindexPos = idxe - 4;
	    		}
	    		if(word != null){
	    			if(dict.getType() == Dict.TYPE_MDT 
	    					&& word.getStartMoindexPos() != 0){
	    				startMoindexPos = word.getStartMoindexPos();
	    			} else if(dict.getType() != Dict.TYPE_MDT){
	    				startMoindexPos = word.getStartMoindexPos();
	    			}
	    			// a group's end is exclusive: its last record starts 4 bytes before it
	    			endMoindexPos = word.getEndMoindexPos() - 4;
	    		}
	    		int repicks = 0;
	        	for (int i = 0; i < limit; i++) {
	        		long currentOffset = CommonFunc.getRandomLongInRange(startMoindexPos, endMoindexPos);
	        		// align to the 4 bytes records
	        		if((currentOffset - startMoindexPos) % 4 != 0){
	        			currentOffset = currentOffset + (4 - (currentOffset - startMoindexPos) % 4);
	        			if(currentOffset == endMoindexPos){
	        				currentOffset -= 4;
	        			}
	        		}
	        		byte[] buf = new byte[4];
					int currentOffset0 = 0;
					moIdx.seek(currentOffset);
					if(moIdx.read(buf, 0, 4) != -1){
						currentOffset0 = ByteConverter.bytesToInt(buf);
					}
					MoIndex[] moindexs = searchRawDictIndex("", dict, dictIdx, 1/*get 1 word*/, 
	    					false/*find matched */, currentOffset0, dictIdx.length());
    				Word word0 = new Word();
					words[i] = word0;
    				if(moindexs != null && moindexs.length == 1){
						word0.setWord(moindexs[0].getWord());
						dict.setWordOffset(moindexs[0].getPos());
						dict.setWordLength(moindexs[0].getSize());
						dict.setWordSector(moindexs[0].getSector());
						word0.setDict(dict);
						word0.insertDict(dict);
						word0.setOffset(moindexs[0].getPos());
						word0.setLength(moindexs[0].getSize());
						word0.setSector(moindexs[0].getSector());
	        			word0 = getWordTranslation(word0, context);
	    				words[i] = word0;
    				}	
    				
        			// pick again when it is the keyword or an earlier choice
        			boolean again = word != null && words[i].getWord().equals(word.getWord());
        			for (int m = 0; m < i && !again; m++) again = words[i].getWord().equals(words[m].getWord());
        			if (again && ++repicks < 100) i--;
	        	}
			} catch (Exception e) {
				Log.e(TAG, "getRandomWords: " + e.toString());
			} finally {
				try {
					if (moIdx != null){
						moIdx.close();
		            }
					if (dictIdx != null){
						dictIdx.close();
		            }
				} catch (Exception e) {
				}
			}
	        return words;
		}
		
		/**	 
		 * get translation of word 
		 * @param word
		 */
		public static Word getWordTranslation(Word word, Context context){
			Word[] words = getWordsFromFile(word.getWord(), word, context);
			return words[0];
		}
		
		/**
		 * get translation of words 
		 * @param word
		 */
		public static Word[] getWordsFromFile(String keyword, Word word, Context context){
			RandomAccessFile isDict = null;
			RandomAccessFile isRdx = null;
			List<Dict> dicts = word.getDictList();
			Word[] words = new Word[dicts.size()];
			int i = 0;
			try {
				for(Dict dict:dicts){
					// the previous dictionary's files
					if(isDict!=null) isDict.close();
					if(isRdx!=null) isRdx.close();
					if(dict.getType() == Dict.TYPE_STARDICT){
						words[i] = new Word();
						words[i].setIsLocal(true);
					    try {
					    	isDict = new RandomAccessFile(dict.getFile() + "dict", "r");
			        		isDict.seek(dict.getWordOffset());
			        		byte[] content = new byte[dict.getWordLength()];
			        		isDict.readFully(content, 0, dict.getWordLength());
			        		String trans = new String(content,"UTF-8");
			        		
							words[i].setOffset(dict.getWordOffset());
							words[i].setLength(dict.getWordLength());
							words[i].setWord(keyword);
							words[i].setTrans(trans);
							words[i].setTime(System.currentTimeMillis());
							words[i].setDict(dict);
					    } catch(Exception e) {
					    	Log.e(TAG,"getWordsFromFile TYPE_STARDICT: " + e.toString());
					    }
					} else if(dict.getType() == Dict.TYPE_PDB){
						words[i] = new Word();
						words[i].setIsLocal(true);
						lzss uncompress = new lzss();
						ByteArrayOutputStream baoslzss = null;
					    try {
					    	isRdx = new RandomAccessFile(dict.getFile() + "mordx", "r");
					    	isDict = new RandomAccessFile(dict.getFile() + "pdb", "r");
					    	isRdx.seek(4+dict.getWordSector()*8);
					    	byte[] integer = new byte[4];
					    	isRdx.read(integer);
					    	int sectionStart = ByteConverter.bytesToInt(integer);
					    	isRdx.read(integer);
					    	int sectionLength = ByteConverter.bytesToInt(integer);
					    	// the compress flag is byte 7 of record 0, whose offset is at 78
					    	isDict.seek(78);
					    	isDict.read(integer);
					    	isDict.seek(ByteConverter.bytesToInt(integer) + 7);
					    	int compressFlag = isDict.read();
					    	isDict.seek(sectionStart);
					    	byte[] buf = new byte[sectionLength];
					    	isDict.read(buf);
					    	if (compressFlag == Dict.PDB_COMPRESS_ZLIB) {
					    		Inflater inflater = new Inflater();
					    		inflater.setInput(buf);
					    		buf = inflateAll(inflater);
					    		inflater.end();
					    	} else {
							baoslzss = uncompress.uncompress(buf);
			        		buf = baoslzss.toByteArray();
					    	}
				        	byte[] content = new byte[dict.getWordLength()];
				        	int count = 0;
				        	for(int m=dict.getWordOffset();m<dict.getWordOffset()+dict.getWordLength();m++){
				        		content[count] = buf[m];
				        		count++;
				        	}
			        		String trans = new String(content,dict.getEncode());
			        		words[i].setSector(dict.getWordSector());
			        		words[i].setOffset(dict.getWordOffset());
			        		words[i].setLength(dict.getWordLength());
			        		words[i].setWord(keyword);
			        		words[i].setTrans(trans);
			        		words[i].setTime(System.currentTimeMillis());
			        		words[i].setDict(dict);
					    } catch(Exception e) {
					    	Log.e(TAG,"getWordsFromFile TYPE_PDB: " + e.toString());
					    } finally {
					    	try {
						    	if(baoslzss!=null) baoslzss.close();
					    	} catch (Exception e){
					    	}
					    }				
					} else if(dict.getType() == Dict.TYPE_MDT){
						words[i] = new Word();
						words[i].setIsLocal(true);
					    try {
					    	isDict = new RandomAccessFile(dict.getFile() + "mdt", "r");
					    	//seek to 306 for datb
					    	isDict.seek(306);
					    	byte[] skip = new byte[4];
					    	isDict.read(skip);
					    	int datab = ByteConverter.bytesToInt(skip);
					    	isDict.read(skip);
					    	Log.d(TAG, "getWordsFromFile==========seek begin " + datab +"/" + dict.getWordOffset() +"/" + dict.getWordLength());
					    	datab = datab + dict.getWordOffset();
					    	isDict.seek(datab);
				        	byte[] content = new byte[dict.getWordLength()];
				        	isDict.readFully(content, 0, dict.getWordLength());
			        		String trans = new String(content,"UTF-8");
			        		words[i].setOffset(dict.getWordOffset());
			        		words[i].setLength(dict.getWordLength());
			        		words[i].setWord(keyword);
			        		words[i].setTrans(trans);
			        		words[i].setTime(System.currentTimeMillis());
			        		words[i].setDict(dict);
					    } catch(Exception e) {
					    	Log.e(TAG,"getWordsFromFile TYPE_MDT: "+e.toString());
					    }
					} else {
						// other types take no slot
						continue;
					}
					i++;
				}
			} catch (Exception e) {
				Log.e(TAG, "getWordsFromFile: " + e.toString());
				AlertFactory.ToastLong(context, "getWordsFromFile: " + e.toString());
			} finally {
		    	if(isDict!=null) 
		    		try {
		    			isDict.close();
					} catch (Exception e2) {
					}
		    	try {
					if(isRdx!=null) isRdx.close();
				} catch (Exception e2) {
				}
			}
			return words;		
		}
		
		/**
         * Add word into history
         * @param word
         * @param context
         */
        public static boolean addWordIntoHistory(Word word, Context context) {
        	boolean isSuc = false;
        	DictHistoryDbAdapter dba = null;
            try{
           	 	dba = new DictHistoryDbAdapter(context);
           	 	dba.open();
           	 	isSuc = dba.insertData(word, Running.getInstance().getConfig().getHistoryCount())>0;
            }catch (Exception e) {
            	Log.e(TAG, "addWordIntoHistory: " + e.toString());
            	AlertFactory.ToastLong(context, "addWordIntoHistory: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return isSuc;
        }

        /**
         * Delete words in history
         * @param word
         * @param context
         */
        public static boolean deleteWordInHistory(Word word, Context context) {
    		boolean suc = false;
    		DictHistoryDbAdapter dba = null;
            try{
           	 	dba = new DictHistoryDbAdapter(context);
           	 	dba.open();
           	 	if(word.getCount()<=1) {
           	 		suc = dba.deleteData(word.getWord());
           	 	}else {
           	 		suc = dba.deleteData(word.getWord());
           	 	}
            }catch (Exception e) {
            	Log.e(TAG, "deleteWordInHistory: " + e.toString());
            	AlertFactory.ToastLong(context, "deleteWordInHistory: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return suc;
        }
        
        /**
         * Clear words in history
         * @param context
         */
        public static boolean clearHistory(Context context) {
        	DictHistoryDbAdapter dba = null;
        	boolean suc = false;
            try{
    	 		dba = new DictHistoryDbAdapter(context);
    	 		dba.open();
    	 		suc = dba.clearData();
            }catch (Exception e) {
                	Log.e(TAG, "clearHistory: " + e.toString());
                	AlertFactory.ToastLong(context, "clearHistory: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
        	        dba.close();
               } catch (Exception e) {
                }
            }
    		return suc;
        }
        
        /**
    	 * Add word into word notebook
     	 * @param word
     	 * @param context
     	 */
        public static boolean addWordIntoNotebook(Word word, Context context) {
        	DictNotebookDbAdapter dba = null;
        	boolean isSuc = false;
            try{
           	 	dba = new DictNotebookDbAdapter(context);
           	 	dba.open();
           	 	isSuc = (dba.insertData(word) > 0);
            }catch (Exception e) {
    	    	Log.e(TAG, "addWordIntoNotebook: " + e.toString());
    	    	AlertFactory.ToastLong(context, "addWordIntoNotebook: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
                 	dba.close();
                } catch (Exception e) {
                }
            }
    		return isSuc;
        }
        
        /**
    	 * Update word into word notebook
     	 * @param word
     	 * @param context
     	 */
        public static boolean updateWordIntoNotebook(Word word, Context context) {
        	DictNotebookDbAdapter dba = null;
            try{
           	 	dba = new DictNotebookDbAdapter(context);
           	 	dba.open();
           	 	return dba.updateData(word);
            }catch (Exception e) {
        		Log.e(TAG, "updateWordIntoNotebook: " + e.toString());
        		AlertFactory.ToastLong(context, "updateWordIntoNotebook: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
                 	dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }

        /**
         * Delete word from note notebook
         * @param word
         * @param context
         */
        public static boolean deleteWordInNotebook(Word word, Context context) {
    		DictNotebookDbAdapter dba = null;
            try{
           	 	dba = new DictNotebookDbAdapter(context);
           	 	dba.open();
           	 	dba.deleteData(word.getRsId());
           	 	return true;
            }catch (Exception e) {
            	Log.e(TAG, "deleteWordInNotebook: " + e.toString());
            	AlertFactory.ToastLong(context, "deleteWordInNotebook: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }
        
        /**
         * Clear words in Notebook
         * @param context
         */
        public static boolean clearNotebook(Context context) {
        	DictNotebookDbAdapter dba = null;
            try{
    	 		dba = new DictNotebookDbAdapter(context);
    	 		dba.open();
    	 		dba.clearData();
    	 		return true;
            }catch (Exception e) {
            	Log.e(TAG, "clearNotebook: " + e.toString());
            	AlertFactory.ToastLong(context, "clearNotebook: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
        	        dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }

        /** 
        * get all dicts from db
        * @param context
        */
       public static Dict[] getAllDicts(Context context){
               Dict[] dicts = {};
               DictManagerDbAdapter dba = null;
               try{
                       dba = new DictManagerDbAdapter(context);
                       dba.open();
                       dicts = dba.fetchAll();
               } catch (Exception e) {
               Log.e(TAG, "getAllDicts: " + e.toString());
               AlertFactory.ToastLong(context, "getAllDicts: " + e.toString());
               } finally {
                try{
                       // Close the database after finish the operation
                           dba.close();
               } catch (Exception e) {
               }
               }       
               return dicts;
       }

        /**
         * Update dict status, actived or deactived to dict manager
         * @param context
         * @param rsId
         * @param isActive
         */
        public static boolean updateDictActive(Context context, int rsId, boolean isActive) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	return dba.updateDictActive(rsId, isActive);
            }catch (Exception e) {
            	Log.e(TAG, "updateDictActive: " + e.toString());
            	AlertFactory.ToastLong(context, "updateDictActive: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
                 	dba.close();
	           } catch (Exception e) {
                }
            }
    		return false;
        }
        
        /**
         * Update dict color to dict manager
         * @param context
         * @param rsId
         * @param color, format is RRGGBB
         */
        public static boolean updateDictColor(Context context, int rsId, String color) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	return dba.updateDictColor(rsId, color);
            }catch (Exception e) {
        		Log.e(TAG, "updateDictColor: " + e.toString());
        		AlertFactory.ToastLong(context, "updateDictColor: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }

        /**
         * Update dict hide status to dict manager
         * @param context
         * @param rsId
         * @param isHide, false is show, true is hide
         */
        public static boolean updateDictHide(Context context, int rsId, boolean isHide) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	return dba.updateDictHide(rsId, isHide);
            }catch (Exception e) {
            	Log.e(TAG, "updateDictHide: " + e.toString());
            	AlertFactory.ToastLong(context, "updateDictHide: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }
        
        /**
         * update the dicts order into db
         * @param context
         * @param dicts
         */
        public static boolean updateDictsOrder(Context context, Dict[] dicts) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
	           	for (Dict dict : dicts) {
	           		dba.updateDictOrder(dict.getRsId(), dict.getOrder());
				}
	           	return true;
            }catch (Exception e) {
            	Log.e(TAG, "updateDictOrder: " + e.toString());
            	AlertFactory.ToastLong(context, "updateDictOrder: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
	           } catch (Exception e) {
                }
            }
    		return false;
        }

        /**
         * Delete a dict in DB and delete its index files
         * @param context
         * @param dict
         */
        public static boolean dropDict(Context context, Dict dict) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	boolean suc = dba.deleteData(dict.getRsId());
           	 	if(suc){
           	 		//delete file
            		if(dict.getType() == Dict.TYPE_STARDICT){
            			File moidx = new File(dict.getFile()+"moidx");
            			if(moidx.exists()) {
            				Log.v(TAG, "now delete index file " + dict.getFile()+"moidx");
            				return moidx.delete();
            			}

					} else if(dict.getType() == Dict.TYPE_PDB){
            			File mordx = new File(dict.getFile()+"mordx");
            			if(mordx.exists()){
            				mordx.delete();
            			}
            			File moidx = new File(dict.getFile()+"moidx");
            			if(moidx.exists()) {
            				return moidx.delete();
            			}
					} else if(dict.getType() == Dict.TYPE_MDT){
						File mdt = new File(dict.getFile()+"mdt");
						if(mdt.exists()) {
							Log.v(TAG, "now delete mdt file " + dict.getFile()+"mdt");
							return mdt.delete();
						}
					}  
           	 		return true;
           	 	} else {
           	 		Log.e(TAG, "Can not drop dict records in db ");
           	 	}
            }catch (Exception e) {
            	Log.e(TAG, "dropDict: " + e.toString());
            	AlertFactory.ToastLong(context, "dropDict: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
               } catch (Exception e) {
                }
            }
    		return false;
        }	

        /**
         * Delete the recite list of a dict
         * @param context
         * @param dict
         */
        public static boolean dropReciteListForDict(Context context, Dict dict) {
			ReciteDbAdapter dba = null;
			try {
				dba = new ReciteDbAdapter(context);
				dba.open();
				return dba.dropDict(dict.getRsId());
			} catch (Exception e) {
				Log.e(TAG, "dropReciteListForDict: " + e.toString());
				AlertFactory.ToastLong(context, "dropReciteListForDict: "
						+ e.toString());
			} finally {
				try {
					// Close the database after finish the operation
					dba.close();
				} catch (Exception e) {
				}
			}
			return false;
		}
        
        /**
         * Empty the recite list of a dict by its id
         * @param context
         * @param dictId
         */
        public static boolean emptyReciteListForDict(Context context, int dictId) {
			ReciteDbAdapter dba = null;
			try {
				dba = new ReciteDbAdapter(context);
				dba.open();
				return dba.dropDict(dictId);
			} catch (Exception e) {
				Log.e(TAG, "emptyReciteListForDict: " + e.toString());
				AlertFactory.ToastLong(context, "emptyReciteListForDict: "
						+ e.toString());
			} finally {
				try {
					// Close the database after finish the operation
					dba.close();
				} catch (Exception e) {
				}
			}
			return false;
		}

        /**
         * Update dict info into index dict table
         * @param context
         * @param dict
         */
        public static boolean updateDictInfo(Context context, Dict dict) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	return dba.updateDictInfo(dict);
            }catch (Exception e) {
            	Log.e(TAG, "updateDictInfo: " + e.toString());
            	AlertFactory.ToastLong(context, "updateDictInfo: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
	           } catch (Exception e) {
                }
            }
    		return false;
        }

        /**
         * Update dict groupPos to dict manager
         * @param context
         * @param rsId
         * @param newPos
         */
        public static boolean updateDictGroupPos(Context context, int rsId, int newPos) {
        	DictManagerDbAdapter dba = null;
            try{
           	 	dba = new DictManagerDbAdapter(context);
           	 	dba.open();
           	 	Running.getInstance().getDictActive().setGroupPos(newPos);
           	 	return dba.updateDictGroupPos(rsId, newPos);
            }catch (Exception e) {
            	Log.e(TAG, "updateDictGroupPos: " + e.toString());
            	AlertFactory.ToastLong(context, "updateDictGroupPos: " + e.toString());
            } finally {
                // Close the database after finish the operation
                try{
   	             	dba.close();
	           } catch (Exception e) {
                }
            }
    		return false;
        }

		public static String getherWordTrans(Word[] words){
			StringBuffer last = new StringBuffer();
			if(words == null || words.length == 0){
				return "";
			} else {
				last.append("<ul>");
				for(int i=0;i<words.length;i++){
					last.append("<li><font color=#" + words[i].getDict().getColor() + ">").append(words[i].getDict().getName()).append("</font></li>");
					last.append("<p>").append(words[i].getTrans()).append("</p>");
				}
				last.append("</ul>");
			}
			return last.toString();
		}
		
		public static String getherWordTrans(Word[] words, String[] dictnames){
			StringBuffer last = new StringBuffer();
			if(words == null || words.length == 0){
				return "";
			} else {
				last.append("<ul>");
				for(int i=0;i<words.length;i++){
					last.append("<li>").append(dictnames[i]).append("</li>");
					last.append("<p>").append(words[i].getTrans()).append("</p>");
				}
				last.append("</ul>");
			}
			return last.toString();
		}

		public static String formatKetWordForSQL(String word){
			String newword = word;
			if(word.indexOf(39)<0) return newword;
			newword = word.replaceAll("\\'","''");
			return newword;
		}
		
		public static String[] getWordsStringList(Word[] words) {
			if (words != null) {
				String[] results = new String[words.length];
				int j = words.length;
				for (int i = 0; i < j; i++) {
					results[i] = words[i].getWord();
				}
				return results;
			} else {
				return new String[] {};
			}
		}

		public static String formatOutput(String input){
			String out = input;
			out = out.replaceAll("\\</>","<br>").replaceAll("\\\n","<br>").replaceAll("\\\\n","<br>");
			out = CommonFunc.replaceAll(out, "<br>  --", "<br>");
			return out;
		}
		
		public static String formatOutputSpecs(String input, Dict dict){
			String out = input;
			out = out.replaceAll("\\</>","<br>").replaceAll("\\\n","<br>").replaceAll("\\\\n","<br>");
			out = CommonFunc.replaceAll(out, "<br>  --", "<br>");
			out = hyperC(fontC(out));
			if (dict.getType() == Dict.TYPE_PDB) {
				out = filterSTE(out);
			}
			char tag1 = 30;char tag2 = 31;
			if(out.indexOf(tag1)>0&&out.indexOf(tag2)>0
				&&dict.getFile().length()>0){
				String path = dict.getFile();
				String name = path.substring(path.lastIndexOf('/'),path.length()-1);
				String imagepath = path.substring(0,path.lastIndexOf('/')) + name + "/";
				String tagb = "src=" + new String(new byte[]{34, 30});
				String tage = new String(new byte[]{31,34});
				out = CommonFunc.replaceAll(out, tagb, "src=\""+imagepath);
				out = CommonFunc.replaceAll(out, tage, "\"");
			}
			return out;
		}
		
		private static  String hyperC(String source) {
			source = CommonFunc.replaceAll(source, "href=\"entry", "href='bword");
			source = CommonFunc.replaceAll(source, "href=\"bword", "href='bword");
			source = CommonFunc.replaceAll(source, "<A href", "<a href");
			source = CommonFunc.replaceAll(source, "</A>", "</a>");
	        StringBuffer ret = new StringBuffer(source);
	        try {
		        String toReplace = "<a href='bword://";
		        int idx = source.lastIndexOf(toReplace);
		        
		        if (idx != -1) {
		            int nextgt = source.indexOf(">", idx);
		            int nextlinkend = source.indexOf("</a>", nextgt);
		            ret.replace(nextlinkend, nextlinkend + 4, " ");
		            ret.replace(idx, nextgt + 1, "@");
		        } 
		
		        while (true) {
		            idx = source.lastIndexOf(toReplace, idx - 1);
		            if (idx == -1) {
		                break;
		            }
		            int nextgt = source.indexOf(">", idx);
		            int nextlinkend = source.indexOf("</a>", nextgt);
		            ret.replace(nextlinkend, nextlinkend + 4, " ");
		            ret.replace(idx, nextgt + 1, "@");
		        }
			} catch (Exception e) {
				Log.e(TAG, "hyperC: " + e.toString());
			}
	        return ret.toString();
	    }

	    private static String fontC(String source) {
	        StringBuffer ret = new StringBuffer(source);
	        
	        try {
		        String toReplace = "[font ";
		        int idx = source.lastIndexOf(toReplace);
		        		        
		        if (idx != -1) {
		            int nextgt = source.indexOf("]", idx);
		            int nextlinkend = source.indexOf("[/font]", nextgt);
		            ret.replace(nextlinkend, nextlinkend + 7, "</font>");
		            ret.replace(nextgt, nextgt+1, ">");
		            ret.replace(idx, idx + 6, "<font ");
		        } 
		
		        while (true) {
		            idx = source.lastIndexOf(toReplace, idx - 1);
		            if (idx == -1) {
		                break;
		            }
		            int nextgt = source.indexOf("]", idx);
		            int nextlinkend = source.indexOf("[/font]", nextgt);
		            ret.replace(nextlinkend, nextlinkend + 7, "</font>");
		            ret.replace(nextgt, nextgt+1, ">");
		            ret.replace(idx, idx + 6, "<font ");
		        }
			} catch (Exception e) {
				Log.e(TAG, "hyperC: " + e.toString());
			}
	        return ret.toString();
	    }
	    
	    private static String filterSTE(String source) {
	    	source = CommonFunc.replaceAll(source, "//STEHORIZONTALLINE//\\n","<hr>");
	    	
	    	source = CommonFunc.replaceAll(source, "//STELINEBREAK//", "<br/>");
	    	source = CommonFunc.replaceAll(source, "//STECENTERALIGN//", "");
	    	source = CommonFunc.replaceAll(source, "//STEHYPERLINK=", "<u>");
	    	source = CommonFunc.replaceAll(source, "\u0001//", "</u>");
	    	
	    	source = CommonFunc.replaceAll(source, "//STEGRAYFONT//", "<i>");
	    	source = CommonFunc.replaceAll(source, "//STECURRENTFONT//", "</i>");
	    	
	    	source = CommonFunc.replaceAll(source, "//STEBOLDFONT//", "<b>");
	    	source = CommonFunc.replaceAll(source, "//STESTDFONT//", "</b>");
	    	source = CommonFunc.replaceAll(source, "//STEBOLDFONT//", "<big>");
	    	source = CommonFunc.replaceAll(source, "//STESTDFONT//", "</big>");
	    	
	    	source = CommonFunc.replaceAll(source, "//STEREDFONT//", "<sup>");
	    	source = CommonFunc.replaceAll(source, "//STECURRENTFONT//", "</sup>");
	    	source = CommonFunc.replaceAll(source, "//STEGRAYFONT//", "<small>");
	    	source = CommonFunc.replaceAll(source, "//STECURRENTFONT//", "</small>");
	    	return source;
	    }
}
