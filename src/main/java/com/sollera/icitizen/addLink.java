/*
 * Holder for one link string, set once in the constructor and only read afterwards.
 */
package com.sollera.icitizen;

public class addLink {
    private String link;

    public addLink(String link) {
        this.link=link;
    }

    public String getLink() {
        return link;
    }
}
