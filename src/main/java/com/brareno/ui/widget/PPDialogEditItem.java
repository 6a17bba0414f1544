/*
 * Compound view that inflates a label-plus-EditText row and takes its label and hint from the XML
 * attributes it was created with. Callers read the typed value or reach the field directly.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * A labelled input row of the SDK dialogs. In a layout, android:text is the label and
 * android:hint the field's hint.
 */
public class PPDialogEditItem extends LinearLayout {
	private final EditText edit;

	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_diag_edititem, this, true);
		edit = (EditText) findViewById(R.id.diag_et1);
		((TextView) findViewById(R.id.diag_tv1)).setText(Utility.getString(getResources(), attrs, "text"));
		// Both reads pass the constructor's attributes to Utility.getString, so this view is built
		// from a layout.
		edit.setHint(Utility.getString(getResources(), attrs, "hint"));
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}
}
