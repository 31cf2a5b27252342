/*
 * Base for services bound to an EffectContext: the constructor keeps the context that getContext
 * returns, creates a console logger named after the concrete subclass and logs construction;
 * subclasses must implement dispose.
 */
package com.aviary.android.feather.library.services;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.utils.IDisposable;

public abstract class EffectContextService implements IDisposable {

    private EffectContext mContext;
    protected LoggerFactory.Logger logger;

    protected EffectContextService( EffectContext context ) {
        mContext = context;
        logger = LoggerFactory.getLogger( getClass().getSimpleName(), LoggerFactory.LoggerType.ConsoleLoggerType );
        logger.info( "ctor" );
    }

    /**
     * Returns the underlying context
     * 
     * @return
     */
    public EffectContext getContext() {
        return mContext;
    }

    @Override
    public abstract void dispose();
}
