/*
 * Image entry from JSON, carried through Parceler together with its product.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

/** One image of a product. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductImage {
    int id;
    String src;
    int position;

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    /**
     * The only setter, so src can be rewritten after parsing while id and position stay as
     * received.
     */
    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Position as sent; nothing here sorts the image list by it.
     */
    public int getPosition() {
        return position;
    }
}
