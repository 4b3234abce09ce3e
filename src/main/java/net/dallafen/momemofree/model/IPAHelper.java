package net.dallafen.momemofree.model;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Hashtable;

public class IPAHelper {

    private static final String TAG = "IPAHelper";
    public final static int IPATYPE_UNKNOWN = 0;
    public final static int IPATYPE_UNICODE = 1;
    public final static int IPATYPE_KINGSOFT = 2;
    public final static int IPATYPE_QQSSBDC = 3;
    public final static int IPATYPE_SUPERMEMO = 4;
    public final static int IPATYPE_SUGARMEMO = 5;
    public final static int IPATYPE_ROADLINGUA = 6;
    public final static int IPATYPE_OKMEMO = 7;
    public final static int IPATYPE_KDICGMX = 8;

    public static String FONT_NAME = "ip769292.ttf";
    public static android.graphics.Typeface ipaFace = null;
    public static Hashtable<String, String> TABLE_IPA = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_KINGSOFT = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_QQSSBDC = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_SUPERMEMO = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_SUGARMEMO = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_ROADLINGUA = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_OKMEMO = new Hashtable<String, String>();

    public static Hashtable<String, String> TABLE_KDICGMX = new Hashtable<String, String>();

    public static void importTableIpa() {
        IPAHelper.TABLE_IPA.put("\u0251", "\uf041");
        IPAHelper.TABLE_IPA.put("\u0250", "\uf036");
        IPAHelper.TABLE_IPA.put("\u0252", "\uf051");
        IPAHelper.TABLE_IPA.put("\u00e6", "\uf07b");
        IPAHelper.TABLE_IPA.put("\u0253", "\uf080");
        IPAHelper.TABLE_IPA.put("\u0299", "\uf081");
        IPAHelper.TABLE_IPA.put("\u03b2", "\uf042");
        IPAHelper.TABLE_IPA.put("\u0254", "\uf04f");
        IPAHelper.TABLE_IPA.put("\u0255", "\uf082");
        IPAHelper.TABLE_IPA.put("\u00e7", "\uf043");
        IPAHelper.TABLE_IPA.put("\u0257", "\uf085");
        IPAHelper.TABLE_IPA.put("\u0256", "\uf086");
        IPAHelper.TABLE_IPA.put("\u00f0", "\uf044");
        IPAHelper.TABLE_IPA.put("\u02a4", "\uf064\uf05a");
        IPAHelper.TABLE_IPA.put("\u0259", "\uf040");
        IPAHelper.TABLE_IPA.put("\u0258", "\uf088");
        IPAHelper.TABLE_IPA.put("\u025a", "\uf088");
        IPAHelper.TABLE_IPA.put("\u025b", "\uf045");
        IPAHelper.TABLE_IPA.put("\u025e", "\uf089");
        IPAHelper.TABLE_IPA.put("\u025f", "\uf08a");
        IPAHelper.TABLE_IPA.put("\u0284", "\uf08a");
        IPAHelper.TABLE_IPA.put("\u0261", "\uf067");
        IPAHelper.TABLE_IPA.put("\u0260", "\uf08b");
        IPAHelper.TABLE_IPA.put("\u0262", "\uf08c");
        IPAHelper.TABLE_IPA.put("\u029b", "\uf08d");
        IPAHelper.TABLE_IPA.put("\u0266", "\uf08f");
        IPAHelper.TABLE_IPA.put("\u0267", "\uf090");
        IPAHelper.TABLE_IPA.put("\u0127", "\uf091");
        IPAHelper.TABLE_IPA.put("\u0265", "\uf048");
        IPAHelper.TABLE_IPA.put("\u029c", "\uf092");
        IPAHelper.TABLE_IPA.put("\u0268", "\uf031");
        IPAHelper.TABLE_IPA.put("\u026a", "\uf049");
        IPAHelper.TABLE_IPA.put("\u029d", "\uf09a");
        IPAHelper.TABLE_IPA.put("\u026d", "\uf09f");
        IPAHelper.TABLE_IPA.put("\u026c", "\uf04b");
        IPAHelper.TABLE_IPA.put("\u026b", "\uf035");
        IPAHelper.TABLE_IPA.put("\u026e", "\uf0a1");
        IPAHelper.TABLE_IPA.put("\u029f", "\uf0a2");
        IPAHelper.TABLE_IPA.put("\u0271", "\uf046");
        IPAHelper.TABLE_IPA.put("\u026f", "\uf04d");
        IPAHelper.TABLE_IPA.put("\u014b", "\uf04e");
        IPAHelper.TABLE_IPA.put("\u0273", "\uf0a9");
        IPAHelper.TABLE_IPA.put("\u0272", "\uf04a");
        IPAHelper.TABLE_IPA.put("\u0274", "\uf0aa");
        IPAHelper.TABLE_IPA.put("\u00f8", "\uf032");
        IPAHelper.TABLE_IPA.put("\u0275", "\uf038");
        IPAHelper.TABLE_IPA.put("\u0278", "\uf0ad");
        IPAHelper.TABLE_IPA.put("\u03b8", "\uf054");
        IPAHelper.TABLE_IPA.put("\u0153", "\uf039");
        IPAHelper.TABLE_IPA.put("\u0276", "\uf026");
        IPAHelper.TABLE_IPA.put("\u0298", "\uf0ab");
        IPAHelper.TABLE_IPA.put("\u0279", "\uf0a3");
        IPAHelper.TABLE_IPA.put("\u027a", "\uf0fb");
        IPAHelper.TABLE_IPA.put("\u027e", "\uf034");
        IPAHelper.TABLE_IPA.put("\u027b", "\uf0a5");
        IPAHelper.TABLE_IPA.put("\u0280", "\uf0b3");
        IPAHelper.TABLE_IPA.put("\u0281", "\uf052");
        IPAHelper.TABLE_IPA.put("\u027d", "\uf0b1");
        IPAHelper.TABLE_IPA.put("\u0282", "\uf0b4");
        IPAHelper.TABLE_IPA.put("\u0283", "\uf053");
        IPAHelper.TABLE_IPA.put("\u0288", "\uf0b5");
        IPAHelper.TABLE_IPA.put("\u02a7", "\uf074\uf053");
        IPAHelper.TABLE_IPA.put("\u0289", "\uf0bb");
        IPAHelper.TABLE_IPA.put("\u028b", "\uf050");
        IPAHelper.TABLE_IPA.put("\u028a", "\uf055");
        IPAHelper.TABLE_IPA.put("\u028c", "\uf056");
        IPAHelper.TABLE_IPA.put("\u0263", "\uf047");
        IPAHelper.TABLE_IPA.put("\u0264", "\uf037");
        IPAHelper.TABLE_IPA.put("\u028d", "\uf057");
        IPAHelper.TABLE_IPA.put("\u03c7", "\uf058");
        IPAHelper.TABLE_IPA.put("\u028e", "\uf04c");
        IPAHelper.TABLE_IPA.put("\u028f", "\uf059");
        IPAHelper.TABLE_IPA.put("\u0291", "\uf0bf");
        IPAHelper.TABLE_IPA.put("\u0290", "\uf0c0");
        IPAHelper.TABLE_IPA.put("\u0292", "\uf05a");
        IPAHelper.TABLE_IPA.put("\u0294", "\uf03f");
        IPAHelper.TABLE_IPA.put("\u02a1", "\uf0c1");
        IPAHelper.TABLE_IPA.put("\u0295", "\uf0b6");
        IPAHelper.TABLE_IPA.put("\u02a2", "\uf0c3");
        IPAHelper.TABLE_IPA.put("\u01c0", "\uf0c5");
        IPAHelper.TABLE_IPA.put("\u01c1", "\uf0c7");
        IPAHelper.TABLE_IPA.put("\u01c2", "\uf0c6");
        IPAHelper.TABLE_IPA.put("\u01c3", "\uf021");
        IPAHelper.TABLE_IPA.put("\u02c8", "\uf0ea");
        IPAHelper.TABLE_IPA.put("\u02cc", "\uf0d9");
        IPAHelper.TABLE_IPA.put("\u02d0", "\uf03a");
        IPAHelper.TABLE_IPA.put("\u02d1", "\uf0eb");
        IPAHelper.TABLE_IPA.put("\u02bc", "\uf0a4");

        IPAHelper.TABLE_IPA.put("\u02b4", "\uf022");
        IPAHelper.TABLE_IPA.put("\u02b0", "\uf08e");
        IPAHelper.TABLE_IPA.put("\u02b1", "\uf08e");
        IPAHelper.TABLE_IPA.put("\u02b7", "\uf0bd");
        IPAHelper.TABLE_IPA.put("\u02e0", "\uf0bc");
        IPAHelper.TABLE_IPA.put("\u02e4", "\uf0c2");
        IPAHelper.TABLE_IPA.put("\u02de", "\uf060");
        IPAHelper.TABLE_IPA.put("\u2193", "\uf0c8");
        IPAHelper.TABLE_IPA.put("\u2191", "\uf0c9");
        IPAHelper.TABLE_IPA.put("\u2192", "\uf03e");
        IPAHelper.TABLE_IPA.put("\u2197", "\uf0cb");
        IPAHelper.TABLE_IPA.put("\u2198", "\uf0ca");
        IPAHelper.TABLE_IPA.put("3", "\uf021");
        IPAHelper.TABLE_IPA.put("4", "\uf0e5");
        IPAHelper.TABLE_IPA.put("5", "\uf023");
        IPAHelper.TABLE_IPA.put("6", "\uf024");
        IPAHelper.TABLE_IPA.put("9", "\uf022");
        IPAHelper.TABLE_IPA.put("@", "\uf028");
        IPAHelper.TABLE_IPA.put("A", "\uf029");
        IPAHelper.TABLE_IPA.put("B", "\uf02a");
        IPAHelper.TABLE_IPA.put("C", "\uf02b");
        IPAHelper.TABLE_IPA.put("D", "\uf02c");
        IPAHelper.TABLE_IPA.put("E", "\uf02d");
        IPAHelper.TABLE_IPA.put("F", "\uf02e");
        IPAHelper.TABLE_IPA.put("G", "\uf02f");
        IPAHelper.TABLE_IPA.put("\u0091", "\uf05b");
        IPAHelper.TABLE_IPA.put("\u0092", "\uf05c");
        IPAHelper.TABLE_IPA.put("\u0093", "\uf05d");
        IPAHelper.TABLE_IPA.put("X", "\uf03a");
        IPAHelper.TABLE_IPA.put("\u0097", "\uf061");
        IPAHelper.TABLE_IPA.put("\u0098", "\uf062");
        IPAHelper.TABLE_IPA.put("\u0099", "\uf063");
        IPAHelper.TABLE_IPA.put("\u0100", "\uf064");
        IPAHelper.TABLE_IPA.put("\u0101", "\uf065");
        IPAHelper.TABLE_IPA.put("\u0102", "\uf066");
        IPAHelper.TABLE_IPA.put("\u0103", "\uf067");
        IPAHelper.TABLE_IPA.put("\u0104", "\uf068");
        IPAHelper.TABLE_IPA.put("\u0105", "\uf069");
        IPAHelper.TABLE_IPA.put("\u0106", "\uf06a");
        IPAHelper.TABLE_IPA.put("\u0107", "\uf06b");
        IPAHelper.TABLE_IPA.put("\u0108", "\uf06c");
        IPAHelper.TABLE_IPA.put("\u0109", "\uf06d");
        IPAHelper.TABLE_IPA.put("\u0110", "\uf06e");
        IPAHelper.TABLE_IPA.put("\u0111", "\uf06f");
        IPAHelper.TABLE_IPA.put("\u0112", "\uf070");
        IPAHelper.TABLE_IPA.put("\u0113", "\uf071");
        IPAHelper.TABLE_IPA.put("\u0114", "\uf072");
        IPAHelper.TABLE_IPA.put("\u0115", "\uf073");
        IPAHelper.TABLE_IPA.put("\u0116", "\uf074");
        IPAHelper.TABLE_IPA.put("\u0117", "\uf075");
        IPAHelper.TABLE_IPA.put("\u0118", "\uf076");
        IPAHelper.TABLE_IPA.put("\u0119", "\uf077");
        IPAHelper.TABLE_IPA.put("\u0120", "\uf078");
        IPAHelper.TABLE_IPA.put("\u0121", "\uf079");
        IPAHelper.TABLE_IPA.put("\u0122", "\uf07a");
        IPAHelper.TABLE_IPA.put("\u04d9", "\uf040");
        IPAHelper.TABLE_IPA.put("\u02cf", "\uf0d9");
        IPAHelper.TABLE_IPA.put("\u0454", "\uf045");
        IPAHelper.TABLE_IPA.put("\u1e37", "\uf09f");

    }

