/*
 * Converts one JSON object from the news API into an Article for Gson, copying only the keys that
 * are present and mapping name to title, rubric_id to section id and text to HTML text. Keys that
 * are absent leave the Article's own defaults. Storage registers it for Article, so every Article
 * that Storage reads from a response goes through here.
 */
package com.welmeno.vsluh.Model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArticleSerializer implements JsonDeserializer<Article> {

    @Override
    public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Stays null when the element is not a JSON object (an array or a primitive), and Gson
        // then hands null back to the caller.
        Article res = null;
        if (json.isJsonObject()) {
            JsonObject jsonObject = (JsonObject) json;

            res = new Article();

            if (jsonObject.has("id")) res.setId(jsonObject.get("id").getAsInt());
            if (jsonObject.has("name")) res.setTitle(jsonObject.get("name").getAsString());
            if (jsonObject.has("image_url")) res.setImageUrl(jsonObject.get("image_url").getAsString());
            if (jsonObject.has("rubric_id")) res.setSectionId(jsonObject.get("rubric_id").getAsInt());
            if (jsonObject.has("author")) res.setAuthor(jsonObject.get("author").getAsString());
            if (jsonObject.has("text")) res.setHtmlText(jsonObject.get("text").getAsString());

            // A new formatter is built on every call, using the device locale. If the string does
            // not fit the pattern, the article gets the current time instead of failing the whole
            // article.
            if (jsonObject.has("published_at")) {
                try {
                    String sDate = jsonObject.get("published_at").getAsString();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZZ", Locale.getDefault());
                    Date date = formatter.parse(sDate);
                    res.setPublishDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    res.setPublishDate(new Date());
                }
            }
        }
        return res;
    }
}
