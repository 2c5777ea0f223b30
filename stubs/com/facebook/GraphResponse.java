/*
 * Stand-in for the Facebook SDK's GraphResponse: passed to GraphJSONObjectCallback.onCompleted
 * beside the answer; the app reads nothing from it.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