    public static void importTableKINGSOFT() {

        IPAHelper.TABLE_KINGSOFT.put("C", "\u0254");
        IPAHelper.TABLE_KINGSOFT.put("R", "\u0254");
        IPAHelper.TABLE_KINGSOFT.put("B", "\u0251");
        IPAHelper.TABLE_KINGSOFT.put("a", "\u0251");
        IPAHelper.TABLE_KINGSOFT.put("E", "\u0259");
        IPAHelper.TABLE_KINGSOFT.put("Q", "\u028c");
        IPAHelper.TABLE_KINGSOFT.put("W", "\u03b8");
        IPAHelper.TABLE_KINGSOFT.put("T", "\u00f0");
        IPAHelper.TABLE_KINGSOFT.put("F", "\u0283");
        IPAHelper.TABLE_KINGSOFT.put("V", "\u0292");
        IPAHelper.TABLE_KINGSOFT.put("N", "\u014b");
        IPAHelper.TABLE_KINGSOFT.put("A", "\u00e6");
        IPAHelper.TABLE_KINGSOFT.put("Z", "\u025b");
        IPAHelper.TABLE_KINGSOFT.put("J", "\u028a");

        IPAHelper.TABLE_KINGSOFT.put("u", "u");
        IPAHelper.TABLE_KINGSOFT.put("i", "i");
        IPAHelper.TABLE_KINGSOFT.put("I", "I");

        IPAHelper.TABLE_KINGSOFT.put("5", "\u02c8");
        IPAHelper.TABLE_KINGSOFT.put("`", "`");
        IPAHelper.TABLE_KINGSOFT.put("7", "\u02cc");

        IPAHelper.TABLE_KINGSOFT.put("9", ",");

        IPAHelper.TABLE_KINGSOFT.put("^", "g");

        IPAHelper.TABLE_KINGSOFT.put("\\", "\u025c");
        IPAHelper.TABLE_KINGSOFT.put("P", "\u0275");
        IPAHelper.TABLE_KINGSOFT.put("U", "u");

        IPAHelper.TABLE_KINGSOFT.put("L", "\u025a");
        IPAHelper.TABLE_KINGSOFT.put("=", "\u0303");
        IPAHelper.TABLE_KINGSOFT.put("D", "\u00e3");
        IPAHelper.TABLE_KINGSOFT.put("S", "\u0254");
        IPAHelper.TABLE_KINGSOFT.put("Y", "\u025b");
    }

