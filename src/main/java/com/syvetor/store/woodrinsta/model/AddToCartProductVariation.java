/*
 * Carries the chosen variation's id and price; Jackson reads the package-private fields from
 * snake_case keys such as variation_id and skips unknown keys, and Parceler lets the object be
 * passed inside an Android Parcel.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

/** The variation the user picked to add to the cart. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AddToCartProductVariation {
    /**
     * Stays 0 until set, whether the object is built in code or parsed from JSON that lacks
     * variation_id.
     */
    int variationId;
    double price;

    public int getVariationId() {
        return variationId;
    }

    public void setVariationId(int variationId) {
        this.variationId = variationId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
