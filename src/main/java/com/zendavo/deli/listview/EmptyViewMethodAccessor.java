package com.zendavo.deli.listview;

import android.view.View;

/**
 * Simple interface that provides access to some of the internal methods of AdapterView
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
	
	/**
	 * Same signature as AdapterView.setEmptyView, so an AdapterView subclass already provides this
	 * one.
	 */
	public void setEmptyView(View emptyView);
	
}
