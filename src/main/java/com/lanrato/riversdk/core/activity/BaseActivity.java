package com.lanrato.riversdk.core.activity;

import android.app.Activity;

/**
 * Base of the activities the SDK opens over the game (such as the game helper).
 */
public abstract class BaseActivity extends Activity {
}
