package com.tormevo.sanctuary.lm.util;

/**
 * A holder for four string values.
 */
public class StringQuad {
    /**
     * First value
     */
    public String first;
    /**
     * Second value
     */
    public String second;
    /**
     * Third value
     */
    public String third;
    /**
     * Fourth value
     */
    public String fourth;

    /**
     * Creates a new empty {@link StringQuad}
     */
    public StringQuad() {
        // This constructor gives four empty strings, not nulls. The four-argument constructor
        // stores whatever it is passed, including null.
        first = "";
        second = "";
        third = "";
        fourth = "";
    }
    
    /**
     * Creates a new filled {@link StringQuad}
     * @param f First value
     * @param s Second value
     * @param t Third value
     * @param fo Fourth value
     */
    public StringQuad(String f, String s, String t, String fo) {
        first = f;
        second = s;
        third = t;
        fourth = fo;
    }
}
