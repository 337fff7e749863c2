package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Email login (GlobalSDKApi.sqSDKPlatformLogin with EMAIL_TYPE): the address gets a code, the code
 * logs in, and an address bound to no account is offered a new one.
 */
public class EmailLoginTest extends LoginBase {

    private static final String EMAIL = "dana@example.com";

    private Results askForACode() throws Exception {
        Results results = results();
        sdkApi().sqSDKPlatformLogin(game, UserType.EMAIL_TYPE, results);
        settle();
        type("et_account", EMAIL);
        click("btn_login");
        return results;
    }

    private void enterCode(String code) throws Exception {
        type("et_verify_code", code);
        click("btn_login");
    }

    @Test
    public void aCodeLogsInAndANewAddressGetsAnAccount() throws Exception {
        Results results = askForACode();
        String code = BackendStandIn.mailedCode(EMAIL);
        // The mailed code has six characters.
        assertEquals(6, code.length());
        click("iv_agree_privacy");
        enterCode(code); // the address is bound to no account (-901201)
        assertEquals(string("g1_sdk_create_account_tip"), ((TextView) find("tv_sdk_dialog_content")).getText().toString());
        // While the create-account dialog is open, the callback has still received nothing.
        assertTrue(results.codes.isEmpty());
        click("btn_dialog_confirm");
        Map<String, String> login = only(results, 1);
        assertEquals("EMAIL_TYPE", login.get("userType"));
        assertNull(BackendStandIn.mailedCode(EMAIL)); // used

        // the account now exists: a new code logs straight in
        Thread.sleep(1000);
        Results again = askForACode();
        click("iv_agree_privacy");
        enterCode(BackendStandIn.mailedCode(EMAIL));
        assertEquals(login.get("userId"), only(again, 1).get("userId"));
    }

    @Test
    public void aWrongCodeIsShownAndTheTermsMustBeAccepted() throws Exception {
        Results results = askForACode();
        // Without the privacy tick, even the right code only raises the agreement toast.
        enterCode(BackendStandIn.mailedCode(EMAIL));
        assertEquals(string("g1_sdk_register_agreement_text"), ShadowToast.getTextOfLatestToast());
        click("iv_agree_privacy");
        // A code that was not mailed is rejected with a toast, and no result reaches the callback.
        enterCode("000000x");
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(results.codes.isEmpty());
    }
}
