/*
 * Builds a rounded-rectangle background whose fill paint casts a blurred, offset shadow, wrapped
 * in a LayerDrawable inset so the shadow has room to draw. All sizes and colors come in as
 * resource ids and are resolved through the view's context. The gravity argument sets both the
 * shadow's vertical offset and which side gets double padding.
 */
package com.sollera.icitizen.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class ViewUtils {
    /**
     * Side effect: switches v to a software layer with the shape's paint so that paint's shadow
     * layer is rendered. The caller still has to set the returned drawable on a view.
     */
    public static Drawable generateBackgroundWithShadow(@NonNull View v, @ColorRes int backgroundColor, @DimenRes int cornerRadius,
                                                        @DimenRes int shadowSize, @ColorRes int shadowColor,
                                                        @DimenRes int elevation, int shadowGravity){
        float cRadius = v.getContext().getResources().getDimension(cornerRadius);
        float sRadius = v.getContext().getResources().getDimension(shadowSize);
        // getDimension returns pixels; the cast truncates, so 10.7 px becomes 10.
        final int shadowSizePx = (int) v.getContext().getResources().getDimension(elevation);
        int shadowVerticalOffset;
        int shadowHorizontalOffset;
        Rect padding = new Rect();
        padding.left = shadowSizePx;
        padding.right = shadowSizePx;
        // Only exact CENTER and TOP are special; any other value, including combined gravities,
        // takes the BOTTOM branch. With shadowSizePx 9, BOTTOM gives offset 3, top padding 9 and
        // bottom 18, and TOP gives offset -3 with the doubling on top.
        switch (shadowGravity) {
            case Gravity.CENTER:
                shadowVerticalOffset = 0;
                shadowHorizontalOffset = 0;
                padding.top = shadowSizePx;
                padding.bottom = shadowSizePx;
                break;
            case Gravity.TOP:
                shadowVerticalOffset = -1 * shadowSizePx / 3;
                shadowHorizontalOffset = 0;
                padding.top = shadowSizePx * 2;
                padding.bottom = shadowSizePx;
                break;
            case Gravity.BOTTOM:
            default:
                shadowVerticalOffset = shadowSizePx / 3;
                shadowHorizontalOffset = 0;
                padding.top = shadowSizePx;
                padding.bottom = shadowSizePx * 2;
                break;
        }
        int shadowColorInt = ContextCompat.getColor(v.getContext(), shadowColor);
        int backgroundColorInt = ContextCompat.getColor(v.getContext(), backgroundColor);

        // Eight values are one x and one y radius for each of the four corners, all equal here.
        float[] radius = new float[] { cRadius, cRadius, cRadius, cRadius, cRadius, cRadius, cRadius, cRadius };

        Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(cRadius, 0, 0, 0);

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(padding);
        final Paint p = shapeDrawable.getPaint();
        p.setColor(backgroundColorInt);
        // The blur radius comes from the shadowSize resource, while the offset comes from the
        // elevation-based switch above.
        p.setShadowLayer(sRadius, shadowHorizontalOffset, shadowVerticalOffset, shadowColorInt);
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
        // Null inner rectangle and radii give a solid rounded shape with no hole.
        shapeDrawable.setShape(new RoundRectShape(radius, null, null));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{ shapeDrawable });
        // Insets do not depend on gravity: one shadowSizePx left and right and twice that top and
        // bottom, leaving space around the shape for its shadow.
        drawable.setLayerInset(0, shadowSizePx, shadowSizePx * 2, shadowSizePx, shadowSizePx * 2);
        return drawable;

    }
}
