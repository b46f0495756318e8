/*
 * Pager adapter for the home banners. Each page is inflated from the given layout, its image view
 * is loaded from the banner's picture address through UrlImageViewHelper, and the page is removed
 * from the container when the pager drops it.
 */
package com.norvato.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.model.Banner;

import java.util.List;

/**
 * Pages of the home banner gallery. When endless the pages repeat the banners many times over,
 * page p showing banner p % size.
 */
public class FirstPageImageAdapter extends PagerAdapter {
    // pages per banner when endless; the gallery starts in the middle (size * 5000)
    private static final int REPEAT = 10000;
    private Context mContext;
    private List<Banner> banners;
    private boolean endless;
    private int layoutId;
    private int imageViewId;

    public FirstPageImageAdapter(Context context, List<Banner> banners, boolean endless, int layoutId, int imageViewId) {
        this.mContext = context;
        this.banners = banners;
        this.endless = endless;
        this.layoutId = layoutId;
        this.imageViewId = imageViewId;
    }

    @Override
    public int getCount() {
        // For example, 3 banners give 30000 pages when endless and 3 pages when not. An empty list
        // gives 0 either way.
        return endless ? banners.size() * REPEAT : banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, container, false);
        ImageView imageView = (ImageView) view.findViewById(imageViewId);
        // The modulo maps any page number onto a banner. For example, page 7 with 3 banners shows
        // banner 1, because 7 % 3 = 1.
        UrlImageViewHelper.setUrlDrawable(imageView, banners.get(position % banners.size()).getPicUrl());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned by instantiateItem is itself the page key, so an identity comparison
        // is enough.
        return view == object;
    }
}
