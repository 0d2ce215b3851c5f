// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is not on Maven Central): holds
// the push token that the host last handed to FirebaseInstanceIdService; null until then.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
