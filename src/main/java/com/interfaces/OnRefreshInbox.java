package com.interfaces;

/**
 * Interface use for refresh all the inbox message
 */

public interface OnRefreshInbox {

	/**
	 * Takes no arguments, so implementers reload everything themselves.
	 */
	public void onRefreshInboxList();

}
