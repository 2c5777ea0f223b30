/*
 * Three callbacks an implementer receives: OK, not-your-email and resend.
 */
package com.interfaces;

public interface VerifyEmailInterface {

	void onOkButtonClicked();

	void onNotYourEmailButtonClicked();

	void onResendButtonClicked();
}
