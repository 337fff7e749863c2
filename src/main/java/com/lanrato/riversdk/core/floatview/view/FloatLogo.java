/*
 * Builds the float view's logo as a FrameLayout of two images: the logo, and a red point drawn
 * over it. LogoBuilder collects drawable names, sizes and an optional icon url, and build passes
 * the builder itself to the view, which keeps it and reads it again on each redraw. setState swaps
 * between the full picture and a half-transparent edge picture. refresh moves the red point to the
 * corner away from the edge, and setRedPointState shows or hides it.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 浮标: the float view's logo with its red point. States: 1 完整显示, 2 左侧半透明贴边,
 * 3 右侧半透明贴边. Pictures are drawables named in the LogoBuilder; a logo url, when given,
 * replaces the full-display picture. Sizes in the builder are in dp.
 */
@SuppressLint("ViewConstructor")
public class FloatLogo extends FrameLayout {

    private static final String TAG = "FloatLogo";

    /** 完整显示 */
    public static final int STATE_NORMAL = 1;
    /** 左侧半透明贴边 */
    public static final int STATE_HIDE_LEFT = 2;
    /** 右侧半透明贴边 */
    public static final int STATE_HIDE_RIGHT = 3;

    /** 贴边时的透明度 */
    private static final float HIDE_ALPHA = 0.5f;

    private final LogoBuilder mParams;
    private final ImageView mLogoView;
    private final ImageView mRedPointView;
    private int mState = STATE_NORMAL;

    private FloatLogo(Activity activity, LogoBuilder params) {
        super(activity);
        this.mParams = params;
        // Sizes are read only here, so changing the builder's sizes after build does not resize
        // this logo.
        int logoSize = DisPlayUtil.toDp(activity, params.logoSize);
        mLogoView = new ImageView(activity);
        // Added before the red point, so the FrameLayout draws the point on top of the logo.
        addView(mLogoView, new LayoutParams(logoSize, logoSize));

        int redPointSize = DisPlayUtil.toDp(activity, params.redPointSize);
        mRedPointView = new ImageView(activity);
        mRedPointView.setImageResource(ResourceUtils.getDrawableId(activity, params.redPointPicResName));
        // Hidden until setRedPointState(true).
        mRedPointView.setVisibility(GONE);
        addView(mRedPointView, new LayoutParams(redPointSize, redPointSize));

        // Drawn directly because mState already starts as STATE_NORMAL, so setState(STATE_NORMAL)
        // would return without drawing.
        showNormalLogo();
        // Default placement is the top end corner, the same as position 1.
        refresh(1);
    }

    public LogoBuilder getParams() {
        return mParams;
    }

    /**
     * Only a change of state redraws the logo, so repeated calls while dragging cost nothing.
     */
    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == STATE_HIDE_LEFT) {
            showHideLogo(mParams.hideLeftLogoResName);
        } else if (state == STATE_HIDE_RIGHT) {
            showHideLogo(mParams.hideRightLogoResName);
        } else {
            // Any state other than 2 or 3, including unknown values, shows the full logo, while
            // mState keeps the value given.
            showNormalLogo();
        }
    }

    /**
     * 根据浮标位置(1 起始侧, 2 结束侧)调整红点: it sits in the top corner away from the screen edge.
     */
    public void refresh(int position) {
        LayoutParams lp = (LayoutParams) mRedPointView.getLayoutParams();
        int margin = DisPlayUtil.toDp(getContext(), mParams.redPointMargin);
        // Position 2 puts the point at the top start; 1 and any other value put it at the top end.
        lp.gravity = Gravity.TOP | (position == 2 ? Gravity.START : Gravity.END);
        lp.topMargin = margin;
        // Both side margins are set so the margin applies on whichever side the gravity picks.
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);
        mRedPointView.setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setRedPointState(boolean show) {
        mRedPointView.setVisibility(show ? VISIBLE : GONE);
    }

    private void showNormalLogo() {
        // Undoes the 0.5 alpha left by an edge state.
        mLogoView.setAlpha(1f);
        Context context = getContext();
        int logoResId = ResourceUtils.getDrawableId(context, mParams.logoResName);
        // Read at each redraw, so a url set on the builder after build is used the next time the
        // logo returns to STATE_NORMAL.
        if (StringUtils.isNotEmpty(mParams.logoImgUrl)) {
            // The local logo stands in while the configured icon loads.
            Glide.with(context).load(mParams.logoImgUrl)
                    .apply(new RequestOptions().placeholder(context.getResources().getDrawable(logoResId)))
                    .into(mLogoView);
        } else {
            mLogoView.setImageResource(logoResId);
        }
    }

    private void showHideLogo(String resName) {
        LogHelper.d(TAG, "showHideLogo " + resName);
        mLogoView.setImageResource(ResourceUtils.getDrawableId(getContext(), resName));
        mLogoView.setAlpha(HIDE_ALPHA);
    }

    /**
     * 浮标参数, kept by the logo it builds (getParams).
     */
    public static class LogoBuilder {
        private String logoResName;
        private String hideLeftLogoResName;
        private String hideRightLogoResName;
        private String redPointPicResName;
        private String logoImgUrl;
        /**
         * Sizes in dp, left at 0 when their setter is not called.
         */
        private int logoSize;
        private int redPointSize;
        private int redPointMargin;

        public LogoBuilder setLogoResName(String logoResName) {
            this.logoResName = logoResName;
            return this;
        }

        public LogoBuilder setHideLeftLogoResName(String hideLeftLogoResName) {
            this.hideLeftLogoResName = hideLeftLogoResName;
            return this;
        }

        public LogoBuilder setHideRightLogoResName(String hideRightLogoResName) {
            this.hideRightLogoResName = hideRightLogoResName;
            return this;
        }

        public LogoBuilder setRedPointPicResName(String redPointPicResName) {
            this.redPointPicResName = redPointPicResName;
            return this;
        }

        /**
         * @param logoSize 浮标边长(dp)
         */
        public LogoBuilder setLogoParams(int logoSize) {
            this.logoSize = logoSize;
            return this;
        }

        /**
         * @param redPointSize 红点边长(dp)
         */
        public LogoBuilder setRedPointParams(int redPointSize) {
            this.redPointSize = redPointSize;
            return this;
        }

        /**
         * @param redPointMargin 红点与浮标边缘的距离(dp)
         */
        public LogoBuilder setRedPointMargin(int redPointMargin) {
            this.redPointMargin = redPointMargin;
            return this;
        }

        public LogoBuilder setLogoImgUrl(String logoImgUrl) {
            this.logoImgUrl = logoImgUrl;
            return this;
        }

        /**
         * 浮标边长(dp)
         */
        public int getLogoSize() {
            // Returns the dp value as set, not the converted size used for the view.
            return logoSize;
        }

        public FloatLogo build(Activity activity) {
            // Each call makes a new logo that shares this builder, so setter calls after build
            // reach every logo built from it at its next redraw or refresh.
            return new FloatLogo(activity, this);
        }
    }
}
