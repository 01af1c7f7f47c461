/*
 * One configurable register form field, read from JSON inside ShopOptionsV2's
 * customRegisterFields.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A register form field the shop configures: title, input type, and whether it is shown and required. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RegisterField {
    String name;
    String title;
    String type;
    /**
     * Both flags default to false when their keys are absent from the JSON.
     */
    boolean visible;
    /**
     * The JSON key is require, not required, because the snake_case name comes straight from this
     * field's name.
     */
    boolean require;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRequire() {
        return require;
    }
}
