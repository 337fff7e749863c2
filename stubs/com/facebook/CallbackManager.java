// Plain stand-in for the Facebook SDK's CallbackManager, which hands activity results to the
// SDK's dialogs. The stand-in dialogs answer at once, so no result is ever pending here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
