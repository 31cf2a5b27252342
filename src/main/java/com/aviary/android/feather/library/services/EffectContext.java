package com.aviary.android.feather.library.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.services.drag.DragLayer;

/**
 * Host-side context handed to services: service lookup, the current effect, the base context and
 * activity, toolbar title control, UI-thread execution and the drag layer.
 */
public interface EffectContext {

    /**
     * Get a service implementation of T
     * 
     * @param <T>
     * @param clazz
     * @return
     */
    public <T> T getService( Class<T> clazz );

    /**
     * Return the EffectEntry descriptor
     * 
     * @return
     */
    public EffectEntry getCurrentEffect();

    /**
     * Get the application context
     * 
     * @return
     */
    public Context getBaseContext();

    /**
     * get the application Activity
     * 
     * @return
     */
    public Activity getBaseActivity();

    /**
     * Cancel all processing services
     */
    public void cancel();

    /**
     * Get the memory available
     * 
     * @return
     */
    public int getApplicationMaxMemory();

    /**
     * returns the bitmap matrix
     * 
     * @return
     */
    public Matrix getCurrentImageViewMatrix();

    /**
     * Download a plugin using its name and send the result to the activity using the passed requestCode
     * 
     * @param name
     * @param requestCode
     */
    public void downloadPlugin( final String name, int requestCode );

    /**
     * return true if there's an active connection
     * 
     * @return
     */
    public boolean isConnectedOrConnecting();

    /**
     * Set a custom title in the toolbar
     * 
     * @param c
     */
    public void setToolbarTitle( CharSequence c );

    /**
     * Same as setToolbarTitle(CharSequence), taking a string resource id instead.
     */
    public void setToolbarTitle( int res );

    /**
     * code to restore the title passed in the {@link EffectContext#setToolbarTitle(CharSequence)} call
     */
    public void restoreToolbarTitle();

    /**
     * run the passed runnable in the UI thread
     * 
     * @param runnable
     */
    public void runOnUiThread( Runnable runnable );

    /**
     * Return the drag layer interface
     * 
     * @return
     */
    public DragLayer getDragLayer();
}
