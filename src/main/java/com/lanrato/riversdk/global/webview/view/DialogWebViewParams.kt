package com.lanrato.riversdk.global.webview.view

/**
 * How a CommonDialogWebView looks: which parts of its tool bar show, and the share of the
 * screen's width and height it takes in landscape and in portrait (0 for the whole screen).
 */
class DialogWebViewParams private constructor(
    val showBackIcon: Boolean,
    val showCloseIcon: Boolean,
    val showLogo: Boolean,
    val showToolBar: Boolean,
    val zoomSizeForLandscape: Float,
    val zoomSizeForPortrait: Float,
) {

    class Builder {
        private var showBackIcon = true
        private var showCloseIcon = true
        private var showLogo = true
        private var showToolBar = true
        private var zoomSizeForLandscape = 0f
        private var zoomSizeForPortrait = 0f

        fun setShowBackIcon(show: Boolean) = apply { showBackIcon = show }

        fun setShowCloseIcon(show: Boolean) = apply { showCloseIcon = show }

        fun setShowLogo(show: Boolean) = apply { showLogo = show }

        fun setShowToolBar(show: Boolean) = apply { showToolBar = show }

        fun setZoomSizeForLandscape(size: Float) = apply { zoomSizeForLandscape = size }

        fun setZoomSizeForPortrait(size: Float) = apply { zoomSizeForPortrait = size }

        fun build() = DialogWebViewParams(showBackIcon, showCloseIcon, showLogo, showToolBar,
            zoomSizeForLandscape, zoomSizeForPortrait)
    }
}
