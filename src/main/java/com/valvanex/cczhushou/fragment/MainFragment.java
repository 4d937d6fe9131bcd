/*
 * Holds the page holder that the banner library uses for a picture carousel. The library asks a
 * holder once to build its view and then hands it each page's picture address. Glide loads that
 * address into the view.
 */
package com.valvanex.cczhushou.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvanex.cczhushou.R;

public class MainFragment extends Fragment {

    /**
     * A banner page: the picture at the address it is given.
     */
    public static class NetworkImageHolderView implements Holder<String> {
        /**
         * createView sets this and UpdateUI reuses it, so createView must run before UpdateUI on
         * the same holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The default picture shows while the address loads and stays if the load fails.
            Glide.with(context).load(data)
                    .apply(new RequestOptions().placeholder(R.mipmap.wancms_default_pic).error(R.mipmap.wancms_default_pic))
                    .into(imageView);
        }
    }
}
