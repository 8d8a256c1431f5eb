/*
 * Supplies a ViewPager with one image page per URL in the resource list. instantiateItem inflates
 * pager_item, starts loading the URL into its image, adds the page to the container and returns
 * the page view itself as the key. Because the key is the view, isViewFromObject can compare by
 * identity and destroyItem can remove that same object.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.util.loader.ImageLoader;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
    private List<String> mResources;
    private Context mContext;

    private ImageLoader imageLoader;

    public ViewPagerAdapter(Context context, List<String> resources)
    {
        mContext = context;
        mResources = resources;

        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // Page count follows the list size at the time of the call, since the constructor stores
        // the caller's list without copying it.
        return mResources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.pager_item, container, false);

        ImageView pager_image = layout.findViewById(R.id.img_pager_item);
        imageLoader.DisplayImage(mResources.get(position), pager_image);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires pager_item's root view to be a LinearLayout; any other root type
        // throws ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
