/*
 * A rubric read by Gson, which fills title from the JSON key "name"; with no setters, only
 * deserialization sets its fields.
 */
package com.welmeno.vsluh.Model;

import com.google.gson.annotations.SerializedName;

public class Section {

    private Integer id;
    @SerializedName("name")
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
