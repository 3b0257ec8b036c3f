/*
 * Label and numeric value pair, defaulting to empty text and zero.
 */
package com.landavo.api.ro;

public class TextValuePair {

    public String text = "";
    public long value = 0;

    public TextValuePair(String text, long value) {
        this.text = text;
        this.value = value;
    }

    public TextValuePair() {
        this.text = "";
        this.value = 0;
    }

}
