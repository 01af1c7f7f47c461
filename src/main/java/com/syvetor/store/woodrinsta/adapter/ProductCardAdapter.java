/*
 * Binds products to grid cards showing the title, the price when in stock and the first image, and
 * a tap on a card opens the product screen. Subclasses change only the card layout, through
 * getItemLayout, which onCreateViewHolder inflates. ProductViewHolder looks up the image, title
 * and price views once per card, so binding only sets their content.
 */
package com.syvetor.store.woodrinsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.activity.ProductActivity;
import com.syvetor.store.woodrinsta.model.Product;

import java.util.List;

/**
 * Product cards of a grid: image, title and price; a card opens its product.
 */
public class ProductCardAdapter extends RecyclerView.Adapter<ProductCardAdapter.ProductViewHolder> {

    protected final Context mContext;
    protected final Activity mActivity;
    /**
     * Not final, so a subclass can swap the list.
     */
    protected List<Product> mProducts;

    public ProductCardAdapter(Context context, Activity activity, List<Product> products) {
        mContext = context;
        mActivity = activity;
        mProducts = products;
    }

    protected int getItemLayout() {
        return R.layout.product_card;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Product product = mProducts.get(position);
        holder.mTitle.setText(product.getTitle());
        // Out-of-stock products show an empty price rather than a price text.
        holder.mPrice.setText(product.isInStock() ? product.getPriceText() : "");
        // Only the first image is used; a product with no images gets null here.
        final String imageSrc = product.getImages().isEmpty() ? null : product.getImages().get(0).getSrc();
        if (imageSrc != null && !imageSrc.isEmpty()) {
            // The placeholder shows while the image loads and stays if loading fails. The encode
            // keeps the URL punctuation and escapes listed in the string and encodes spaces and
            // other characters.
            Picasso.with(mContext).load(Uri.encode(imageSrc, "@#&=*+-_.,:!?()/~'%"))
                    .placeholder(R.drawable.placeholder_photo).error(R.drawable.placeholder_photo)
                    .into(holder.mImage);
        } else {
            // Holders are reused, so without this a card with no image would keep the previous
            // product's picture.
            holder.mImage.setImageResource(R.drawable.placeholder_photo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image source goes to the product screen as is, null included, along with the
                // id and title.
                mActivity.startActivity(ProductActivity.newIntent(mActivity, product.getId(), product.getTitle(), imageSrc));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mTitle;
        final TextView mPrice;

        ProductViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.product_image);
            mTitle = (TextView) itemView.findViewById(R.id.product_title);
            mPrice = (TextView) itemView.findViewById(R.id.product_price);
        }
    }
}
