package com.tormevo.sanctuary.lm.sui.wizard;

import java.text.BreakIterator;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.text.JTextComponent;

/**
 *  Defines a set of public constants that denote the current user's language and locale (region).
 *
 */
public final class LocaleSettings {

    /**
     * Captured once at class initialization. A later Locale.setDefault does not change this value
     * or the format and break instances below.
     */
    public static final Locale DEFAULT_LOCALE = Locale.getDefault();

    public static final String FILE_ENCODING = System.getProperty ("file.encoding", "ISO8859_1");

    public static final String USER_LANGUAGE = System.getProperty ("user.language", "en");

    /**
     * user.region wins over user.country, and "US" is used only when both are unset.
     */
    public static final String USER_REGION = System.getProperty ("user.region", System.getProperty ("user.country", "US"));

    // flags for the user's language
    public static final boolean IS_ENGLISH = "en".equals (USER_LANGUAGE);

    /**
     * Like IS_ENGLISH, these flags read the user.language property rather than DEFAULT_LOCALE or a
     * component's input context, so they can differ from getLanguageIndex.
     */
    public static final boolean IS_FRENCH = "fr".equals (USER_LANGUAGE);

    public static final boolean IS_GERMAN = "de".equals (USER_LANGUAGE);

    public static final boolean IS_SPANISH = "es".equals (USER_LANGUAGE);

    public static final boolean IS_JAPANESE = "ja".equals (USER_LANGUAGE);

    /**
     * These instances are shared by all callers. The format classes are not synchronized, so
     * concurrent use needs outside locking, and changing a setting affects everyone.
     */
    public static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

    public static final NumberFormat CURRENCY_FORMAT = NumberFormat.getCurrencyInstance();

    public static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();

    public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();

    public static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance();

    public static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance();

    public static final Collator COLLATOR = Collator.getInstance();

    /**
     * A BreakIterator keeps the text and position set by its last caller, so shared use must not
     * interleave.
     */
    public static final BreakIterator CHARACTER_BREAKER = BreakIterator.getCharacterInstance();

    public static final BreakIterator WORD_BREAKER = BreakIterator.getWordInstance();

    public static final BreakIterator SENTENCE_BREAKER = BreakIterator.getSentenceInstance();

    public static final BreakIterator LINE_BREAKER = BreakIterator.getLineInstance();

    // CLIENT RESOURCE OVERRIDES

    public static boolean usingDefaultResources = false;

    public static boolean isFrenchResources = false;

    public static boolean isGermanResources = false;

    public static boolean isSpanishResources = false;

    public static boolean isJapaneseResources = false;

    static {
        // determines if a localized resource table is present for French, German, Spanish or Japanese
        final Class lcls = LocaleSettings.class;

        // The first match wins in the order French, German, Spanish, Japanese, so at most one flag
        // is set. usingDefaultResources is set only when none is found. All these flags are public
        // and mutable.
        if (lcls.getResource ("/com/borland/jbuilder/ResTable_fr.class") != null) {
            isFrenchResources = true;
        }
        else if (lcls.getResource ("/com/borland/jbuilder/ResTable_de.class") != null) {
            isGermanResources = true;
        }
        else if (lcls.getResource ("/com/borland/jbuilder/ResTable_es.class") != null) {
            isSpanishResources = true;
        }
        else if (lcls.getResource ("/com/borland/jbuilder/ResTable_ja.class") != null) {
            isJapaneseResources = true;
        }
        else {
            usingDefaultResources = true;
        }
    } // static

    /**
     * Returns an integer value that denotes the language that is in effect for the input context of the given
     * component.
     *
     * @param tc a text component that is used to ascertain client locale information
     * @return a language constant from this class, or LANG_OTHER if no known language is present
     */
    public static int getLanguageIndex (JTextComponent tc) {
        // A component without an input context, or one reporting no locale, gives LANG_OTHER.
        final Locale locale = tc.getInputContext() == null ? null : tc.getInputContext().getLocale();

        if (locale == null) {
            return LANG_OTHER;
        } // if

        final String language = locale.getLanguage();
        int retVal = LANG_OTHER;

        if ("en".equals (language)) {
            retVal = LANG_EN;
        }
        else if ("fr".equals (language)) {
            retVal = LANG_FR;
        }
        else if ("de".equals (language)) {
            retVal = LANG_DE;
        }
        else if ("ja".equals (language)) {
            retVal = LANG_JA;
        }
        else if ("es".equals (language)) {
            retVal = LANG_ES;
        }

        return retVal;
    } // getLanguageIndex

    /**
     * Language constant that denotes English.
     */
    public static final int LANG_EN = 0;

    /**
     * Language constant that denotes French.
     */
    public static final int LANG_FR = 1;

    /**
     * Language constant that denotes German.
     */
    public static final int LANG_DE = 2;

    /**
     * Language constant that denotes Japanese.
     */
    public static final int LANG_JA = 3;

    /**
     * Language constant that denotes Spanish.
     */
    public static final int LANG_ES = 4;

    /**
     * Language constant that denotes any language other than the ones above.
     */
    public static final int LANG_OTHER = 100;

}
