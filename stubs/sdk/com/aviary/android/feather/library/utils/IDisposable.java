package com.aviary.android.feather.library.utils;

/**
 * Part of the image-editing library (outside code, written here from its callers): an object that
 * releases what it holds.
 */
public interface IDisposable {
	void dispose();
}
