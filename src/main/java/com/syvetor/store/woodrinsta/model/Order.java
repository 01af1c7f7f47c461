/*
 * Read-only summary of an order from the store API. Jackson maps snake_case keys such as
 * date_created onto the fields and drops unknown keys.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** One order of the signed-in customer, as shown in the order history. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Order {
    int id;
    /**
     * Order number kept as a string, separate from the numeric id.
     */
    String number;
    String dateCreated;
    String status;
    /**
     * Total as the server computed it, paired with the currency the server sends for this order.
     */
    double total;
    String currency;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getStatus() {
        return status;
    }

    public double getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }
}
