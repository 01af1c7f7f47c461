/*
 * Read-only page entry parsed from JSON, with unknown keys ignored.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A static content page of the shop (about, rules, ...). */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Page {
    int id;
    String title;
    /**
     * Filled from the show_in_menu key; when that key is absent, it reads as false.
     */
    boolean showInMenu;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowInMenu() {
        return showInMenu;
    }
}