    public static void importTableQQSSBDC() {

        IPAHelper.TABLE_QQSSBDC.put("6", "\u0254");
        IPAHelper.TABLE_QQSSBDC.put("1", "\u0251");
        IPAHelper.TABLE_QQSSBDC.put("3", "\u0259");
        IPAHelper.TABLE_QQSSBDC.put("2", "\u028c");
        IPAHelper.TABLE_QQSSBDC.put("0", "\u03b8");
        IPAHelper.TABLE_QQSSBDC.put("8", "\u00f0");
        IPAHelper.TABLE_QQSSBDC.put("7", "\u0283");
        IPAHelper.TABLE_QQSSBDC.put("=", "\u0292");
        IPAHelper.TABLE_QQSSBDC.put("9", "\u014b");
        IPAHelper.TABLE_QQSSBDC.put("5", "\u00e6");
        IPAHelper.TABLE_QQSSBDC.put("4", "\u025b");
        IPAHelper.TABLE_QQSSBDC.put("u", "\u028a");

        IPAHelper.TABLE_QQSSBDC.put("i", "i");
        IPAHelper.TABLE_QQSSBDC.put("'", "\u02c8");
        IPAHelper.TABLE_QQSSBDC.put(";", "\u02cc");

        IPAHelper.TABLE_QQSSBDC.put("g", "g");
    }

