/*
 * FrameLayout whose background is a state list of three shadowed rounded shapes, for disabled,
 * pressed and default, built by ViewUtils from a held ShadowViewColors. The constructor reads XML
 * attributes into that object, then setColors builds the drawables. The static setColors later
 * changes three color ids in the held object and rebuilds the background.
 */
package com.sollera.icitizen.view.shadowview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.sollera.icitizen.R;
import com.sollera.icitizen.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShadowView extends FrameLayout {
	private ShadowViewColors colors;

    public ShadowView(@NonNull Context context) {
        this(context, null, -1);
    }

    public ShadowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * init runs after super so getContext and obtainStyledAttributes are available.
     */
    public ShadowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }


    private void init(@Nullable AttributeSet attrs, int defStyleAttr) {
        // Every attribute is read as a resource id rather than a resolved value, and the defaults
        // are resource ids too. Clicked elevation defaults to the shadow radius resource and
        // clicked shadow color to the background color resource.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowView, defStyleAttr, 0);
        int backgroundColorResId = array.getResourceId(R.styleable.ShadowView_background_color, android.R.color.transparent);
        int cornerRadius = array.getResourceId(R.styleable.ShadowView_corner_radius, R.dimen.radius_corner);
        int shadowRadius = array.getResourceId(R.styleable.ShadowView_shadow_radius, R.dimen.radius_corner);
        int shadowColorResId = array.getResourceId(R.styleable.ShadowView_shadow_color, android.R.color.transparent);
        int elevation = array.getResourceId(R.styleable.ShadowView_elevation, R.dimen.elevation);
        int elevationClicked = array.getResourceId(R.styleable.ShadowView_elevation_clicked, shadowRadius);
        int shadowGravity = array.getInt(R.styleable.ShadowView_shadow_gravity, Gravity.BOTTOM);
        int disabledBackgroundColor = array.getResourceId(R.styleable.ShadowView_disabled_background, R.color.colorGrey);
        int disabledShadowColor = array.getResourceId(R.styleable.ShadowView_disabled_shadow_color, android.R.color.transparent);
        int clickedShadowColor = array.getResourceId(R.styleable.ShadowView_click_shadow_color, backgroundColorResId);
        // The TypedArray must not be read after recycle, so all values are copied out first.
        array.recycle();

        colors = new ShadowViewColors();
        colors.setBackgroundColorResId(backgroundColorResId);
        colors.setCornerRadius(cornerRadius);
        colors.setShadowRadius(shadowRadius);
        colors.setShadowColorResId(shadowColorResId);
        colors.setElevation(elevation);
        colors.setElevationClicked(elevationClicked);
        colors.setShadowGravity(shadowGravity);
        colors.setDisabledBackgroundColorResId(disabledBackgroundColor);
        colors.setDisabledShadowColorResId(disabledShadowColor);
        colors.setClickedShadowColorResId(clickedShadowColor);
        setColors(colors);
        // The layout takes drawable state such as pressed from its children, so pressing a child
        // switches this background.
        setAddStatesFromChildren(true);
    }

    /**
     * The three drawables share corner radius, elevation and gravity, and differ in background
     * color, blur radius and shadow color. Each generate call also sets this view's software layer
     * type.
     */
    private void setColors(ShadowViewColors colors) {
       this.colors = colors;
        Drawable unpressed = ViewUtils.generateBackgroundWithShadow(this, colors.getBackgroundColorResId(),
                colors.getCornerRadius(), colors.getShadowRadius(),
                colors.getShadowColorResId(),
                colors.getElevation(),
                colors.getShadowGravity());
        // Pressed uses elevationClicked as its blur radius and the clicked shadow color.
        Drawable pressed = ViewUtils.generateBackgroundWithShadow(this, colors.getBackgroundColorResId(),
                colors.getCornerRadius(), colors.getElevationClicked(),
                colors.getClickedShadowColorResId(),
                colors.getElevation(),
                colors.getShadowGravity());

        Drawable disabled = ViewUtils.generateBackgroundWithShadow(this, colors.getDisabledBackgroundColorResId(),
                colors.getCornerRadius(), colors.getShadowRadius(),
                colors.getDisabledShadowColorResId(),
                colors.getElevation(),
                colors.getShadowGravity());

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching entry, so disabled is checked before pressed
        // and the wildcard comes last as the fallback.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(StateSet.WILD_CARD, unpressed);

        setBackground(stateListDrawable);
    }

    public ShadowViewColors getColors() {
        return colors;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace);
        // Integer.valueOf makes remove drop the attribute value itself instead of treating that id
        // as a list index.
        List<Integer> stateList = new ArrayList<>(Ints.asList(drawableState));
        stateList.remove(Integer.valueOf(android.R.attr.state_enabled));
        return Ints.toArray(stateList);
    }

    /**
     * Does nothing if either argument is null. Only background, shadow and clicked shadow colors
     * are copied; the view's own object is changed in place and its other settings stay as they
     * were.
     */
    public static void setColors(ShadowView shadowView, ShadowViewColors colors) {
        if (colors == null || shadowView == null) {
            return;
        }
       ShadowViewColors viewColors = shadowView.getColors();
       viewColors.setBackgroundColorResId(colors.getBackgroundColorResId());
       viewColors.setShadowColorResId(colors.getShadowColorResId());
       viewColors.setClickedShadowColorResId(colors.getClickedShadowColorResId());

        shadowView.setColors(viewColors);
    }
}
