/*
 * Supplies ViewPager pages, one per string in the array. Each page is an inflated custom_layout
 * whose ImageView Picasso fills from that string, showing a placeholder drawable until it loads.
 * The page view itself serves as the page's key object, so isViewFromObject compares identity and
 * destroyItem simply removes the view.
 */
package com.bit.mjo.testnana;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

public class ViewPagerAdapter extends PagerAdapter {
    private String[] mResources;
    private Context context;
    private LayoutInflater layoutInflater;



    public ViewPagerAdapter(Context context, String[] mResources){
        this.context=context;
        this.mResources=mResources;

    }

    @Override
    public int getCount() {
        // An empty array gives zero pages.
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

            layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and attached to the container below.
        View view=layoutInflater.inflate(R.layout.custom_layout, null);

        ImageView imageView= view.findViewById(R.id.imageView);

        Picasso.with(context).load(mResources[position]).placeholder(R.drawable.shoping_offer).into(imageView);
        container.addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view=(View)object;
        container.removeView(view);
    }
}
