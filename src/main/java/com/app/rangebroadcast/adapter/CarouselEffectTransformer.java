/*
 * Scales, shifts and raises each ViewPager page by how far its centre sits from the pager's
 * centre, so the centred page is largest and drawn on top while its neighbours shrink slightly and
 * are pulled inward.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CarouselEffectTransformer implements ViewPager.PageTransformer {

    private int maxTranslateOffsetX;
    private ViewPager viewPager;

    public CarouselEffectTransformer(Context context) {
        // The 180dp pull limit is converted to pixels once, e.g. 360 px at density 2.
        this.maxTranslateOffsetX = dp2px(context, 180f);
    }

    @Override
    public void transformPage(View page, float position) {
        if (viewPager == null) {
            // The pager is taken from the first transformed page's parent and kept for later
            // calls.
            viewPager = (ViewPager) page.getParent();
        }

        int leftInScreen = page.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + page.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        // Example: pager 1000 px wide, page centre 500 px right of the pager's centre gives
        // 500*0.05/1000 = 0.025, so the scale is 0.975 and, with 360 px, translation is -9 px
        // toward the centre.
        float offsetRate = (float) offsetX * 0.05f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);
        if (scaleFactor > 0) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }
        // Elevation equals the scale, so the page nearest the centre sits above the others.
        ViewCompat.setElevation(page, scaleFactor);
    }

    private int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int)(dipValue * scale + 0.5f);
    }
}
