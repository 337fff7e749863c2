// Plain stand-in for Firebase Cloud Messaging. The registration token is the system property
// stubs.firebase.token (set by a test or the launcher); with none set getToken fails. Topic
// (un)subscriptions succeed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String token = System.getProperty("stubs.firebase.token");
        if (token == null) {
            return Tasks.forException(new Exception("no messaging token set (stubs.firebase.token)"));
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
