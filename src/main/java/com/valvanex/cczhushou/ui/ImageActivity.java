/*
 * Shows full-screen pictures from the imgurl string array in a swipeable ViewPager, starting at
 * the index extra. Each page loads its address with Glide, and a tap on any page closes the
 * screen.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvanex.cczhushou.R;

/**
 * The pictures at the addresses given (imgurl), from the one at index; a tap closes.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] urls = getIntent().getStringArrayExtra("imgurl");
        ViewPager pager = new ViewPager(this);
        // The pager gets an id so that its current page can be saved and restored with the
        // activity.
        pager.setId(R.id.container);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With no imgurl extra the pager simply has no pages and does not fail.
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageActivity.this);
                Glide.with(ImageActivity.this).load(urls[position])
                        .apply(new RequestOptions().placeholder(R.mipmap.wancms_default_pic).error(R.mipmap.wancms_default_pic))
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's kept range are removed here. When they come back
                // they are rebuilt and their picture is loaded again.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index past the end to the last page. Without the extra, the pager
        // starts at the first page.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