    public static void importTableSUPERMEMO() {

        IPAHelper.TABLE_SUPERMEMO.put("0", "\u0254");
        IPAHelper.TABLE_SUPERMEMO.put("1", "\u0251");
        IPAHelper.TABLE_SUPERMEMO.put("2", "\u0259");
        IPAHelper.TABLE_SUPERMEMO.put("3", "\u028c");
        IPAHelper.TABLE_SUPERMEMO.put("4", "\u03b8");
        IPAHelper.TABLE_SUPERMEMO.put("5", "\u00f0");
        IPAHelper.TABLE_SUPERMEMO.put("6", "\u0283");
        IPAHelper.TABLE_SUPERMEMO.put("7", "\u0292");
        IPAHelper.TABLE_SUPERMEMO.put("8", "\u014b");
        IPAHelper.TABLE_SUPERMEMO.put("9", "\u00e6");
        IPAHelper.TABLE_SUPERMEMO.put("/", "\u025b");
        IPAHelper.TABLE_SUPERMEMO.put("u", "\u028a");

        IPAHelper.TABLE_SUPERMEMO.put("i", "i");
        IPAHelper.TABLE_SUPERMEMO.put("'", "\u02c8");
        IPAHelper.TABLE_SUPERMEMO.put("`", "`");
        IPAHelper.TABLE_SUPERMEMO.put(",", "\u02cc");

        IPAHelper.TABLE_SUPERMEMO.put(",", ",");
        IPAHelper.TABLE_SUPERMEMO.put("g", "g");

        IPAHelper.TABLE_SUPERMEMO.put("2", "\u0275");
        IPAHelper.TABLE_SUPERMEMO.put("u", "u");
    }

