// Plain stand-in for the Facebook SDK's ShareContent, the base of what a dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
