/*
 * Read-only notification entry filled by Jackson from JSON; keys beyond id, title, message and
 * date are ignored.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A message from the shop in the notifications log. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Notification {
    int id;
    String title;
    String message;
    /**
     * Kept as the server's text; nothing here parses it, so any formatting or ordering by date is
     * left to callers.
     */
    String date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
