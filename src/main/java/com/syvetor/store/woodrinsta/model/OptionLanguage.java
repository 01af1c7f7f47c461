/*
 * One entry of ShopOptionsV2's languages list, read from JSON with unknown keys ignored.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A language the shop offers: its display name and code ("fa", "en"). */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class OptionLanguage {
    String name;
    String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns only the display name, so a widget that renders items through toString, such as
     * ArrayAdapter, shows the name and hides the code; a missing name makes this return null.
     */
    @Override
    public String toString() {
        return name;
    }
}
