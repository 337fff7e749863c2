package com.lanrato.riversdk.common.encrypt;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The signature recipe the stand-in server rebuilds: MD5 hex of the joined fields with the secret
 * last, and for whole-map signing the values in sorted key order first. No first-commit code that
 * builds a signed request compiles yet, so this goes through the helpers directly.
 */
public class SignUtilsTest {

    @Test
    public void signIsMd5HexOfFieldsThenSecret() {
        // RFC 1321 test vector: MD5("abc")
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("a" + "b" + "c"));
        Map<String, String> params = new HashMap<>();
        params.put("timeStamp", "b");
        params.put("gameId", "a");
        assertEquals(SignUtils.sign("abc"), SignUtils.sign(ParamSigner.buildSignSource(params, "c")));
    }
}
