// Stand-in for Firebase Cloud Messaging: the push token is one made for this installation and kept in SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Completes on the main looper, so listeners run on the main thread. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = FirebaseInitProvider.getAppContext();
            if (context == null) {
                source.setException(new IllegalStateException("Firebase is not initialized"));
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            source.setResult(token);
        });
        return source.getTask();
    }
}
