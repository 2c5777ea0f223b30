/*
 * A callback for the resend button that hands over the email address string.
 */
package com.interfaces;

public interface ResendEmailInterface {

	void onResendButtonClicked(String email);

}
