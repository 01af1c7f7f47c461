/*
 * Holds the cart the server returns and rebuilds it into the cart session JSON sent back. Each
 * line's own getCartSessionJson supplies the line_items entries. The caller adds the customer id,
 * coupon codes and the chosen shipping and payment methods. The total is the server's figure and
 * is never recomputed here.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The shopping cart: its lines and the total the server computed. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ShoppingCart {
    List<CartLineItem> lineItems = new ArrayList<>();
    double total;

    public List<CartLineItem> getLineItems() {
        return lineItems;
    }

    public double getTotal() {
        return total;
    }

    /** The sum of the quantities of all lines. */
    @JsonIgnore
    public int getItemsCount() {
        int count = 0;
        // Counts units rather than lines: lines with quantities 2 and 3 give 5, and an empty cart
        // gives 0.
        for (CartLineItem item : lineItems) {
            count += item.getQuantity();
        }
        return count;
    }

    /** The cart session sent to the server; a null customer id, shipping or payment method is sent as JSON null. */
    @JsonIgnore
    public JSONObject getCartSessionJSON(Integer customerId, List<String> couponCodes, String shippingMethod,
                                         String paymentMethod) {
        try {
            JSONArray lines = new JSONArray();
            for (CartLineItem item : lineItems) {
                lines.put(item.getCartSessionJson());
            }
            JSONArray coupons = new JSONArray();
            // Null coupon codes give an empty coupons array, so the key is always sent.
            if (couponCodes != null) {
                for (String code : couponCodes) {
                    coupons.put(code);
                }
            }
            JSONObject checkout = new JSONObject();
            // JSONObject.NULL is needed because org.json's put with a plain null removes the key;
            // this way shipping_method and payment_method are present as null.
            checkout.put("shipping_method", shippingMethod != null ? shippingMethod : JSONObject.NULL);
            checkout.put("payment_method", paymentMethod != null ? paymentMethod : JSONObject.NULL);

            JSONObject json = new JSONObject();
            json.put("customer_id", customerId != null ? customerId : JSONObject.NULL);
            json.put("line_items", lines);
            json.put("coupons", coupons);
            json.put("checkout", checkout);
            return json;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and callers need no handling.
            throw new IllegalStateException(e);
        }
    }
}
