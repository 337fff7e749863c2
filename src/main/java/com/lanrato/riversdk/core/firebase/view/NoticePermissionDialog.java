package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.ButtonClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * The dialog that asks the user to turn notifications on. A subclass inflates its layout and binds
 * the views in initView; this class fills in the texts from the Builder and handles the clicks:
 * the commit button confirms, the close icon cancels, and either closes the dialog first.
 */
public abstract class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context mContext;
    protected Builder mParams;
    protected TextView tvTitle;
    protected TextView tvContent;
    protected Button btnCommit;
    protected ImageView ivCancel;
    protected ImageView ivNoticeIcon;

    public NoticePermissionDialog(Context context, Builder params) {
        super(context);
        mContext = context;
        mParams = params;
    }

    /**
     * Sets the content view and binds the view fields.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        tvTitle.setText(mParams.getTitle());
        tvContent.setText(mParams.getContent());
        btnCommit.setText(mParams.getBtnText());
    }

    @Override
    public void onClick(View v) {
        dismiss();
        ButtonClickListener listener = mParams.getClickListener();
        if (listener == null) {
            return;
        }
        if (v == btnCommit) {
            listener.onConfirm();
        } else if (v == ivCancel) {
            listener.onCancel();
        }
    }

    /**
     * Texts and click listener of the dialog. The listener is read at click time, so it may be set
     * after the dialog is made.
     */
    public static class Builder {
        private String title;
        private String content;
        private String btnText;
        private ButtonClickListener clickListener;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public ButtonClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(ButtonClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
