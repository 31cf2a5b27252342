package com.welmemex.fragment;

import android.support.v4.app.Fragment;

import com.welmemex.loopj.http.api.ApiRequestTask;

/**
 * 碎片的基类：保存首次加载数据的请求，等页面的控件都准备好后再执行
 */
public class BaseFragment extends Fragment {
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
