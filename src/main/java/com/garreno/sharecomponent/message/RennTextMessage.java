/*
 * Holds text, a URL and a title for a text message, with chainable setters that store each value
 * as given, null included.
 */
package com.garreno.sharecomponent.message;

public class RennTextMessage extends RennMessage {

    public RennTextMessage() {

    }

    /**
     * Passes the id straight to the RennMessage constructor; the no-argument form leaves it to the
     * superclass default.
     */
    public RennTextMessage(String id) {
        super(id);
    }

    public String getText() {
        return text;
    }

    public RennTextMessage setText(String text) {
        this.text = text;

        return this;
    }

    public String getUrl() {
        return url;
    }

    public RennTextMessage setUrl(String url) {
        this.url = url;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public RennTextMessage setTitle(String title) {
        this.title = title;

        return this;
    }

    private String text;
    private String url;
    private String title;
}
