// Stand-in for the unavailable Kakao SDK: only the members the app calls.
package com.kakao.sdk.template.model;

/**
 * Content block of a feed template.
 */
public class Content {

    private final Link link;
    private final String description;

    /**
     * Drops the title, imageUrl and image sizes, which the Kakao SDK class keeps.
     */
    public Content(String title, String imageUrl, Link link, String description, Integer imageWidth, Integer imageHeight) {
        this.link = link;
        this.description = description;
    }

    public Link getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