    public static void importTableSUGARMEMO() {

        IPAHelper.TABLE_SUGARMEMO.put("O", "\u0254");
        IPAHelper.TABLE_SUGARMEMO.put("a", "\u0251");
        IPAHelper.TABLE_SUGARMEMO.put("a", "\u0251");
        IPAHelper.TABLE_SUGARMEMO.put("E", "\u0259");
        IPAHelper.TABLE_SUGARMEMO.put("A", "\u028c");
        IPAHelper.TABLE_SUGARMEMO.put("Q", "\u03b8");
        IPAHelper.TABLE_SUGARMEMO.put("T", "\u00f0");
        IPAHelper.TABLE_SUGARMEMO.put("S", "\u0283");
        IPAHelper.TABLE_SUGARMEMO.put("Z", "\u0292");
        IPAHelper.TABLE_SUGARMEMO.put("N", "\u014b");
        IPAHelper.TABLE_SUGARMEMO.put("X", "\u00e6");
        IPAHelper.TABLE_SUGARMEMO.put("e", "\u025b");
        IPAHelper.TABLE_SUGARMEMO.put("U", "\u028a");

        IPAHelper.TABLE_SUGARMEMO.put("i", "i");
        IPAHelper.TABLE_SUGARMEMO.put("'", "\u02c8");
        IPAHelper.TABLE_SUGARMEMO.put("`", "`");
        IPAHelper.TABLE_SUGARMEMO.put("M", "\u02cc");
        IPAHelper.TABLE_SUGARMEMO.put("M", ",");

        IPAHelper.TABLE_SUGARMEMO.put("g", "g");

        IPAHelper.TABLE_SUGARMEMO.put("B", "\u025c");
        IPAHelper.TABLE_SUGARMEMO.put("E", "\u0275");
        IPAHelper.TABLE_SUGARMEMO.put("u", "u");
    }

    public static void importTableROADLINGUA() {

        IPAHelper.TABLE_ROADLINGUA.put("O", "\u0254");
        IPAHelper.TABLE_ROADLINGUA.put("Q", "\u0251");
        IPAHelper.TABLE_ROADLINGUA.put("a", "\u0259");
        IPAHelper.TABLE_ROADLINGUA.put("o", "\u028c");
        IPAHelper.TABLE_ROADLINGUA.put("q", "\u028c");

        IPAHelper.TABLE_ROADLINGUA.put("A", "\u03b8");
        IPAHelper.TABLE_ROADLINGUA.put("T", "\u00f0");
        IPAHelper.TABLE_ROADLINGUA.put("D", "\u0283");
        IPAHelper.TABLE_ROADLINGUA.put("S", "\u0292");
        IPAHelper.TABLE_ROADLINGUA.put("Z", "\u014b");
        IPAHelper.TABLE_ROADLINGUA.put("N", "\u00e6");
        IPAHelper.TABLE_ROADLINGUA.put("x", "\u025b");
        IPAHelper.TABLE_ROADLINGUA.put("F", "\u028a");

        IPAHelper.TABLE_ROADLINGUA.put("i", "i");
        IPAHelper.TABLE_ROADLINGUA.put("'", "\u02c8");
        IPAHelper.TABLE_ROADLINGUA.put("'", "`");
        IPAHelper.TABLE_ROADLINGUA.put(",", "\u02cc");

        IPAHelper.TABLE_ROADLINGUA.put(",", ",");

        IPAHelper.TABLE_ROADLINGUA.put("g", "g");
    }

