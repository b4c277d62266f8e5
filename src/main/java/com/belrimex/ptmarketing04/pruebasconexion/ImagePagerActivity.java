/*
 * Shows a product's images full screen in a ViewPager, one page per URL from the "ImageUrlsPic"
 * extra, starting at "ImagePosition". When the extras or the array are missing, the URL array
 * becomes empty and the pager has no pages. The inner adapter creates an ImageView for each page
 * and loads its URL through the shared ImageLoader with the options built in onCreate. It removes
 * the view again when the pager drops the page.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Galería de imágenes de un producto a pantalla completa, una por página. Recibe las URLs en
 * "ImageUrlsPic" (String[]) y la imagen inicial en "ImagePosition".
 */
public class ImagePagerActivity extends AppCompatActivity {

    protected ViewPager pager;
    protected String[] imageUrls;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        Bundle extras = getIntent().getExtras();
        // Without extras the gallery starts at the first image.
        int position = 0;
        if (extras != null) {
            imageUrls = extras.getStringArray("ImageUrlsPic");
            position = extras.getInt("ImagePosition", 0);
        }
        // Without pictures the pager stays empty.
        if (imageUrls == null) {
            imageUrls = new String[0];
        }

        // resetViewBeforeLoading clears the ImageView before each load. The stub, empty and error
        // images and the memory and disk caching match the other image lists.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.preview).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps the index to the existing pages. For example, position 7 with 3 URLs
        // opens the third image.
        pager.setCurrentItem(position);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ImageView itself, so a page matches
            // only its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The page's view must be added to the container before it is returned, or the pager
            // has nothing to show.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageLoader.displayImage(imageUrls[position], imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager calls this for pages it no longer keeps, and the view removed here is the
            // one instantiateItem added.
            container.removeView((View) object);
        }
    }
}
