// Plain stand-in for Play services' SafetyNetClient. The attestation result (a JWS) is the system
// property stubs.safetynet.jws (set by a test or the launcher); with none set the request fails.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        String jws = System.getProperty("stubs.safetynet.jws");
        if (jws == null) {
            return Tasks.forException(new Exception("no attestation result set (stubs.safetynet.jws)"));
        }
        return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
    }
}
