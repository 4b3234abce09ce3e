/*
 * Turns a downloaded XML list of dictionaries into DownloadDict objects, groups them by language
 * pair, and caches the raw list text in a file on external storage. parseOnlineDictXML swaps the
 * five predefined XML entities for UKEY markers before parsing, then passes each text field
 * through defilter and then cv to get plain characters back. getLangPair builds a table keyed by
 * language ids. getlangList and getDictsFromLanpairId walk that table's keys in the same
 * enumeration order, so an index taken from the first picks the matching pair in the second when
 * both get the same unchanged table. saveList and readList share one file path, and readList
 * ignores a file older than EXPIRED_TIME.
 */
package net.dallafen.momemofree.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dallafen.momemofree.data.DownloadDict;
import net.dallafen.momemofree.data.Setting;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DownloadDictFunc {
	private static final String TAG = "DownloadDictFunc";
	
	public static String XML_ENCODE = "UTF-8";
	public static String filename = "dtlist";
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in an int before widening to
	 * long.
	 */
	public static long EXPIRED_TIME = 1000*60*60*24*7;
	/**
	 * Wrapped around an entity name as a marker, so "&amp;" becomes "=/=amp=/=" during parsing.
	 */
	public static String UKEY = "=/=";
	
	/**
	 * Returns an array with one entry per dict element, or null after a log entry and a long toast
	 * if anything fails: no "<?xml" in the input, no dicts element, a missing child tag or a
	 * non-numeric id, count or size.
	 */
	public static DownloadDict[] parseOnlineDictXML(Context context, String strxml) {
		DownloadDict[] dicts = null;
		InputStream ips = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed document where the parser allows it
            try {
            	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {}
            DocumentBuilder db = dbf.newDocumentBuilder();

            // xml encode rule
            
            strxml = strxml.substring(strxml.indexOf("<?xml"));
            // The markers pass through the parser as plain text; each field is turned back into
            // characters below.
            strxml = enfilter(strxml);
            
            // Encoding and decoding with the same charset lets the string pass through the byte
            // stream unchanged.
            ips = new ByteArrayInputStream(strxml.getBytes(XML_ENCODE));
            InputSource is = new InputSource(new InputStreamReader(ips, XML_ENCODE));
            Document doc = db.parse(is);

            // With no dicts element, item(0) is null and the next call throws, so the method
            // returns null.
            Element el_dicts = (Element) doc.getElementsByTagName("dicts").item(0);
            NodeList nl_dict = el_dicts.getElementsByTagName("dict");
            int countAll = nl_dict.getLength();
            Log.v(TAG, "dicts count all:"+countAll);
            dicts = new DownloadDict[countAll];
            for ( int i=0; i<countAll; i++ ) {
            	dicts[i] = new DownloadDict();
            	Element el = (Element) nl_dict.item(i);
            	// Each lookup takes the first matching descendant; a missing tag yields null and
            	// getCharacterDataFromElement then throws, failing the whole list.
            	Element el_id = (Element) el.getElementsByTagName("dictid").item(0);
            	Element el_name = (Element) el.getElementsByTagName("name").item(0);
            	Element el_count = (Element) el.getElementsByTagName("count").item(0);
            	Element el_size = (Element) el.getElementsByTagName("size").item(0);
            	Element el_desc = (Element) el.getElementsByTagName("desc").item(0);
            	Element el_preview = (Element) el.getElementsByTagName("preview").item(0);
            	Element el_lanfromid = (Element) el.getElementsByTagName("lanfromid").item(0);
            	Element el_lantoid = (Element) el.getElementsByTagName("lantoid").item(0);
            	Element el_lanfrom = (Element) el.getElementsByTagName("lanfrom").item(0);
            	Element el_lanto = (Element) el.getElementsByTagName("lanto").item(0);
            	NodeList nl_filename = el.getElementsByTagName("filename");
            	Element el_filename = (Element) nl_filename.item(0);
            	
            	// For example "A =/=amp=/= B" becomes "A &amp; B" through defilter, then "A & B"
            	// through cv.
            	dicts[i].setName(cv ( defilter (getCharacterDataFromElement(el_name) ) ) );
            	// Empty or non-numeric text makes parseInt throw, so a single bad field discards
            	// every dictionary.
            	dicts[i].setId( Integer.parseInt( getCharacterDataFromElement ( el_id ) ) );
            	dicts[i].setCount( Integer.parseInt( getCharacterDataFromElement ( el_count ) ) );
            	dicts[i].setSize( Integer.parseInt( getCharacterDataFromElement ( el_size ) ) );
            	dicts[i].setDesc ( cv ( defilter (getCharacterDataFromElement ( el_desc ) ) ) );
            	dicts[i].setPreview( cv ( defilter ( getCharacterDataFromElement ( el_preview ) ) ) );
            	dicts[i].setLanFrom(Integer.parseInt(getCharacterDataFromElement(el_lanfromid)));
            	dicts[i].setLanTo(Integer.parseInt(getCharacterDataFromElement(el_lantoid)));
            	dicts[i].setLanFromValue(cv(defilter(getCharacterDataFromElement(el_lanfrom))));
            	dicts[i].setLanToValue(cv(defilter(getCharacterDataFromElement(el_lanto))));
            	dicts[i].setFilename(cv(defilter(getCharacterDataFromElement(el_filename))));
            }
        } catch (Exception e) {
            Log.e(TAG, "parseOnlineDictXML: "+e.toString());
            AlertFactory.ToastLong(context, "parseOnlineDictXML: "+e.toString());
            return null;
        } finally {
        	try {
        		if (ips != null)
        			ips.close();
        	} catch (Exception e) {}
        }
        
        return dicts;
	}
	
	/**
	 * Reads only the element's first child: a text node or other character-data node such as CDATA
	 * gives its data. No children or a non-text first child gives "". Throws if the element itself
	 * is null.
	 */
	public static String getCharacterDataFromElement(Element e) {
		String cdata = "";
		Node child = e.getFirstChild();
		if(child != null && child.getNodeType()==Node.TEXT_NODE) {
			cdata = child.getNodeValue();
		} else if(child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			cdata = cd.getData();
		}
		return cdata;
	}
	
	/**
	 * Keys join the numeric ids, so from 3 and to 5 give "3-5". A later dict with the same pair
	 * replaces the earlier one, leaving one representative per pair.
	 */
	public static Hashtable<String, DownloadDict> getLangPair(DownloadDict[] dicts) {
		Hashtable<String, DownloadDict> pair = new Hashtable<String, DownloadDict>();
		int j = dicts.length;
		for (int i=0; i<j; i++) {
			pair.put(dicts[i].getLanFrom() + "-" + dicts[i].getLanTo(), dicts[i]);
		}
		return pair;
	}
	
	/**
	 * Filled in key enumeration order with labels like "English -> French"; the array length
	 * equals the number of pairs.
	 */
	public static String[] getlangList(Hashtable<String,DownloadDict> lanpair) {
		String[] last = new String[lanpair.size()];
		int i=0;
		Enumeration<String> k = lanpair.keys();
		while(k.hasMoreElements()) {
			String key = k.nextElement();
			DownloadDict dict = lanpair.get(key);
			last[i] = dict.getLanFromValue() + " -> " + dict.getLanToValue();
			i++;
		}
		return last;
	}
	
	/**
	 * Skips id keys and takes the next one as the chosen pair. If id is negative or not less than
	 * the number of pairs, dict stays null and an empty array is returned. Otherwise every dict
	 * with the same from and to ids is collected, growing the array one entry at a time.
	 */
	public static DownloadDict[] getDictsFromLanpairId(
			DownloadDict[] dicts, Hashtable<String,DownloadDict> lanpair, int id) {
		DownloadDict[] last = new DownloadDict[0];
		
		int p=0;
		Enumeration<String> k = lanpair.keys();
		String key= null;
		DownloadDict dict = null;
		while(k.hasMoreElements()) {
			if (p == id) {
				key = k.nextElement();
				dict = lanpair.get(key);
				break;
			}
			k.nextElement();
			p++;
		}
		
		int j = dicts.length;
		for (int i=0; i<j; i++) {
			if (dict != null 
					&& dict.getLanFrom() == dicts[i].getLanFrom()
					&& dict.getLanTo() == dicts[i].getLanTo()) {
				last = DownloadDict.appendArray(last, dicts[i]);
			}
		}
		
		return last;
	}

	
	/**
	 * Plain text replacement over the whole document; defilter reverses it marker by marker.
	 */
	public static String enfilter(String strxml) {
		strxml = strxml.replace("&amp;", UKEY+"amp"+UKEY);
		strxml = strxml.replace("&lt;", UKEY+"lt"+UKEY);
		strxml = strxml.replace("&gt;", UKEY+"gt"+UKEY);
		strxml = strxml.replace("&quot;", UKEY+"quot"+UKEY);
		strxml = strxml.replace("&apos;", UKEY+"apos"+UKEY);
		return strxml;
	}

	public static String defilter(String strxml) {
		strxml = strxml.replace(UKEY+"amp"+UKEY, "&amp;");
		strxml = strxml.replace(UKEY+"lt"+UKEY, "&lt;");
		strxml = strxml.replace(UKEY+"gt"+UKEY, "&gt;");
		strxml = strxml.replace(UKEY+"quot"+UKEY, "&quot;");
		strxml = strxml.replace(UKEY+"apos"+UKEY, "&apos;");
		return strxml;
	}
	
	/**
	 * Turns the five entity references into their characters, for text that defilter has restored
	 * to entity form.
	 */
	public static String cv(String str) {
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&quot;", "\"");
		str = str.replace("&apos;", "'");
		// last, so an escaped entity name stays as text
		str = str.replace("&amp;", "&");
		return str;
	}
	
	/**
	 * Overwrites external storage root + CFG_DATAPATH + "dtlist". A failure is only logged, so the
	 * caller cannot tell whether the list was saved.
	 */
	public static void saveList(String content) {
		File sdcard = Environment.getExternalStorageDirectory();
		String filepath = sdcard.getAbsolutePath() + Setting.CFG_DATAPATH + filename;
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(filepath), XML_ENCODE);
			writer.write(content);
		} catch (Exception e) {
			Log.e(TAG, "saveList: "+e.toString());
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Returns null when the file is missing, expired or unreadable, so the caller can fall back to
	 * downloading.
	 */
	public static String readList() {
		File sdcard = Environment.getExternalStorageDirectory();
		String filepath = sdcard.getAbsolutePath() + Setting.CFG_DATAPATH + filename;
		File file = new File(filepath);
		String last = null;
		
		if (!file.exists())
			return last;
		
		long now = System.currentTimeMillis();
		// A file modified eight days ago is 691,200,000 ms old, above 604,800,000, so it counts as
		// expired.
		if (now - file.lastModified() > EXPIRED_TIME)
			return last;
		
		// Reads in 16 KB chunks into memory and decodes only once at the end, so a multibyte
		// character split across two chunks still decodes correctly.
		byte[] buff = new byte[16384];
		InputStream input = null;
		try {
			input = new FileInputStream(filepath);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while(true) {
				int bytesReaded = input.read(buff);
				if (bytesReaded == -1)
					break;
				outStream.write(buff, 0, bytesReaded);
			}
			last = new String(outStream.toByteArray(), XML_ENCODE);
		} catch (Exception e) {
			Log.e(TAG, "saveList: "+e.toString());
			return null;
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {}
		}
		
		return last;
	}
}
