/*
 * Shows a product's images full-screen in a swipeable pager and opens at the image the caller
 * chose. The image list, the title and the start position arrive as intent extras under the
 * literal keys PRODUCT_IMAGES, PRODUCT_TITLE and CURRENT_IMAGE_POSITION, so callers must use the
 * same strings. The list is unwrapped once into a field the adapter reads.
 */
package com.syvetor.store.woodrinsta.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ProductImage;

import java.util.List;

import org.parceler.Parcels;

/**
 * A product's images in a pager, starting at the one that was tapped.
 */
public class ProductImagesGalleryActivity extends CustomActivity {

    private List<ProductImage> mProductImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initTitleToolbar(getIntent().getStringExtra("PRODUCT_TITLE"));
        mProductImages = Parcels.unwrap(getIntent().getParcelableExtra("PRODUCT_IMAGES"));
        ViewPager imagesViewPager = (ViewPager) findViewById(R.id.images_pager);
        imagesViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.img, container, false);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String imageUrl = mProductImages.get(position).getSrc();
                // A null or empty source leaves the page blank, since no placeholder is set.
                if (imageUrl != null && imageUrl.length() > 0) {
                    // Characters in the allowed list stay as they are, so the URL's slashes,
                    // colons and existing percent escapes survive while spaces and other
                    // characters get encoded.
                    Picasso.with(mActivity).load(Uri.encode(imageUrl, "@#&=*+-_.,:!?()/~'%")).noPlaceholder().into(img);
                }
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return mProductImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself, so identity tells the pager which
                // view is the page.
                return view == object;
            }
        });
        imagesViewPager.setCurrentItem(getIntent().getIntExtra("CURRENT_IMAGE_POSITION", 0));
    }
}
