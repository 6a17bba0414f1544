/*
 * Builds the shared frame for SDK screens in onCreate and then hands over to the subclass through
 * init(). The content layout is inflated into the frame's content container. The footer is
 * inflated only when useFooter() is true, and it always starts hidden.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

/**
 * A full SDK screen: status bar (member name, close to the game), title, the screen's content
 * (getContentId) under the loading splash, and an optional fixed footer (getFooterId), shown by
 * the screen when it has something for it.
 */
public abstract class PPTitleActivity extends PPLoadingActivity {

	abstract int getContentId();

	/** Fills the screen; runs once the layout is in place. */
	abstract void init();

	/**
	 * Subclasses that return true must also give a layout in getFooterId; the default 0 is never
	 * inflated.
	 */
	boolean useFooter() {
		return false;
	}

	public int getFooterId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_title_screen);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(getContentId(), (ViewGroup) findViewById(R.id.pp_title_screen_content));
		ViewGroup footer = (ViewGroup) findViewById(R.id.pp_title_screen_footer);
		if (useFooter()) {
			inflater.inflate(getFooterId(), footer);
		}
		// Hidden even when inflated; the screen shows it itself.
		footer.setVisibility(View.GONE);
		((TextView) findViewById(R.id.pp_top_status_text)).setText(UIHelper.getUserName(getApplicationContext()));
		findViewById(R.id.pp_topstatus_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.exitToGame(PPTitleActivity.this);
				// Runs after exitToGame, so a subclass's onExit sees the SDK screens already being
				// closed.
				onExit();
			}
		});
		// Last, so that init() finds the content and footer views already inflated.
		init();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		PPTitle titleView = (PPTitle) findViewById(R.id.pp_title);
		// findViewById gives null while the layout has no title view, e.g. when setTitle runs
		// before setContentView.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	void scrollToTop() {
		findViewById(R.id.pp_loaded).scrollTo(0, 0);
	}
}
