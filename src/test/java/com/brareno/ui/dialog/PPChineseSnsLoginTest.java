package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PPChineseSnsLoginTest extends SnsLoginTestBase {

	@Test
	public void weiboGoesThroughTheOAuthDialogAndRegistersItsToken() throws Exception {
		final PPChineseSnsLogin weibo = Robolectric.buildActivity(PPChineseSnsLogin.class, new Intent().putExtra("SNS", "WEIBO")).setup().get();
		await(weibo::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
		assertEquals(SnsService.WEIBO, shadowOf(weibo).getResultIntent().getSerializableExtra("SNS"));
	}
}