    public static void importTableOKMEMO() {

        IPAHelper.TABLE_OKMEMO.put(")", "\u0254");
        IPAHelper.TABLE_OKMEMO.put("a", "\u0251");
        IPAHelper.TABLE_OKMEMO.put("a", "\u0251");
        IPAHelper.TABLE_OKMEMO.put("}", "\u0259");
        IPAHelper.TABLE_OKMEMO.put("^", "\u028c");

        IPAHelper.TABLE_OKMEMO.put("%", "\u03b8");
        IPAHelper.TABLE_OKMEMO.put("+", "\u00f0");
        IPAHelper.TABLE_OKMEMO.put("$", "\u0283");
        IPAHelper.TABLE_OKMEMO.put("#", "\u0292");
        IPAHelper.TABLE_OKMEMO.put("?", "\u014b");
        IPAHelper.TABLE_OKMEMO.put("@", "\u00e6");
        IPAHelper.TABLE_OKMEMO.put("E", "\u025b");
        IPAHelper.TABLE_OKMEMO.put("U", "\u028a");

        IPAHelper.TABLE_OKMEMO.put("i", "i");
        IPAHelper.TABLE_OKMEMO.put("'", "\u02c8");
        IPAHelper.TABLE_OKMEMO.put("`", "`");
        IPAHelper.TABLE_OKMEMO.put(",", "\u02cc");


        IPAHelper.TABLE_OKMEMO.put("g", "g");

        IPAHelper.TABLE_OKMEMO.put("<:>", ":");
    }

    public static void importTableKDICGMX() {

        IPAHelper.TABLE_KDICGMX.put("\u0006", "\u0254");
        IPAHelper.TABLE_KDICGMX.put("\u0004", "\u0251");
        IPAHelper.TABLE_KDICGMX.put("a", "\u0251");
        IPAHelper.TABLE_KDICGMX.put("\u0010", "\u0259");
        IPAHelper.TABLE_KDICGMX.put("\u000f", "\u028c");

        IPAHelper.TABLE_KDICGMX.put("\u000b", "\u03b8");
        IPAHelper.TABLE_KDICGMX.put("\u001c", "\u00f0");
        IPAHelper.TABLE_KDICGMX.put("\u001d", "\u0283");
        IPAHelper.TABLE_KDICGMX.put("\u001e", "\u0292");
        IPAHelper.TABLE_KDICGMX.put("\u0019", "\u014b");
        IPAHelper.TABLE_KDICGMX.put("\u0003", "\u00e6");
        IPAHelper.TABLE_KDICGMX.put("\u0002", "\u025b");

        IPAHelper.TABLE_KDICGMX.put("i", "i");
        IPAHelper.TABLE_KDICGMX.put("\u0001", "i");
        IPAHelper.TABLE_KDICGMX.put("'", "\u02c8");
        IPAHelper.TABLE_KDICGMX.put("g", "g");
        IPAHelper.TABLE_KDICGMX.put("\u000e", "\u0117");

        IPAHelper.TABLE_KDICGMX.put("\u0013", "\u0259");
        IPAHelper.TABLE_KDICGMX.put("\u001f", "\u02cc");

        IPAHelper.TABLE_KDICGMX.put("\u0017", "l");

        IPAHelper.TABLE_KDICGMX.put("\u0015", "\u0259m");

        IPAHelper.TABLE_KDICGMX.put("\u0011", "\u0259:");
        IPAHelper.TABLE_KDICGMX.put("\u0016", "\u0259n");
    }

    /**
     * 把源码音标转换成IPA字体的字符
     *
     * @param tabletype
     * @param origin
     * @return
     */
    public static String code(int tabletype, String origin) {
        return filter(encode(decode(tabletype, origin)), tabletype);
    }

