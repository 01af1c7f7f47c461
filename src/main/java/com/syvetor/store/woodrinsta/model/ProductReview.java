/*
 * Read-only review record from JSON, with snake_case keys mapped and extra keys ignored.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A customer's review of a product. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductReview {
    int id;
    String reviewer;
    /**
     * Whole-number rating taken as sent, with no range check, unlike Product's averageRating,
     * which is a double.
     */
    int rating;
    String review;
    /**
     * date_created is kept as text; nothing here parses it.
     */
    String dateCreated;

    public int getId() {
        return id;
    }

    public String getReviewer() {
        return reviewer;
    }

    public int getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}
