/*
 * Lets the user pick one option for each variation attribute of a product and returns the
 * variation that fits those picks. onCreate unwraps the product and adds a label and a spinner of
 * options for each attribute marked as a variation. It keeps each attribute and its spinner at the
 * same index in two lists. confirm reads the spinners through those lists and looks for a matching
 * variation. It either ends with RESULT_OK, carrying the variation and the picks as extras, or
 * shows a toast and stays open.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.AddToCartProductAttributeOption;
import com.syvetor.store.woodrinsta.model.AddToCartProductVariation;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.model.ProductAttribute;
import com.syvetor.store.woodrinsta.model.ProductVariation;
import com.syvetor.store.woodrinsta.model.ProductVariationAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * One choice per variation attribute of a product; returns the matching variation and the choices.
 */
public class SelectVariationActivity extends CustomActivity {

    private static final String EXTRA_PRODUCT = "com.syvetor.product";

    private Product mProduct;
    /**
     * Parallel to mSpinners: index i of each list refers to the same attribute, and only confirm
     * reads them together.
     */
    private final List<ProductAttribute> mAttributes = new ArrayList<>();
    private final List<Spinner> mSpinners = new ArrayList<>();

    public static Intent newInstance(Context context, Product product) {
        Intent intent = new Intent(context, SelectVariationActivity.class);
        intent.putExtra(EXTRA_PRODUCT, Parcels.wrap(product));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_variation);
        mProduct = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_PRODUCT));
        initTitleToolbar(mProduct.getTitle());
        LinearLayout container = (LinearLayout) findViewById(R.id.attributes_container);
        for (ProductAttribute attribute : mProduct.getAttributes()) {
            // Attributes not used for variations get no spinner and never enter the match.
            if (!attribute.isVariation()) continue;
            TextView label = new TextView(this);
            label.setText(attribute.getName());
            container.addView(label);
            Spinner spinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, attribute.getOptions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            container.addView(spinner);
            mAttributes.add(attribute);
            mSpinners.add(spinner);
        }
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    private void confirm() {
        HashMap<String, AddToCartProductAttributeOption> selectedAttributes = new HashMap<>();
        for (int i = 0; i < mAttributes.size(); i++) {
            AddToCartProductAttributeOption option = new AddToCartProductAttributeOption();
            option.setName((String) mSpinners.get(i).getSelectedItem());
            // The slug is the displayed option text, which the match below compares with each
            // variation attribute's option.
            option.setSlug(option.getName());
            // Keyed by attribute slug; two attributes with the same slug leave only the later
            // pick.
            selectedAttributes.put(mAttributes.get(i).getSlug(), option);
        }
        // The first variation in the product's order that passes wins, and later ones are not
        // examined.
        for (ProductVariation variation : mProduct.getVariations()) {
            boolean matches = true;
            for (ProductVariationAttribute attribute : variation.getAttributes()) {
                AddToCartProductAttributeOption option = selectedAttributes.get(attribute.getSlug());
                // A variation matches when every attribute it lists has a pick with an equal slug.
                // Attributes it does not list are not checked, and a variation with no attributes
                // matches at once. Example: picks color=Red and size=L match a variation that
                // lists only color=Red.
                matches &= option != null && option.getSlug().equals(attribute.getOption());
            }
            if (matches) {
                AddToCartProductVariation selectedVariation = new AddToCartProductVariation();
                selectedVariation.setVariationId(variation.getId());
                selectedVariation.setPrice(variation.getPrice());
                Intent data = new Intent();
                data.putExtra("selected_variation", Parcels.wrap(selectedVariation));
                data.putExtra("selected_attributes", Parcels.wrap(selectedAttributes));
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        Toast.makeText(this, R.string.variation_not_available, Toast.LENGTH_SHORT).show();
    }
}
