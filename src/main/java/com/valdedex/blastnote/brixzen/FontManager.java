/*
 * Lazily loads three typefaces from the app's font assets and caches each one in a static field.
 * The first call for a style reads the asset. Every later call returns that cached Typeface,
 * whichever Context it is given.
 */
package com.valdedex.blastnote.brixzen;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    public static final String NORMAL = "normal",BOLD="bold",ITALIC="normal";
    public static Typeface font;
    public static Typeface fontb;
    public static Typeface fonti;
    public static Typeface getBold(Context context) {
        // A null field means this style has not been loaded yet.
        if (fontb == null) {
            fontb = Typeface.createFromAsset(context.getAssets(), "font/weblysleekuisb.ttf");
        }
        return fontb;
    }
    public static Typeface getNormal(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "font/weblysleekuisl.ttf");
        }
        return font;
    }
    public static Typeface getItalic(Context context) {
        if (fonti == null) {
            fonti = Typeface.createFromAsset(context.getAssets(), "font/weblysleekuisli.ttf");
        }
        return fonti;
    }
}
