/*
 * Holds the message text a CustomDialog shows; an empty or null text hides the message view.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * Message of a custom dialog.
 */
public class ContentParams {

    private String text;

    public String getText() {
        return text;
    }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }
}
