package com.tordavex;

import java.io.Serializable;

/**
 * isSelected starts false, and the keyword stays null until setFeedBackKeyWord is called.
 */
public class FeedbackKeywords_Object  implements  Serializable{
    String  feedBackKeyWord;
    boolean isSelected;
    /**
     * @return the feedBackKeyWord
     */
    public String getFeedBackKeyWord() {
        return feedBackKeyWord;
    }
    /**
     * @param feedBackKeyWord the feedBackKeyWord to set
     */
    public void setFeedBackKeyWord(String feedBackKeyWord) {
        this.feedBackKeyWord = feedBackKeyWord;
    }
    /**
     * @return the isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }
    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
