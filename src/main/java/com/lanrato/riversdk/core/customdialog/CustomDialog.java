package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * A dialog whose title, message and buttons are given as DialogParams (built by the brand layer
 * or sent by the server). A tapped button closes the dialog and, if it carries a link, hands the
 * link to the open-link action with whether it belongs in the browser.
 */
public class CustomDialog extends BaseDialog {

    private static final String TAG = "CustomDialog";

    /** Button action that opens its link in the SDK's web view; any other opens the browser. */
    private static final String ACTION_OPEN_WEBVIEW = "openWebview";

    private final Activity activity;
    private OpenLinkAction openLinkAction;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"));
        this.activity = activity;
        View view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_dialog_common_layout"), null);
        setContentView(view);
        DialogParams dialogParams = params == null ? new DialogParams() : params;
        setText(view, "tv_sdk_dialog_title",
                dialogParams.getTitleParams() == null ? null : dialogParams.getTitleParams().getText());
        setText(view, "tv_sdk_dialog_content",
                dialogParams.getContentParams() == null ? null : dialogParams.getContentParams().getText());
        setButton(view, "btn_dialog_confirm", dialogParams.getConfirmBtnParams());
        setButton(view, "btn_dialog_cancel", dialogParams.getCancelBtnParams());
    }

    /**
     * Sets how button links are opened; without it a button only closes the dialog.
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
        return this;
    }

    private void setText(View root, String id, String text) {
        TextView textView = root.findViewById(ResourceUtils.getResourceId(activity, id));
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void setButton(View root, String id, final BtnParams btnParams) {
        Button button = root.findViewById(ResourceUtils.getResourceId(activity, id));
        if (btnParams == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(btnParams.getText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String link = btnParams.getLink();
                if (TextUtils.isEmpty(link) || openLinkAction == null) {
                    return;
                }
                boolean isBrowser = !ACTION_OPEN_WEBVIEW.equals(btnParams.getAction());
                LogHelper.d(TAG, "open link " + link + " isBrowser=" + isBrowser);
                openLinkAction.openLink(activity, link, isBrowser);
            }
        });
    }

    /**
     * Opens a button's link: in the browser when isBrowser, else in the SDK's web view.
     */
    public interface OpenLinkAction {
        void openLink(Activity activity, String url, boolean isBrowser);
    }
}
