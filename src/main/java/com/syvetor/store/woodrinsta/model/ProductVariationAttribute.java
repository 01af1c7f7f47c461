/*
 * Read-only attribute and option pair of a variation, from JSON and passable through Parceler.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

/** The option a variation has for one attribute; the name may be URL-encoded. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductVariationAttribute {
    /**
     * Nothing here decodes the name, so comparing it with ProductAttribute names may require
     * decoding first.
     */
    String name;
    String slug;
    /**
     * The chosen value, kept as a plain string.
     */
    String option;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getOption() {
        return option;
    }
}
