/*
 * Mutable holder for ShadowView background settings, all plain ints: colors and sizes are Android
 * resource ids that ViewUtils resolves against a context, and shadowGravity is a Gravity constant.
 * ShadowView keeps one instance, fills it from XML attributes and rebuilds its background from it.
 * Nothing here checks values, so a bad id surfaces only when the background is built.
 */
package com.sollera.icitizen.view.shadowview;

public class ShadowViewColors {

    private int backgroundColorResId;
    private int cornerRadius;
    /**
     * Dimension resource for the shadow blur radius in the default and disabled states.
     */
    private int shadowRadius;
    private int shadowColorResId;
    /**
     * Dimension resource that sets padding, shadow offset and inset size for every state.
     */
    private int elevation;
    /**
     * Dimension resource used as the blur radius in the pressed state.
     */
    private int elevationClicked;
    /**
     * Only CENTER and TOP are handled specially; any other value is drawn as BOTTOM.
     */
    private int shadowGravity;
    private int disabledBackgroundColorResId;
    private int disabledShadowColorResId;
    /**
     * Color resource for the shadow in the pressed state.
     */
    private int clickedShadowColorResId;

    public int getBackgroundColorResId() {
        return backgroundColorResId;
    }

    public void setBackgroundColorResId(int backgroundColorResId) {
        this.backgroundColorResId = backgroundColorResId;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowColorResId() {
        return shadowColorResId;
    }

    public void setShadowColorResId(int shadowColorResId) {
        this.shadowColorResId = shadowColorResId;
    }

    public int getElevationClicked() {
        return elevationClicked;
    }

    public void setElevationClicked(int elevationClicked) {
        this.elevationClicked = elevationClicked;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getShadowGravity() {
        return shadowGravity;
    }

    public void setShadowGravity(int shadowGravity) {
        this.shadowGravity = shadowGravity;
    }

    public int getDisabledBackgroundColorResId() {
        return disabledBackgroundColorResId;
    }

    public void setDisabledBackgroundColorResId(int disabledBackgroundColorResId) {
        this.disabledBackgroundColorResId = disabledBackgroundColorResId;
    }

    public int getDisabledShadowColorResId() {
        return disabledShadowColorResId;
    }

    public void setDisabledShadowColorResId(int disabledShadowColorResId) {
        this.disabledShadowColorResId = disabledShadowColorResId;
    }

    public int getClickedShadowColorResId() {
        return clickedShadowColorResId;
    }

    public void setClickedShadowColorResId(int clickedShadowColorResId) {
        this.clickedShadowColorResId = clickedShadowColorResId;
    }
}
