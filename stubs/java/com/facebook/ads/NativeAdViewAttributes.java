// Stand-in for Audience Network's NativeAdViewAttributes (not served): the colours of a native ad.
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {

    private int backgroundColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    private int descriptionTextColor = Color.GRAY;
    private int buttonColor = Color.rgb(66, 103, 178);
    private int buttonBorderColor = Color.rgb(66, 103, 178);
    private int buttonTextColor = Color.WHITE;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }
}
