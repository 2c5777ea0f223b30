/*
 * Serializable holder of one language's name and numeric id, with plain getters and setters; being
 * Serializable lets it travel as an Intent or Bundle extra.
 */
package com.tordavex;

import java.io.Serializable;

/**
 * A dialogue language (GetDialogueLanguages: LanguageName, LangID).
 */
public class LanguageObject implements Serializable {
    String languageName;
    int langID;

    public String getLanguageName() {
        return languageName;
    }
    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
    public int getLangID() {
        return langID;
    }
    public void setLangID(int langID) {
        this.langID = langID;
    }
}
