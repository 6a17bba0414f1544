/*
 * Binds an item's icon and two text lines into whichever common row views the layout contains, so
 * one adapter serves several row layouts. Subclasses change the result by overriding showBottom
 * and showArrow or by extending setItemContent.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

/**
 * Binds a PPCommonBaseItem to the common row views: pp_image (icon), pp_name (upper line),
 * pp_lastplayed (lower line) and pp_row_arrow, each where the row layout has it.
 */
public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context, int rowLayoutId) {
		super(context, rowLayoutId);
	}

	protected boolean showBottom() {
		return true;
	}

	protected boolean showArrow() {
		return true;
	}

	@Override
	protected void setItemContent(int position, View view, T item) {
		ImageView image = (ImageView) view.findViewById(R.id.pp_image);
		PPImage icon = item.getIcon();
		if (image != null && icon != null) {
			// The drawable returned now may be a placeholder. When the real image arrives, the
			// callback redraws the whole list, and the next bind gets the finished image.
			image.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {
				@Override
				public void onImageLoaded(BitmapDrawable loaded) {
					notifyDataSetChanged();
				}
			}));
		}
		((TextView) view.findViewById(R.id.pp_name)).setText(item.getTopString());
		TextView bottom = (TextView) view.findViewById(R.id.pp_lastplayed);
		if (bottom != null) {
			// A null lower line, whether showBottom suppressed it or the item returned null,
			// collapses the view so the upper line stands alone.
			CharSequence text = showBottom() ? item.getBottomString(getContext()) : null;
			bottom.setText(text);
			bottom.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		View arrow = view.findViewById(R.id.pp_row_arrow);
		if (arrow != null) {
			arrow.setVisibility(showArrow() ? View.VISIBLE : View.GONE);
		}
	}
}