    public static String[] decode(int tabletype, String origin) {
        if (IPAHelper.TABLE_IPA.size() == 0) {
            importTableIpa();
        }
        String[] ipa = {};
        switch (tabletype) {
            case IPAHelper.IPATYPE_UNKNOWN:
                ipa = IPAHelper.stringtoArray(origin);
                break;
            case IPAHelper.IPATYPE_UNICODE:
                ipa = IPAHelper.stringtoArray(origin);
                break;
            case IPAHelper.IPATYPE_KINGSOFT:
                if (IPAHelper.TABLE_KINGSOFT.size() == 0) {
                    importTableKINGSOFT();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_KINGSOFT);
                break;
            case IPAHelper.IPATYPE_QQSSBDC:
                if (IPAHelper.TABLE_QQSSBDC.size() == 0) {
                    importTableQQSSBDC();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_QQSSBDC);
                break;
            case IPAHelper.IPATYPE_SUPERMEMO:
                if (IPAHelper.TABLE_SUPERMEMO.size() == 0) {
                    importTableSUPERMEMO();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_SUPERMEMO);
                break;
            case IPAHelper.IPATYPE_SUGARMEMO:
                if (IPAHelper.TABLE_SUGARMEMO.size() == 0) {
                    importTableSUGARMEMO();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_SUGARMEMO);
                break;
            case IPAHelper.IPATYPE_ROADLINGUA:
                if (IPAHelper.TABLE_ROADLINGUA.size() == 0) {
                    importTableROADLINGUA();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_ROADLINGUA);
                break;
            case IPAHelper.IPATYPE_OKMEMO:
                if (IPAHelper.TABLE_OKMEMO.size() == 0) {
                    importTableOKMEMO();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_OKMEMO);
                break;
            case IPAHelper.IPATYPE_KDICGMX:
                if (IPAHelper.TABLE_KDICGMX.size() == 0) {
                    importTableKDICGMX();
                }
                ipa = decodeInit(tabletype, origin, IPAHelper.TABLE_KDICGMX);
                break;
            default:
                break;
        }
        return ipa;
    }

    private static String[] decodeInit(int tabletype, String origin, Hashtable<String, String> tb) {
        String[] ipa;
        if (origin != null) {
            ipa = IPAHelper.stringtoArray(origin);
            int j = ipa.length;
            for (int i = 0; i < j; i++) {
                if (tb.containsKey(ipa[i])) {
                    ipa[i] = tb.get(ipa[i]);
                }
            }
        } else {
            ipa = new String[0];

        }
        return ipa;
    }

    private static String encode(String[] decode) {
        int j = decode.length;
        for (int i = 0; i < j; i++) {
            if (IPAHelper.TABLE_IPA.containsKey(decode[i])) {
                // 重音符号前后加空格
                if (decode[i].equals("\u02c8") || decode[i].equals("\u02cc")) {
                    decode[i] = " " + IPAHelper.TABLE_IPA.get(decode[i]) + " ";
                } else {
                    decode[i] = IPAHelper.TABLE_IPA.get(decode[i]);
                }
            }
        }
        return IPAHelper.arrayToString(decode, "");
    }

    private static String filter(String ipa, int tabletype) {
        if (tabletype == IPAHelper.IPATYPE_OKMEMO) {
            ipa = ipa.replaceAll("\\<:>", "(:)");
        }
        return ipa;
    }

