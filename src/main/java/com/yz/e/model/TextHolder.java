package com.yz.e.model;

/** Bus event: the install source the server answered. */
public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
