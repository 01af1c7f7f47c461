/*
 * Extra product tab read from JSON and passable through Parceler. All values are read-only, and
 * which of them are filled depends on the server's type string.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/** An extra tab on a product page: "text", or "address" with a map position and phone numbers. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductCustomTab {
    String title;
    String desc;
    String type;
    /**
     * Double rather than double, so an absent coordinate stays null; unboxing a null into a double
     * throws NullPointerException.
     */
    Double lat;
    Double lng;
    /**
     * Product.generateVariations swaps a JSON null here for an empty list.
     */
    List<String> tels = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public List<String> getTels() {
        return tels;
    }
}
