/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: WelcomeActivity only declares a field of this
 * type, so it has no members.
 */
package com.facebook;

public abstract class AccessTokenTracker {
}
