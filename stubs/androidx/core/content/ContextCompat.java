// Plain stand-in, a small working replacement, for AndroidX ContextCompat: the colour lookup the
// SDK calls.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
