/*
 * Holds the fields of an image share message: a thumbnail bitmap, a remote image URL, a local file
 * path and a title. Each is set through a setter that returns the same object, so calls can be
 * chained. Every field stays null until its setter is called.
 */
package com.garreno.sharecomponent.message;

import android.graphics.Bitmap;

public class RennImageMessage extends RennMessage {

    public RennImageMessage() {

    }

    /**
     * The id is handed unchanged to the RennMessage constructor, and this class keeps no copy of
     * it.
     */
    public RennImageMessage(String id) {
        super(id);
    }

    public Bitmap getThumbData() {
        return thumbData;
    }

    public RennImageMessage setThumbData(Bitmap thumbData) {
        this.thumbData = thumbData;

        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public RennImageMessage setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        return this;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public RennImageMessage setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public RennImageMessage setTitle(String title) {
        this.title = title;

        return this;
    }

    private Bitmap thumbData;
    private String  imageUrl;
    private String  imageLocalPath;
    private String  title;

}
