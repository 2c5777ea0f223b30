/*
 * A single callback an implementer receives when OK is pressed.
 */
package com.interfaces;

public interface ErrorMsgInterface {

	void onOkButtonClicked();

}
