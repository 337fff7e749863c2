// Plain stand-in for Play Integrity's IntegrityTokenRequest. The stand-in token does not depend on
// the nonce, so the request keeps nothing.
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {

    private IntegrityTokenRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setNonce(String nonce) {
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest();
        }
    }
}
