/*
 * Loads the three Lato typefaces from the app's assets once and shares them through a lazily
 * created singleton, so views reuse the same Typeface objects instead of reading the font files
 * again.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Locale;

public class FontsHolder {

    private static FontsHolder instance = null;

    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private Typeface typefaceMedium;

    /**
     * Only the context from the first call is used for loading; later calls ignore ctx and return
     * the cached instance.
     */
    public static FontsHolder getInstance(Context ctx) {
        if (instance == null) {
            instance = new FontsHolder();
            instance.init(ctx);
        }
        return instance;
    }

    private void init(Context ctx) {
        AssetManager am = ctx.getAssets();
        // Locale.US keeps the formatting independent of the device locale. The resulting path is
        // "fonts/Lato-Regular.ttf".
        this.typefaceRegular =
                Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Lato-Regular.ttf"));
        this.typefaceBold =
                Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Lato-Bold.ttf"));
        this.typefaceMedium =
                Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "Lato-Medium.ttf"));
    }

    public Typeface getTypefaceRegular() {
        return typefaceRegular;
    }

    public Typeface getTypefaceBold() {
        return typefaceBold;
    }

    public Typeface getTypefaceMedium() {
        return typefaceMedium;
    }

}
