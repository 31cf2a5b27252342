/*
 * Gives fragments one slot for their first data request: subclasses store it with setTask and read
 * it back with getTask. isLoadable reports whether the fragment is attached.
 */
package com.welmemex.fragment;

import android.support.v4.app.Fragment;

import com.welmemex.loopj.http.api.ApiRequestTask;

/**
 * Base class of the fragments: keeps the request that loads the data the first time, and runs it
 * once the page's views are all ready.
 */
public class BaseFragment extends Fragment {
	/**
	 * Null until setTask is called; a second call replaces the earlier request.
	 */
	private ApiRequestTask task;

	/**
	 * 只保存，不执行
	 */
	protected final void setTask(ApiRequestTask task) {
		this.task = task;
	}

	protected final ApiRequestTask getTask() {
		return task;
	}

	/**
	 * 碎片已加到页面上，可以加载数据
	 */
	protected final boolean isLoadable() {
		return isAdded();
	}
}
