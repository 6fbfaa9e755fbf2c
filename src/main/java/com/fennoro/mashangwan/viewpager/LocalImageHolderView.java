/*
 * Banner page holder for resource images: createView makes one stretched ImageView, and UpdateUI
 * sets the drawable from the given resource id.
 */
package com.fennoro.mashangwan.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * A banner page showing a drawable from the app's resources.
 */
public class LocalImageHolderView implements Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // Relies on createView having already run on this holder, since imageView is set there.
        imageView.setImageResource(data);
    }
}
