/*
 * Holds one variation of a variable product, read from JSON and passed through Parceler. Its
 * attributes list says which option each attribute takes.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/** One variation of a variable product, with its own id, price and stock. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProductVariation {
    int id;
    double price;
    boolean inStock;
    /**
     * Starts empty. Product.generateVariations turns a JSON null back into an empty list, but only
     * for variations held in a product's list.
     */
    List<ProductVariationAttribute> attributes = new ArrayList<>();

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public boolean isInStock() {
        return inStock;
    }

    public List<ProductVariationAttribute> getAttributes() {
        return attributes;
    }
}
