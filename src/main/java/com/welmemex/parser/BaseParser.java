/*
 * Empty generic base; T names the model type a subclass builds.
 */
package com.welmemex.parser;

public abstract class BaseParser<T> {

}