    /**
     * 从释义中分离出音标
     *
     * @param origDesc
     * @param ipaType
     * @return [0] 编码后的音标, [1] 剩余的释义
     */
    public static String[] getIPA(String origDesc, int ipaType) {
        String[] out = { "", origDesc.trim() };

        int MaxSearchLenth = 30;
        int MaxIPALenth = 50;
        int idxb = 0;
        int idxe = 0;

        String s = origDesc.replace("<i>US</i>", "US");
        if (s.indexOf("[") >= 0
                && s.indexOf("]") - s.indexOf("[") >= 2
                && s.indexOf("]") < MaxIPALenth
                && !(s.indexOf("<") == 0 || s.indexOf("/") == 0)) {
            // 中括号
            idxb = s.indexOf("[");
            idxe = s.indexOf("]");
        } else if (s.indexOf("<") >= 0
                && s.indexOf(">") - s.indexOf("<") >= 2
                && s.indexOf(">") < MaxIPALenth
                && !(s.indexOf("/") == 0)) {
            // 尖括号
            idxb = s.indexOf("<");
            idxe = s.indexOf(">");
        } else if (s.indexOf("/") >= 0
                && s.indexOf("/", s.indexOf("/") + 1) - s.indexOf("/") >= 2
                    && s.indexOf("/", s.indexOf("/") + 1) < MaxIPALenth) {
            // 双斜线
            idxb = s.indexOf("/");
            idxe = s.indexOf("/", s.indexOf("/") + 1);
        }

        if (ipaType == IPATYPE_KDICGMX) {
            // KDICGMX 优先使用双斜线
            int secondslash = s.indexOf("/", s.indexOf("/") + 1);
            if (s.indexOf("/") >= 0
                    && secondslash - s.indexOf("/") >= 2
                    && secondslash < MaxIPALenth) {
                idxb = s.indexOf("/");
                idxe = secondslash;
            }
        }
        /**
         * 限制条件的作用:
         * <p>
         *
         * 1. 如果只有一个字符就不认为是IPA。 如果起始符在最后一个字符，也不认为是IPA。
         * 2. 以[font或<font开头的不解析<br>
         */
        if (idxb >= 0
                && idxb < MaxSearchLenth
                && idxe - idxb >= 2
                && idxe - idxb < MaxIPALenth
                && idxb != s.length() - 1
                && !(s.indexOf("[font") == 0 || s.indexOf("<font") == 0)) {
            String ipaorg = s.substring(idxb + 1, idxe);
            String descleft = (idxb > 0 ? s.substring(0, idxb) : "") + s.substring(idxe + 1);
            String ipaout = code(ipaType, ipaorg);
            out[0] = "[ " + ipaout + " ]";
            out[1] = descleft;
        } else if (idxb >= 0
                && idxb < 10
                && idxe - idxb == 1
                && idxb != s.length() - 1) {
            String descleft = (idxb > 0 ? s.substring(0, idxb) : "") + s.substring(idxe + 1);
            out[1] = descleft;
        }

        return out;
    }

    public static void setFont(TextView tv, Context ctx) {

        if (ipaFace == null) {
            ipaFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + FONT_NAME);
        }
        tv.setTypeface(ipaFace);
    }

    /**
     * Splits a string into single-character strings
     */
    public static String[] stringtoArray(String s) {
        String[] elements = new String[s.length()];

        for (int i = 0, j = s.length(); i < j; i++) {
            elements[i] = s.substring(i, i + 1);
        }
        return elements;
    }

    /**
     * //Method to calculate array length based on separator
     */
    public static String[] stringtoArray(String s, String sep) {
        // declare variables
        StringBuffer buf = new StringBuffer(s);
        int arraysize = 1;
        // loop through string and count the separator characters
        for (int i = 0; i < buf.length(); i++) {
            if (sep.indexOf((buf.charAt(i))) != -1) {
                arraysize++;
            }
        }
        // declare new array to hold values
        String[] elements = new String[arraysize];
        // declare new int to hold location of ending character
        int y;
        // declare counter for buffer output parsing
        int z = 0;

        // check to see if the separator occurs in the string
        if (buf.toString().indexOf(sep) != -1) {
            // loop through string identifying separators and moving to next array index
            while (buf.length() > 0) {
                if (buf.toString().indexOf(sep) == -1) {
                    continue;
                }
                y = buf.toString().indexOf(sep);
                if (y != buf.toString().lastIndexOf(sep)) {
                    elements[z] = buf.toString().substring(0, y);
                    z++;
                    buf.delete(0, y + 1);
                    continue;
                }
                if (buf.toString().lastIndexOf(sep) == y) {
                    elements[z] = buf.toString().substring(0, buf.toString().indexOf(sep));
                    z++;
                    buf.delete(0, buf.toString().indexOf(sep) + 1);
                    elements[z] = buf.toString();
                    z++;
                    buf.delete(0, buf.length());
                }
            }
        }
        // else no separator: the whole string is the only element
        else {
            elements[0] = buf.toString();
        }

        // return array
        return (elements);
    }

    /**
     * Joins the array elements with the delimiter
     *
     * @param array
     * @param delemiter
     * @return null if array or delimiter is null
     */
    public static String arrayToString(String[] array, String delemiter) {
        if (array == null || delemiter == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        if (array.length > 0) {
            result.append(array[0]);
            for (int i = 1; i < array.length; i++) {
                result.append(delemiter);
                result.append(array[i]);
            }
        }
        return result.toString();
    }

}
