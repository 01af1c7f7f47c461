/*
 * Holds a product as the store API sends it, and Parceler lets screens pass it along. Jackson
 * fills the package-private fields from snake_case keys. The list fields start empty, but an
 * explicit JSON null overwrites them. Calling generateVariations after parsing restores empty
 * lists on the product and inside its attributes, variations and tabs. Both price-text getters go
 * through the shared static formatPrice, which appends AppContainer.sCurrency.
 */
package com.syvetor.store.woodrinsta.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.syvetor.store.woodrinsta.AppContainer;

import org.parceler.Parcel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A shop product, simple or variable, as the store API sends it. */
@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Product {
    int id;
    String title;
    String type;
    String permalink;
    double price;
    double regularPrice;
    boolean onSale;
    boolean inStock;
    boolean purchaseable;
    String shortDescription;
    String description;
    double averageRating;
    int ratingCount;
    /**
     * Raw number from the server; no unit is fixed here and nothing counts it down.
     */
    long specialOfferRemainingTime;
    List<Integer> relatedIds = new ArrayList<>();
    List<ProductImage> images = new ArrayList<>();
    List<ProductAttribute> attributes = new ArrayList<>();
    List<ProductVariation> variations = new ArrayList<>();
    List<ProductCustomTab> customTabs = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getPermalink() {
        return permalink;
    }

    public double getPrice() {
        return price;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isInStock() {
        return inStock;
    }

    public boolean isPurchaseable() {
        return purchaseable;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public long getSpecialOfferRemainingTime() {
        return specialOfferRemainingTime;
    }

    public List<Integer> getRelatedIds() {
        return relatedIds;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    public List<ProductAttribute> getAttributes() {
        return attributes;
    }

    public List<ProductVariation> getVariations() {
        return variations;
    }

    public List<ProductCustomTab> getCustomTabs() {
        return customTabs;
    }

    /** The price as "1,250,000 " plus the currency. */
    @JsonIgnore
    public String getPriceText() {
        // @JsonIgnore keeps serialisation from emitting a price_text key for this derived value.
        return formatPrice(price);
    }

    /** The regular (pre-sale) price as "1,250,000 " plus the currency. */
    @JsonIgnore
    public String getRegularPriceText() {
        // Uses regularPrice, which has no plain getter, so this text is the only way to read it.
        return formatPrice(regularPrice);
    }

    /** Replaces every list the server sent as null with an empty one. */
    public void generateVariations() {
        // Meant to run after parsing. A JSON "images": null sets the field to null, and
        // getImages().size() would then throw; after this call each list is at least empty.
        if (relatedIds == null) relatedIds = new ArrayList<>();
        if (images == null) images = new ArrayList<>();
        if (attributes == null) attributes = new ArrayList<>();
        if (variations == null) variations = new ArrayList<>();
        if (customTabs == null) customTabs = new ArrayList<>();
        // Nested lists are repaired as well; this loop relies on attributes being non-null, which
        // the lines above ensure.
        for (ProductAttribute attribute : attributes) {
            if (attribute.options == null) attribute.options = new ArrayList<>();
        }
        for (ProductVariation variation : variations) {
            if (variation.attributes == null) variation.attributes = new ArrayList<>();
        }
        for (ProductCustomTab tab : customTabs) {
            // Only tels is repaired for tabs; lat and lng stay null when absent, since they are
            // Double.
            if (tab.tels == null) tab.tels = new ArrayList<>();
        }
    }

    /** A price as "1,250,000 " plus the currency; the cart formats its lines with it too. */
    public static String formatPrice(double value) {
        // Locale.ENGLISH fixes the comma as the grouping separator whatever the device locale, so
        // 1250000.4 becomes "1,250,000".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        // With no fraction digits the value is rounded half-even, NumberFormat's default: 2.5
        // gives "2" and 3.5 gives "4".
        format.setMaximumFractionDigits(0);
        // Reads AppContainer.sCurrency at each call, so text made before it changes keeps the
        // earlier currency.
        return format.format(value) + " " + AppContainer.sCurrency;
    }
}
