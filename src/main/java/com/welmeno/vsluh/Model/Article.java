/*
 * Holds one news post as plain mutable fields, each a boxed or reference type, so null marks a
 * value the server did not send. Storage's Gson fills it; its test expects the JSON keys name,
 * image_url, rubric_id, text and published_at to land in title, imageUrl, sectionId, htmlText and
 * publishDate. isComplete then tells a full post apart from a partial one. Being Serializable,
 * along with its Date field, the whole object can be written with Java serialization.
 */
package com.welmeno.vsluh.Model;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {

    private Integer id;
    private String title;
    private String imageUrl;
    private Integer sectionId;
    private String author;
    private String htmlText;
    private Date publishDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getSectionId() {
        return sectionId;
    }

    public void setSectionId(Integer sectionId) {
        this.sectionId = sectionId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * Whether the post carries every field of the full-post request
     * (id,name,image_url,text,author,published_at,rubric_id), not only a list row's.
     */
    public boolean isComplete() {
        // Only nulls are checked, so an empty string counts as present: the test's post with
        // author "" is complete, while one holding only id, name and image_url is not.
        return id != null && title != null && imageUrl != null && htmlText != null
                && author != null && publishDate != null && sectionId != null;
    }
}
