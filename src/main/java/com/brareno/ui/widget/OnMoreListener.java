/*
 * Contract through which a paged list asks its owner to fetch the page described by the given
 * PagingParam.
 */
package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/** Asked to load the next page of a list; the page goes to the adapter's MoreApiCallback. */
public interface OnMoreListener {
	void onMore(PagingParam nextPagingParam);
}
