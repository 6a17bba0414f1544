/*
 * Asks the user to confirm an account merge and lists the apps that LoginControllerDataStore holds
 * for it. onCreate copies the credentials, nickname, SNS data and flow from the launching intent.
 * Confirm repeats the login with its fourth argument set to true, using e-mail/password or SNS
 * login depending on whether snsCd is set. Cancel finishes with RESULT_CANCELED, and the back key
 * does the same only in the Merge flow.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPDialog {

    String email;
    /**
     * Filled from the ETC extra, not from a key named after the password.
     */
    String passwd;
    String nickName;
    String snsCd;
    String snsToken;
    String snsTokenSecret;

    RoundedRectListView appList;
    Button confirmBtn;
    Button cancelBtn;
    PPCommonAdapter<PPGameItem> gameAdapter;
    /**
     * Read from the FLOW extra; onBackPressed only closes the dialog when this is LoginFlow.Merge.
     */
    MembershipProcessController.LoginFlow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL");
        passwd = intent.getStringExtra("ETC");
        nickName = intent.getStringExtra("MEMBER_NAME");
        snsCd = intent.getStringExtra("SNS");
        snsToken = intent.getStringExtra("SNS_LOGIN_TOKEN");
        snsTokenSecret = intent.getStringExtra("SNS_LOGIN_TOKEN_SECRET");
        flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");

        setWidget();
    }

    private void setWidget() {

        appList = (RoundedRectListView) findViewById(R.id.pp_member_merge_confirm_apps);
        confirmBtn = (Button) findViewById(R.id.pp_diag_btn_confirm);
        cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);

        // This local TextView hides the email field and displays the nickname, not the e-mail
        // address.
        TextView email = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
        email.setText(nickName);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PPMemberMergeConfirm.this.onCancel();
            }
        });

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // no SNS code means the merge uses e-mail/password login
                if (PPMemberMergeConfirm.this.snsCd == null) {
                    // Success handling comes from DialogUtil.DialogLoginCallback. Only onError is
                    // overridden; it stops loading and shows the error while the dialog stays
                    // open, so the user can confirm again.
                    showLoading(PPCore.getInstance().login(new DialogUtil.DialogLoginCallback(PPMemberMergeConfirm.this) {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            showErrorDiaglog(e);
                        }

                    }, PPMemberMergeConfirm.this.email, PPMemberMergeConfirm.this.passwd, true, UIHelper.getSDKVersion()));
                } else {
                    showLoading(PPCore.getInstance().externLogin(new DialogUtil.DialogLoginCallbackExtern(PPMemberMergeConfirm.this) {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            showErrorDiaglog(e);
                        }
                    }, PPMemberMergeConfirm.this.snsCd, PPMemberMergeConfirm.this.snsToken, PPMemberMergeConfirm.this.snsTokenSecret, true));
                }
            }
        });

        setAppList();

        View contentV = findViewById(R.id.pp_diag_content);

        // Removes only the top padding of the content view; the other sides keep their layout
        // values.
        contentV.setPadding(contentV.getPaddingLeft(), 0, contentV.getPaddingRight(), contentV.getPaddingBottom());

        // btnLayout is inherited from PPDialog; its orientation is set to horizontal.
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

    }

    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setAppList() {
        // An anonymous PPGameAdapter with showArrow returning false; together with the settings
        // below, the rows are display-only.
        gameAdapter = new PPGameAdapter(getApplicationContext()) {
            @Override
            protected boolean showArrow() {
                return false;
            }
        };

        gameAdapter.setListViewHeightAutoChange(appList);

        appList.setAdapter(gameAdapter);
        appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        appList.setClickable(false);
        appList.setFocusable(false);

        // The list written by PPMemberMerge on a merge-required error; if it is null, the list
        // stays empty.
        ArrayList<App> apps = LoginControllerDataStore.getMergedApps();
        BitmapDrawable defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());

        if (apps != null) {
            for (App app : apps) {
                // Every item gets the same loading icon and the small profile image size.
                gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small)));
            }
        }

        gameAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // For any other flow, including a null flow, the back key is ignored and the dialog stays
        // open.
        if (flow == MembershipProcessController.LoginFlow.Merge) {
            onCancel();
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_member_merge_confirm;
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_member_merge_confirm_btn;
    }

    @Override
    protected String getDiagTitle() {
        return getString(R.string.pp_member_merge_confirm_title);
    }

}
