package com.aviary.android.feather.library.services;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Reads typed values from the resources of the base context. The Resources object is captured once
 * at construction, and every getter delegates to it.
 */
public class ConfigService extends EffectContextService {

    Resources mResources;

    /**
     * Instantiates a new config service.
     * 
     * @param context the context
     */
    public ConfigService( EffectContext context ) {
        super( context );
        mResources = context.getBaseContext().getResources();
    }

    /**
     * Gets the integer.
     * 
     * @param resId the res id
     * @return the integer
     */
    public int getInteger( int resId ) {
        return mResources.getInteger( resId );
    }

    /**
     * Gets the int array.
     * 
     * @param resId the res id
     * @return the int array
     */
    public int[] getIntArray( int resId ) {
        return mResources.getIntArray( resId );
    }

    /**
     * Gets the size array.
     * 
     * @param resId the res id
     * @return the size array
     */
    public int[] getSizeArray( int resId ) {
        // Scales each integer by display density and truncates toward zero. For example, 10 at
        // density 1.5 gives 15, and 5 at density 0.75 gives 3.
        DisplayMetrics metrics = mResources.getDisplayMetrics();
        float density = metrics.density;
        int[] values = getIntArray( resId );

        // Guards against a null array; null is passed through unchanged.
        if ( null != values ) {
            for ( int i = 0; i < values.length; i++ ) {
                values[i] = (int) ( values[i] * density );
            }
        }
        return values;
    }

    /**
     * Gets the color.
     * 
     * @param resId the res id
     * @return the color
     */
    public int getColor( int resId ) {
        return mResources.getColor( resId );
    }

    /**
     * Gets the boolean.
     * 
     * @param resId the res id
     * @return the boolean
     */
    public boolean getBoolean( int resId ) {
        return mResources.getBoolean( resId );
    }

    /**
     * Gets the string.
     * 
     * @param resId the res id
     * @return the string
     */
    public String getString( int resId ) {
        return mResources.getString( resId );
    }

    /**
     * Gets the string array.
     * 
     * @param resId the res id
     * @return the string array
     */
    public String[] getStringArray( int resId ) {
        return mResources.getStringArray( resId );
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void dispose() {

    }

}
