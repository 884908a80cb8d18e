// Stand-in for the Play services class that holds the Firebase client's log tag.
package com.google.android.gms.internal;

public class zzs {
    public static final String TAG = "FirebaseInstanceId";
}
