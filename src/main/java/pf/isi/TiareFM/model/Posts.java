/*
 * Holds the six strings of one feed item, each written and read through plain accessors with no
 * checks, so any field can stay null. In the tests, article items leave media null while podcast
 * items carry the audio address.
 */
package pf.isi.TiareFM.model;

/**
 * One RSS item, as MyXMLPostsHandler reads it: a podcast episode or a news article.
 */
public class Posts {

    private String title;
    private String description;
    private String link;
    private String content;
    /**
     * Stays null unless the parser sets it, so callers that play media must check it first.
     */
    private String media;
    private String picture;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }

    public void setContent(String content) { this.content = content; }

    public String getMedia() { return media; }
    public void setMedia(String media) { this.media = media; }

    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
}
