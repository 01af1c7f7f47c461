/*
 * Holds the shop-wide settings parsed from one JSON object, field by field from snake_case keys,
 * with unknown keys ignored. There are only getters, so the settings stay as parsed. It nests
 * lists of OptionLanguage, LoginField, RegisterField and ProductAttribute. None of these lists is
 * repaired after parsing, so a JSON null leaves a list null.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;
import java.util.List;

/** The shop settings the app loads at start (get_options_v2). */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ShopOptionsV2 {
    /**
     * A missing key keeps the empty list, while an explicit null sets the field to null.
     */
    List<OptionLanguage> languagesList = new ArrayList<>();
    String defaultLanguage;
    String addToCartButton;
    boolean productDisplayShortDescription;
    List<LoginField> customLoginFields = new ArrayList<>();
    List<RegisterField> customRegisterFields = new ArrayList<>();
    /**
     * The only field that defaults to true: a response without app_is_available still reads as
     * available, while every other missing boolean reads as false.
     */
    boolean appIsAvailable = true;
    boolean hasNotificationsLog;
    /**
     * Raw string; no set of allowed values is checked here.
     */
    String categoriesPageDisplayType;
    boolean hasWalletPlugin;
    boolean storeIsOpen;
    boolean hasCustomTabs;
    boolean cartRedirectAfterAdd;
    boolean hasCustomRegisterFields;
    /**
     * Currency as the server sends it; Product.formatPrice reads AppContainer.sCurrency, not this
     * field, so the two match only if other code copies the value across.
     */
    String currency;
    String pinnedMessage;
    List<ProductAttribute> productAttributes = new ArrayList<>();

    public List<OptionLanguage> getLanguagesList() {
        return languagesList;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getAddToCartButton() {
        return addToCartButton;
    }

    public boolean isProductDisplayShortDescription() {
        return productDisplayShortDescription;
    }

    public List<LoginField> getCustomLoginFields() {
        return customLoginFields;
    }

    public List<RegisterField> getCustomRegisterFields() {
        return customRegisterFields;
    }

    public boolean isAppIsAvailable() {
        return appIsAvailable;
    }

    public boolean isHasNotificationsLog() {
        return hasNotificationsLog;
    }

    public String getCategoriesPageDisplayType() {
        return categoriesPageDisplayType;
    }

    public boolean isHasWalletPlugin() {
        return hasWalletPlugin;
    }

    public boolean isStoreIsOpen() {
        return storeIsOpen;
    }

    public boolean isHasCustomTabs() {
        return hasCustomTabs;
    }

    public boolean isCartRedirectAfterAdd() {
        return cartRedirectAfterAdd;
    }

    public boolean isHasCustomRegisterFields() {
        return hasCustomRegisterFields;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPinnedMessage() {
        return pinnedMessage;
    }

    public List<ProductAttribute> getProductAttributes() {
        return productAttributes;
    }
}
