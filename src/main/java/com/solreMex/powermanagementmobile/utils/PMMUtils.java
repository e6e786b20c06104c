/*
 * Builds typefaces from font files under the app's assets "fonts" folder.
 */
package com.solreMex.powermanagementmobile.utils;

import android.content.Context;
import android.graphics.Typeface;

public class PMMUtils {

    /**
     * Every call builds a new Typeface from the asset, and nothing here caches it.
     */
    public static Typeface assignTypeFaceVrinda(Context mContext) {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/VRINDA.TTF");
    }

    public static Typeface assignTypeFaceDemi(Context mContext){
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/FRADM.TTF");
    }

    public static Typeface assignTypeFaceSans(Context mContext){
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/MICROSS.TTF");
    }
    public static Typeface assignTypeFaceVrindaBold(Context mContext) {
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/VRINDAB.TTF");
    }
}
