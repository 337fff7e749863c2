package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How WebViewActivity shows a page, passed in its intent as WEBVIEW_OPTIONS: a transparent
 * background, whether back on the first page closes it, a hidden tool bar and the exit
 * animation. Without options a page is opaque, shows its tool bar and closes on back.
 */
public class WebviewOptions implements Parcelable {

    private boolean transparent;
    private boolean backToFinish = true;
    private boolean hideToolbar;
    private int exitAnimId;

    public WebviewOptions() {
    }

    protected WebviewOptions(Parcel in) {
        transparent = in.readByte() != 0;
        backToFinish = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
        exitAnimId = in.readInt();
    }

    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    /**
     * 0 means the default window animation.
     */
    public int getExitAnimId() {
        return exitAnimId;
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
        dest.writeInt(exitAnimId);
    }
}
