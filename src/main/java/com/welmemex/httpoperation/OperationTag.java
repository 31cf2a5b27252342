package com.welmemex.httpoperation;

/**
 * Marker for an object attached to an operation as its tag.
 */
public interface OperationTag {

}
