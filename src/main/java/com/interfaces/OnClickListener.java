/*
 * A click callback that passes the clicked view along with an integer position.
 */
package com.interfaces;

import android.view.View;

public interface OnClickListener {
	public void onClick(View view, int position);
}
