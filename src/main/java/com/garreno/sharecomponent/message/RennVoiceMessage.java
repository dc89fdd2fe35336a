/*
 * Carries a thumbnail bitmap, a URL, a title and a description for a voice message. Each is stored
 * as given by a setter that returns this for chaining, and the getters return null for any field
 * never set.
 */
package com.garreno.sharecomponent.message;

import android.graphics.Bitmap;

public class RennVoiceMessage extends RennMessage {

    public RennVoiceMessage() {

    }

    /**
     * Hands the id to the RennMessage constructor unchanged, and this class keeps no copy of it.
     */
    public RennVoiceMessage(String id) {
        super(id);
    }

    public Bitmap getThumbData() {
        return thumbData;
    }

    public RennVoiceMessage setThumbData(Bitmap thumbData) {
        this.thumbData = thumbData;

        return this;
    }

    public String getUrl() {
        return url;
    }

    public RennVoiceMessage setUrl(String url) {
        this.url = url;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public RennVoiceMessage setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getDescription() {
        return description;
    }

    public RennVoiceMessage setDescription(String description) {
        this.description = description;

        return this;
    }

    private Bitmap thumbData;
    private String url;
    private String title;
    private String description;
}
