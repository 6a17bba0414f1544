/*
 * Exercises two Utility helpers under Robolectric: applyFormatArg, which fills the format
 * placeholder of a styled TextView, and setListViewHeightBasedOnChildren, which sizes a ListView
 * to fit its rows.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The text and list helpers the screens' rows and buttons rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UtilityTest {
	@Test
	public void styledTextIsFormattedAgainFromItsTemplate() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		tv.setText(Html.fromHtml("<b>%s</b> friends"));
		// Two calls with "3 friends" as the expected text show that the second call formats from
		// the "%s" template, not from the "2 friends" text the first call left.
		Utility.applyFormatArg(tv, 2);
		Utility.applyFormatArg(tv, 3);
		assertEquals("3 friends", tv.getText().toString());
	}

	@Test
	public void sameHeightRowsOfAnEmptyListTakeNoHeight() {
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		// The helper rewrites the height in the layout params, so params must be set first; an
		// empty adapter with the same-height flag is expected to give a height of 0.
		lv.setLayoutParams(new ListView.LayoutParams(100, 100));
		lv.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1));
		Utility.setListViewHeightBasedOnChildren(lv, true);
		assertEquals(0, lv.getLayoutParams().height);
	}
}
