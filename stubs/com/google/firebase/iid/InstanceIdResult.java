/*
 * Stand-in for Firebase's InstanceIdResult: the push token FirebaseInstanceId keeps for this install.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
