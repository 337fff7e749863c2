// Plain stand-in, a small working replacement, for AndroidX core-ktx's bundleOf, in the form the
// SDK calls (no pairs). Kotlin, because Kotlin callers import it as a top-level function.
package androidx.core.os

import android.os.Bundle

fun bundleOf(): Bundle = Bundle()
