/*
 * Contract for typed key-value storage: every call takes a Context plus a key, and each getter
 * also takes the value to fall back on.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface PreferenceStore {

	public void setBool(Context context, String key, boolean value);
	public void setInt(Context context, String key, int value);
    public void setLong(Context context, String key, long value);
	public void setString(Context context, String key, String value);
	/**
	 * The only method with no key parameter; the Bundle is passed whole.
	 */
	public void setBundle(Context context, Bundle bundle);
	public boolean getBool(Context context, String key, boolean defaultValue);
	public int getInt(Context context, String key, int defaultValue);
    public long getLong(Context context, String key, long defaultValue);
	public String getString(Context context, String key, String defaultValue);

}
