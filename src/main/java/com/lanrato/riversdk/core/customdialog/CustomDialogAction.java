package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the link of a custom dialog button. Registered with CustomDialogManager by the brand
 * layer, which knows how to add the public parameters and wrap a link for login.
 */
public interface CustomDialogAction {

    /**
     * @param needLogin    open the link signed in as the current user
     * @param appendParams add the SDK's public parameters to the link
     */
    void openBrowser(Activity activity, String url, boolean needLogin, boolean appendParams);

    /**
     * As openBrowser, in the SDK's web view; configBundle (may be null) goes to the web view as
     * extras.
     */
    void openWebview(Activity activity, String url, boolean needLogin, boolean appendParams, Bundle configBundle);
}
