/*
 * Groups the four parts of a custom dialog, each set through a chained setter that returns this,
 * so a dialog can be built in one expression.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * Content of a custom dialog: title, message, and a confirm and a cancel button. A part left
 * null is not shown.
 */
public class DialogParams {

    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Both buttons share one type; CustomDialog hides a button whose params are null and shows its
     * text otherwise.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    /**
     * Returns this so calls chain, e.g. new
     * DialogParams().setTitleParams(t).setConfirmBtnParams(b).
     */
    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
