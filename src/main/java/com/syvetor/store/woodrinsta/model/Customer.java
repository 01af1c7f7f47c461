/*
 * Customer profile read from JSON with snake_case keys, for example first_name into firstName,
 * with unknown keys skipped. Every field but avatarUrl has a setter, so the profile can be edited
 * in memory; avatarUrl only comes from the server.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A store customer (the signed-in user's profile). */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Customer {
    /**
     * Integer rather than int, so a missing or JSON-null id stays null instead of becoming 0;
     * ShoppingCart.getCartSessionJSON takes the same Integer type and sends null as JSON null.
     */
    Integer id;
    String email;
    String firstName;
    String lastName;
    String username;
    String avatarUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
