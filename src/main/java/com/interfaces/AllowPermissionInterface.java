/*
 * Two callbacks an implementer receives, one for allow and one for cancel.
 */
package com.interfaces;

public interface AllowPermissionInterface {

	void onAllowButtonClicked();
	void onCancelButtonClicked();

}
