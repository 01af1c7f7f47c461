/*
 * Holds the name and slug of one picked attribute option. Jackson can read and write it as
 * snake_case JSON, and Parceler can wrap it for intents.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

/** The option the user picked for one attribute when adding a variable product to the cart. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AddToCartProductAttributeOption {
    /**
     * Package-private fields: Jackson reaches them through the ANY field visibility, and unknown
     * JSON keys are ignored.
     */
    String name;
    String slug;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
