package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialogue Inbox Holder class
 */
public class Inbox_SectionObject implements Serializable{
	
	/**
	 * section and inboxObj are null until set, and secID is 0.
	 */
	String section;
	int secID;
	ArrayList<InboxObject> inboxObj;
	/**
	 * @return the section
	 */
	public String getSection() {
		return section;
	}
	/**
	 * @param section the section to set
	 */
	public void setSection(String section) {
		this.section = section;
	}
	/**
	 * @return the inboxObj
	 */
	public ArrayList<InboxObject> getInboxObj() {
		// Returns the stored list itself, not a copy, so changes made through it alter this
		// section.
		return inboxObj;
	}
	/**
	 * @param inboxObj the inboxObj to set
	 */
	public void setInboxObj(ArrayList<InboxObject> inboxObj) {
		this.inboxObj = inboxObj;
	}
	/**
	 * @return the secID
	 */
	public int getSecID() {
		return secID;
	}
	/**
	 * @param secID the secID to set
	 */
	public void setSecID(int secID) {
		this.secID = secID;
	}
}
