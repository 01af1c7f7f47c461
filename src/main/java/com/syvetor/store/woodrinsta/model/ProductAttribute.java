/*
 * One attribute of a product with its option values, read from JSON and passable through Parceler;
 * both Product and ShopOptionsV2 hold lists of it.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/** A product attribute (such as colour) with its options. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductAttribute {
    int id;
    String name;
    String slug;
    int position;
    boolean visible;
    /**
     * Flag from the server's variation key; it is only read through isVariation, and nothing in
     * this class acts on it.
     */
    boolean variation;
    /**
     * Starts empty, but a JSON null replaces it. Product.generateVariations restores an empty list
     * only for attributes inside a product, not for those in ShopOptionsV2.
     */
    List<String> options = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVariation() {
        return variation;
    }

    public List<String> getOptions() {
        return options;
    }
}
