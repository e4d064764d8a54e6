package com.tormevo.sanctuary.lm.sui.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 *  HelpContent implementation that reads the help file for the default language from a directory (or, if that file
 *  does not exist, the generic file).
 *
 */
public class LocalHelpFile implements HelpContent {

    File directory = null;

    private LocalHelpFile() {
    }

    public LocalHelpFile (File directory) {
        this.directory = directory;
    }

    /**
     * load the file containing the help message associated with this class
     *
     * @see com.tormevo.sanctuary.lm.sui.help.HelpContent#getText(boolean)
     */
    @Override
    public String getText (boolean embedded) {
        // any failure yields an empty message
        if (embedded) {
            // This source only serves standalone pages, so embedded requests always get an empty
            // string.
            return "";
        }

        URL url = findHelpUrl();
        if (url == null) {
            return ""; // we are unable to locate a local resource, so we just return ""
        }
        try {
            return readUrl (url);
        }
        catch (Exception e) {
            return ""; // unable to read from our local resource, so we return ""
        } // catch

    } // getText

    /**
     * For a non-English default language, info_<lang>.html is tried first, so "fr" gives
     * info_fr.html, and info.html is the fallback when that file is absent. The generic file's
     * existence is not checked, so a missing one fails in readUrl and getText returns "".
     */
    private URL findHelpUrl() {
        String fileRoot = "info";
        String extension = ".html";
        File f = null;

        String langId = Locale.getDefault().getLanguage();

        // check locale-specific file
        if (!langId.equals (Locale.ENGLISH.getLanguage())) {

            f = new File (directory, fileRoot + "_" + langId + extension);
        }

        // check generic file
        if (f == null || !f.exists()) {
            f = new File (directory, fileRoot + extension);
        }

        // create URL
        try {
            return new URL ("file", "localhost", f.getAbsolutePath());
        }
        catch (MalformedURLException e) {
            return null;
        }
    } // findHelpUrl

    /**
     * Lines are joined with no separator, so line breaks are lost. Bytes are decoded with the
     * platform default charset.
     */
    public String readUrl (URL url) throws Exception
    {
        StringBuffer text = new StringBuffer();

        // text read from the URL will be set into this buffer
        URLConnection conn = url.openConnection();

        conn.setDoInput (true);

        BufferedReader in = new BufferedReader (new InputStreamReader (url.openStream()));

        String line = null;

        try {
            while ((line = in.readLine()) != null) {
                text.append (line);
            } // while
        }
        finally {
            if (in != null) {
                in.close();
            }
        } // finally

        return text.toString();
    } // readUrl

}
