/*
 * Empty marker type shared by every filter the factory can return.
 */
package com.aviary.android.feather.library.filters;

public interface IFilter {

}
