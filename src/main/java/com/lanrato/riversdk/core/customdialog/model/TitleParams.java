/*
 * Holds the title text a CustomDialog shows; an empty or null text hides the title view.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * Title of a custom dialog.
 */
public class TitleParams {

    private String text;

    public String getText() {
        return text;
    }

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }
}
