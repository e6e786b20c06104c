package com.solreMex.powermanagementmobile.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Each method builds a new Typeface from a bundled font file on every call, with no caching. If
 * the asset is missing, createFromAsset throws.
 */
public class PMMUtils {

    public static Typeface assignTypeFaceVrinda(Context mContext) {
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/VRINDA.TTF");
        return tf;
    }

    public static Typeface assignTypeFaceDemi(Context mContext){
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FRADM.TTF");
        return tf;
    }

    /**
     * RoomAdapter calls this once for each newly inflated row.
     */
    public static Typeface assignTypeFaceSans(Context mContext){
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/MICROSS.TTF");
        return tf;
    }
    public static Typeface assignTypeFaceVrindaBold(Context mContext) {
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/VRINDAB.TTF");
        return tf;
    }
}
