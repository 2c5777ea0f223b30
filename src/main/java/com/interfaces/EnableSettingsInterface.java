/*
 * Callback pair an implementer receives for the settings and cancel buttons.
 */
package com.interfaces;

public interface EnableSettingsInterface {

	void onSettingsButtonClicked();

	void onCancelSettingsButtonClicked();
}
