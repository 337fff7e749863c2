// Plain stand-in for AndroidX FragmentActivity: the SDK uses it only as an Activity (no fragments).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
