package com.lanrato.riversdk.core.customdialog.model;

/**
 * A custom dialog button: its text, and the link it opens with the action that says how
 * ("openWebview" for the SDK's web view, otherwise the browser). Without a link the button only
 * closes the dialog.
 */
public class BtnParams {

    private String text;
    private String link;
    private String action;

    public String getText() {
        return text;
    }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public String getAction() {
        return action;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }
}
