// Plain stand-in for Play Integrity's IntegrityManager. The token is the system property
// stubs.integrity.token (set by a test or the launcher); with none set the request fails.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class IntegrityManager {

    IntegrityManager() {
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        String token = System.getProperty("stubs.integrity.token");
        if (token == null) {
            return Tasks.forException(new Exception("no integrity token set (stubs.integrity.token)"));
        }
        return Tasks.forResult(new IntegrityTokenResponse(token));
    }
}
