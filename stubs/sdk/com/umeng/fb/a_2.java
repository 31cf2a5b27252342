package com.umeng.fb;

/**
 * Stand-in for the Umeng feedback SDK's kinds of new-reply alert, under the name the app calls.
 */
public enum a_2 {
	AlertDialog
}
