/*
 * Holds one cart line as the server returns it and rebuilds it into the smaller JSON object the
 * cart session sends back. Name, price and lineTotal are only read from JSON. The values that go
 * back out through getCartSessionJson are productId, variationId, quantity and variation.
 * ShoppingCart calls that method once for each of its lines.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One line of the shopping cart: a product (or variation) and its quantity. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CartLineItem {
    int productId;
    int variationId;
    int quantity;
    /**
     * Maps attribute name to chosen option and starts empty, so a line built in code sends {},
     * though setVariation can still store null.
     */
    Map<String, String> variation = new HashMap<>();
    String name;
    double price;
    double lineTotal;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getVariationId() {
        return variationId;
    }

    public void setVariationId(int variationId) {
        this.variationId = variationId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Map<String, String> getVariation() {
        return variation;
    }

    public void setVariation(Map<String, String> variation) {
        this.variation = variation;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getLineTotal() {
        return lineTotal;
    }

    /** This line as the cart session sends it: product_id, variation_id, quantity, variation. */
    @JsonIgnore
    public JSONObject getCartSessionJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("product_id", productId);
            json.put("variation_id", variationId);
            json.put("quantity", quantity);
            // Wraps the map in a JSONObject; a null map becomes an empty object, so the variation
            // key is always present.
            json.put("variation", variation != null ? new JSONObject(variation) : new JSONObject());
            return json;
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown unchecked to keep the
            // method's signature free of it.
            throw new IllegalStateException(e);
        }
    }
}
