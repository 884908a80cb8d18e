// Stand-in for the Firebase client's instance id (a token needs Google's servers): the token is
// a random one, made on first use and made anew for each token-refresh delivery.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            refresh();
        }
        return token;
    }

    synchronized void refresh() {
        token = UUID.randomUUID().toString();
    }
}
