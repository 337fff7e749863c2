package com.lanrato.riversdk.core.review.view;

/**
 * Content of the game review dialog: title, message, and who hears the submitted rating.
 */
public class DialogParams {

    /**
     * Hears the number of stars the user submitted (0 when none was chosen).
     */
    public interface OnSubmitListener {
        void onSubmit(int star);
    }

    private String title;
    private String content;
    private OnSubmitListener submitListener;

    public String getTitle() {
        return title;
    }

    public DialogParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DialogParams setContent(String content) {
        this.content = content;
        return this;
    }

    public OnSubmitListener getSubmitListener() {
        return submitListener;
    }

    public DialogParams setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }
}
