/*
 * Shows game information for the app named by the APP_ID intent extra, and hands loading and
 * dialogs to a PPGameInfoController. initController creates the controller once, with notices
 * turned off and its error and finish hooks tied to the error screen and the loading splash. init,
 * reloadData and onActivityResult each call initController first, so the controller exists
 * whichever of them runs first.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPGameInfo extends PPTitleActivity {	
	PPGameInfoController controller;

	public void initController() {
		if(controller == null)
			controller = new PPGameInfoController(this, getIntent().getExtras().getLong("APP_ID")) {
				void setNoticeList(
						CompositeRespItem resultItem) {
					throw new UnsupportedOperationException();
				}
				@Override
				void onError(Throwable e) {
					gotoError(e);
				}
				@Override
				void initFinished() {
					stopLoadingSplash();
				}
				@Override
				boolean useNotice() {
					return false;
				}
			};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// These two result codes return early, without creating the controller or passing the
		// result on.
		if(resultCode == UIHelper.RESULT_EXIT_TO_GAME || resultCode == 1123888)
			return;
		initController();
		controller.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 2 ? controller.getFindFriendDiag(): null;
	}  
	
	@Override
	void init() {
		setTitle(getIntent().getExtras().getString("APP_TITLE"));
		initController();
		controller.reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_incl_game_info;
	}

	@Override
	protected void reloadData() {
		initController();
		controller.reloadData();
	}
}
