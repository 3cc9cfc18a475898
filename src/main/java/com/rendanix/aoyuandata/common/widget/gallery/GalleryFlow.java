/*
 * Scales each child by how far its centre lies from the gallery's centre. init sets 8dp spacing
 * and 0.6 alpha for unselected items, and it must be called for the scaling to run, because it
 * turns on static transformations.
 */
package com.rendanix.aoyuandata.common.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose side items are drawn smaller and dimmer than the centred one.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setUnselectedAlpha(0.6f);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Distance is a 0..1 fraction of half the width. For example, with width 400 a child
        // centred at 300 gives 100/200 = 0.5 and scale 0.9, while a child centred at 0 or beyond
        // gives 1 and scale 0.8.
        float distance = center == 0 ? 0 : Math.min(1f, Math.abs(childCenter - center) / (float) center);
        float scale = 1f - 0.2f * distance;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
