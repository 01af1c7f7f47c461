/*
 * Category as read from the store API. Jackson fills the package-private fields from snake_case
 * keys and ignores keys it does not know. Nothing in the class changes the fields afterwards.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A product category; parent is 0 for a top-level one. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Category {
    int id;
    String name;
    String slug;
    /**
     * Holds another Category's id, linking child to parent by id rather than by object reference.
     */
    int parent;
    int count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getParent() {
        return parent;
    }

    public int getCount() {
        return count;
    }
}
