/*
 * Checks that Storage's shared Gson maps the portal's post JSON onto Article, turning keys such as
 * name, image_url, rubric_id, text and published_at into fields, and that isComplete separates a
 * full post from a list-row subset.
 */
package com.welmeno.vsluh.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class ArticleSerializerTest {

    private final Gson gson = Storage.sharedInstance.getGson();

    @Test
    public void readsPostFieldsAndFallsBackToNowOnBadDate() {
        Article article = gson.fromJson("{\"id\": 7, \"name\": \"Заголовок\", \"image_url\": \"/i.png\", \"rubric_id\": 2,"
                + " \"author\": \"Автор\", \"text\": \"<p>Текст</p>\", \"published_at\": \"2015-06-01T10:00:00+0300\"}", Article.class);
        assertEquals(Integer.valueOf(7), article.getId());
        assertEquals("Заголовок", article.getTitle());
        assertEquals("/i.png", article.getImageUrl());
        assertEquals(Integer.valueOf(2), article.getSectionId());
        assertEquals("Автор", article.getAuthor());
        assertEquals("<p>Текст</p>", article.getHtmlText());
        // 2015-06-01T10:00:00+0300 is 07:00 UTC, and 1433142000000 ms is exactly that instant, so
        // the +0300 offset must be applied, not dropped.
        assertEquals(1433142000000L, article.getPublishDate().getTime());

        long before = System.currentTimeMillis();
        // An unreadable date is expected not to fail the parse but to become the current time, so
        // the result can be no earlier than before.
        Article badDate = gson.fromJson("{\"id\": 7, \"published_at\": \"вчера\"}", Article.class);
        assertTrue(badDate.getPublishDate().getTime() >= before);
    }

    @Test
    public void onlyFullPostIsComplete() {
        // Author is the empty string here, showing that isComplete treats "" as present.
        assertTrue(gson.fromJson("{\"id\": 7, \"name\": \"n\", \"image_url\": \"/i.png\", \"rubric_id\": 2,"
                + " \"author\": \"\", \"text\": \"t\", \"published_at\": \"2015-06-01T10:00:00+0300\"}", Article.class).isComplete());
        assertFalse(gson.fromJson("{\"id\": 7, \"name\": \"n\", \"image_url\": \"/i.png\"}", Article.class).isComplete());
    }
}
