package com.tormevo.sanctuary.lm.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import java.nio.charset.Charset;

/**
 * <p>
 * Utility class for resolving encoding names to their canonical names.
 * </p>
 */
public class CharsetAliases {
    /**
     * Store for alias names.
     */
    private static HashMap ALIASES = new HashMap(40);
    static {
        // Keys must stay lowercase to match the lowercased lookup in canonicalName; a repeated key
        // just overwrites the earlier value.
        ALIASES.put("ascii7", "us-ascii");
        ALIASES.put("8859_1", "iso-8859-1");
        ALIASES.put("8859_2", "iso-8859-2");
        ALIASES.put("8859_3", "iso-8859-3");
        ALIASES.put("8859_4", "iso-8859-4");
        ALIASES.put("8859_5", "iso-8859-5");
        ALIASES.put("8859_6", "iso-8859-6");
        ALIASES.put("8859_7", "iso-8859-7");
        ALIASES.put("8859_8", "iso-8859-8");
        ALIASES.put("8859_9", "iso-8859-9");
        ALIASES.put("iso8859_1", "iso-8859-1");
        ALIASES.put("iso8859_2", "iso-8859-2");
        ALIASES.put("iso8859_3", "iso-8859-3");
        ALIASES.put("iso8859_4", "iso-8859-4");
        ALIASES.put("iso8859_5", "iso-8859-5");
        ALIASES.put("iso8859_6", "iso-8859-6");
        ALIASES.put("iso8859_7", "iso-8859-7");
        ALIASES.put("iso8859_8", "iso-8859-8");
        ALIASES.put("iso8859_9", "iso-8859-9");
        ALIASES.put("iso8859_15", "iso-8859-15");
        ALIASES.put("iso8859_15_fdis", "iso-8859-15");
        ALIASES.put("cp437", "IBM437");
        ALIASES.put("cp737", "IBM737");
        ALIASES.put("cp775", "IBM775");
        ALIASES.put("cp850", "IBM850");
        ALIASES.put("cp852", "IBM852");
        ALIASES.put("cp855", "IBM855");
        ALIASES.put("cp857", "IBM857");
        ALIASES.put("cp860", "IBM860");
        ALIASES.put("cp861", "IBM861");
        ALIASES.put("cp863", "IBM863");
        ALIASES.put("cp865", "IBM865");
        ALIASES.put("cp866", "IBM866");
        ALIASES.put("cp869", "IBM869");
        ALIASES.put("cp874", "IBM874");
        ALIASES.put("cp1250", "windows-1250");
        ALIASES.put("cp1251", "windows-1251");
        ALIASES.put("cp1252", "windows-1252");
        ALIASES.put("cp1253", "windows-1253");
        ALIASES.put("cp1254", "windows-1254");
        ALIASES.put("cp1255", "windows-1255");
        ALIASES.put("cp1256", "windows-1256");
        ALIASES.put("cp1257", "windows-1257");
        ALIASES.put("macroman", "macintosh");
        ALIASES.put("jis", "iso-2022-jp");
        ALIASES.put("iso2022jp", "iso-2022-jp");
        ALIASES.put("sjis", "Shift_JIS");
        ALIASES.put("ms932", "Shift_JIS");
        ALIASES.put("eucjis", "EUC-JP");
        ALIASES.put("euc-jp-linux", "EUC-JP");
        ALIASES.put("euc_jp_linux", "EUC-JP");
        ALIASES.put("eucjp", "EUC-JP");
        ALIASES.put("euc_jp", "EUC-JP");
        ALIASES.put("euc-jp-linux", "EUC-JP");
        ALIASES.put("euc_kr", "EUC-KR");
        ALIASES.put("ksc5601", "KS_C_5601-1987");
        ALIASES.put("gb2312", "GB2312");
        ALIASES.put("euc_cn", "GB2312");
        ALIASES.put("ms950", "Big5");
        ALIASES.put("utf8", "UTF-8");
    }

    /**
     * Gives the canonical name for the given encoding.
     * 
     * @param encoding the encoding
     * @return the canonical name of the encoding
     */
    public static String canonicalName(String encoding) {
        // The encoding must not be null, because Charset.isSupported rejects a null name.
        String alias = resolveEncoding(encoding);
        // All keys are lowercase, so the key is lowercased first: the JVM name when the JVM
        // supports the input, otherwise the raw input.
        String name = (String) ALIASES.get((Charset.isSupported(encoding) ? alias : encoding).toLowerCase());
        // When no alias matches, the JVM-resolved name is returned as is.
        return name == null ? alias : name;
    }

    /**
     * Resolves the given encoding to a name supported by the JVM.
     * 
     * @param encoding the encoding
     * @return the resolved name of the encoding
     */
    public static String resolveEncoding(String encoding) {
        //
        // In order to get a reliable encoding name, resolve any "default" name.
        //
        if ("default".equalsIgnoreCase(encoding)) {
            // "default" in any letter case becomes the platform encoding before any lookup.
            encoding = System.getProperty("file.encoding");
        }
        //
        // Resolve standard names using the sun.io canonicalizer.
        //
        String standard = Charset.isSupported(encoding) ? Charset.forName(encoding).name() : null;
        // Charset.forName(...).name() gives one canonical spelling for any alias the JVM knows.
        if (standard != null) { return standard; }
        //
        // Resolve non-standard or illegal names by try conversion.
        //
        try {
            // Only checks that String accepts the name; the decoded text is thrown away.
            byte[] bytes = { '=', '>' }; // just a convenient value for dummy string
            new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            //
            // In the event of an unsupported name fall back to the platform encoding or ISO-8859-1.
            //
            encoding = System.getProperty("file.encoding", FALLBACK_CHARSET);
        }
        // The input comes back unchanged if the trial decode worked; otherwise the platform
        // encoding, or ISO-8859-1 only when file.encoding is unset.
        return encoding;
    }

    /**
     * Used only when the file.encoding property is absent.
     */
    private static final String FALLBACK_CHARSET = "ISO-8859-1";
}
