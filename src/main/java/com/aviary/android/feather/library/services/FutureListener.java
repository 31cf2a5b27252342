/*
 * Callback that receives a finished Future of T through onFutureDone.
 */
package com.aviary.android.feather.library.services;

import java.util.concurrent.Future;

public interface FutureListener<T> {
    public void onFutureDone( Future<T> result );
}
