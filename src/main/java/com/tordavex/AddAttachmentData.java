package com.tordavex;

import android.net.Uri;

import java.io.Serializable;

/**
 * Holds one attachment. Every setter stores its argument as given, with no checks, and the size is
 * kept as a string, as is the file Uri.
 */
public class AddAttachmentData implements Serializable {
    private String mFileName,mFileSize,location;
    /**
     * via starts as an empty string, so getVia returns non-null until setVia(null) is called. The
     * other strings here start as null.
     */
    private String via = "";
    /**
     * The Uri's string, since a Uri is not Serializable; the getter parses it back.
     */
    private String mFilePath;
    private String mID,attachmentFile,fileExtension;
    private int type;
    /**
     * Stays false until setGreaterSDK24 is called.
     */
    private boolean GreaterSDK24;

    public boolean isGreaterSDK24() {
        return GreaterSDK24;
    }
    public void setGreaterSDK24(boolean greaterSDK24) {
        GreaterSDK24 = greaterSDK24;
    }

    public String getVia() {
        return via;
    }
    public void setVia(String via) {
        this.via = via;
    }



    public String getFileExtension() {
        return fileExtension;
    }
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getAttachmentFile() {
        return attachmentFile;
    }
    public void setAttachmentFile(String attachmentFile) {
        this.attachmentFile = attachmentFile;

    }

    public String getmFileName() {
        return mFileName;
    }
    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public Uri getmFilePath() { return mFilePath == null ? null : Uri.parse(mFilePath); }
    public void setmFilePath(Uri filePath) { this.mFilePath = filePath == null ? null : filePath.toString(); }

    public String getmID() { return mID; }
    public void setmID(String id) { this.mID = id; }

    public String getmFileSize() { return mFileSize; }
    public void setmFileSize(String mFileSize) { this.mFileSize = mFileSize; }

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
}
