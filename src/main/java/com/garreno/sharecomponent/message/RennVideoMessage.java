/*
 * Carries a thumbnail bitmap, a video URL, a title and a description. Its fields and chained
 * setters match the image-and-text and voice message classes and differ only in the returned type,
 * so a chain keeps the concrete class.
 */
package com.garreno.sharecomponent.message;

import android.graphics.Bitmap;

public class RennVideoMessage extends RennMessage {

    public RennVideoMessage() {

    }

    public RennVideoMessage(String id) {
        super(id);
    }

    public Bitmap getThumbData() {
        return thumbData;
    }

    public RennVideoMessage setThumbData(Bitmap thumbData) {
        this.thumbData = thumbData;

        return this;
    }

    public String getUrl() {
        return url;
    }

    public RennVideoMessage setUrl(String url) {
        this.url = url;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public RennVideoMessage setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns this, so a call such as setTitle(t).setDescription(d) still yields a
     * RennVideoMessage.
     */
    public RennVideoMessage setDescription(String description) {
        this.description = description;

        return this;
    }

    private Bitmap thumbData;
    private String url;
    private String title;
    private String description;
}
