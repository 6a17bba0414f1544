/*
 * Registers a new account with the entered e-mail and password under the nickname from the
 * launching intent, or hands control back to the caller for plain login or Facebook/Twitter login
 * through result codes. A register error saying the account already exists makes it retry as a
 * login with the same credentials. If the server answers with API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE,
 * the affected apps are stored in LoginControllerDataStore and the activity finishes with result
 * 777 and a merge intent. onActivityResult handles a returning SNS login: it clears that service's
 * guard flag and, on success, runs externLogin with the same merge routing. setWidget must run
 * before setListener, because the listeners attach to the views it looks up.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.concurrent.atomic.AtomicBoolean;

public class PPMemberMerge extends PPDialog {

    TextView msg1;

    TextView eula;
    TextView eula_privacy;
    TextView eula_loc;

    PPDialogEditItem email;
    PPDialogEditItem pass;
    TextView emailWarn;
    TextView passWarn;

    Button apprvBtn;
    Button cancelBtn;

    Button loginBtn;
    LinearLayout facebookLoginBtn;
    LinearLayout twitterLoginBtn;

    /**
     * Read from the MEMBER_NAME extra; sent to register and carried into every merge intent this
     * dialog builds.
     */
    String nickname;
    /**
     * Read from the ETC extra, defaulting to 0; setWidget uses it only to choose the text of msg1.
     */
    int reqCode;

    /**
     * Dialog id passed to showDialog when the fallback login fails with API_ERR_AUTH_MEMBER;
     * getErrorDiagMsgId maps it to pp_login_fail.
     */
    final int DIAG_LOGIN_ERROR = 931;
    /**
     * Compared in onActivityResult; results arriving with any other request code skip both SNS
     * blocks there.
     */
    private final int snsLoginReqCode = 1123404;

    /**
     * Per-button guards: getAndSet(true) lets only the first tap set a result and finish. They are
     * cleared only in onActivityResult, when the returned data names the matching SnsService.
     */
    AtomicBoolean isSnsProcessingFB = new AtomicBoolean(false);
    AtomicBoolean isSnsProcessingTWT = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        nickname = getIntent().getExtras().getString("MEMBER_NAME");
        reqCode = getIntent().getExtras().getInt("ETC", 0);

        // reqCode has to be read before setWidget, because setWidget picks the msg1 text from it.
        setWidget();
        setListener();

        // Keeps the inherited left, right and bottom padding of PPDialog's contentLayout and only
        // forces the top to 7 pixels.
        int left = contentLayout.getPaddingLeft();
        int right = contentLayout.getPaddingRight();
        int bottom = contentLayout.getPaddingBottom();
        contentLayout.setPadding(left, 7, right, bottom);

        // btnLayout keeps its left and right padding; its top and bottom become 7 and 14 pixels.
        left = btnLayout.getPaddingLeft();
        right = btnLayout.getPaddingRight();
        btnLayout.setPadding(left, 7, right, 14);
    }

    private void setListener() {

        eula.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
            }
        });

        eula_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula_privacy, R.string.pp_eula_privacy_url));
            }
        });

        eula_loc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula_loc, R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
            }
        });

        apprvBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRegisterUser();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The email warning is driven by PPSignup's watcher; checkAndRegisterUser later treats a
        // visible emailWarn as a failed check, even if the format test passes.
        email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
        email.getEdit().addTextChangedListener(new PPSignup.EamilTextWatcher(emailWarn));

        // One PasswordListener instance serves both as text watcher and as editor-action listener,
        // and it is given passWarn and apprvBtn to update.
        PPSignup.PasswordListener pListener = new PPSignup.PasswordListener(passWarn, apprvBtn);
        pass.getEdit().addTextChangedListener(pListener);
        pass.getEdit().setOnEditorActionListener(pListener);

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with result code 8820 and no data; the caller decides what happens
                // next.
                setResult(8820);
                finish();
            }
        });

        // SNS login is started by the caller, based on the result code
        facebookLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAndSet returns the previous value, so a second tap before the flag is cleared
                // sees true and does nothing.
                final boolean prevSnsProcessingStatus = isSnsProcessingFB.getAndSet(true);
                if (!prevSnsProcessingStatus) {
                    Intent extra = new Intent();
                    // The SNS_LOGIN_REGISTER extra of "login" is the same for both SNS buttons;
                    // only the result code tells the caller which service was picked.
                    extra.putExtra("SNS_LOGIN_REGISTER", "login");
                    setResult(LoginController.RESCODE_SIGNUP_FB_LOGIN, extra);
                    finish();
                }
            }
        });

        twitterLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean prevSnsProcessingStatus = isSnsProcessingTWT.getAndSet(true);
                if (!prevSnsProcessingStatus) {
                    Intent extra = new Intent();
                    extra.putExtra("SNS_LOGIN_REGISTER", "login");
                    setResult(LoginController.RESCODE_SIGNUP_TWT_LOGIN, extra);
                    finish();
                }
            }
        });
    }

    private void setWidget() {
        email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // setInputType with a password variation switches the field to a monospace typeface, so
        // the default typeface is set again after it.
        pass.getEdit().setTypeface(Typeface.DEFAULT);

        eula = (TextView) findViewById(R.id.pp_diag_signup_eula);
        // Each terms link is wrapped in <u> and passed through Html.fromHtml, so it shows as
        // underlined text.
        eula.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula))));

        eula_privacy = (TextView) findViewById(R.id.pp_diag_signup_eula_privacy);
        eula_privacy.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula_privacy))));

        eula_loc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);
        eula_loc.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula_loc))));

        // Outside the Korean locale, the location-terms link and the pipe separator before it are
        // hidden.
        if (!Utility.isKoreanLocale()) {
            TextView pipe = (TextView) findViewById(R.id.pp_diag_tv_second_pipe);
            pipe.setVisibility(View.GONE);
            eula_loc.setVisibility(View.GONE);
        }

        emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
        passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);

        apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
        cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);

        loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);

        msg1 = (TextView) findViewById(R.id.pp_member_merge_msg1);
        // Example: reqCode 1123922 or 1123928 shows pp_merge_regi_add_friend. Any value not listed
        // here, including the default 0, shows the two-line pp_diag_member_merge message.
        if (reqCode == 1123922 || reqCode == 1123928) {
            msg1.setText(getString(R.string.pp_merge_regi_add_friend));
        } else if (reqCode == 1123923) {
            msg1.setText(getString(R.string.pp_merge_regi_to_edit));
        } else if (reqCode == 1123925) {
            msg1.setText(getString(R.string.pp_achv_regi_compare));
        } else if (reqCode == 1123927) {
            msg1.setText(getString(R.string.pp_merge_regi_to_pay));
        } else {
            msg1.setText(getString(R.string.pp_diag_member_merge_1) + "\n" + getString(R.string.pp_diag_member_merge_2));
        }

        facebookLoginBtn = (LinearLayout) findViewById(R.id.pp_diag_facebook_signup_loginBtn);
        twitterLoginBtn = (LinearLayout) findViewById(R.id.pp_diag_twitter_signup_loginBtn);

        // Hides the whole SNS login area; the Facebook and Twitter listeners are still attached
        // but cannot be reached.
        if (PPCore.getInstance().isUsingChineseSNS()) {
            findViewById(R.id.lay_sns_login).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_member_merge;
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_member_merge_btn;
    }

    @Override
    protected String getDiagTitle() {
        return getString(R.string.pp_signup);
    }

    /**
     * Both fields are checked even if the first fails, so both warnings can appear at once; a
     * request is sent only when both pass.
     */
    private void checkAndRegisterUser() {
        boolean canGo = true;

        // When emailWarn is already visible, the watcher's text is kept; the generic wrong-email
        // text is set only when the warning was hidden.
        if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, email.getEditVal()) || (emailWarn.getVisibility() == View.VISIBLE)) {
            canGo = false;

            if (emailWarn.getVisibility() != View.VISIBLE) {
                emailWarn.setText(R.string.pp_signup_email_wrong);
            }

            emailWarn.setVisibility(View.VISIBLE);
        }

        // Unlike the email check, a failed password check always replaces the warning text with
        // the generic one.
        if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, pass.getEditVal()) || (passWarn.getVisibility() == View.VISIBLE)) {
            canGo = false;
            passWarn.setVisibility(View.VISIBLE);
            passWarn.setText(R.string.pp_signup_pass_wrong);
        }

        if (canGo) {
            // Blocks a second register while this one runs. Each error branch re-enables the
            // button, except the duplicate-account branch, which keeps it disabled during the
            // login retry.
            apprvBtn.setEnabled(false);

            ApiCallbackAdapter<RegisterResult> registerCallback = new ApiCallbackAdapter<RegisterResult>() {
                @Override
                public void onSuccess(RegisterResult result) {
                    setResult(RESULT_OK);
                    stopLoading();
                    finish();
                }

                @Override
                public void onAlreadyRunning() {
                    stopLoading();
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof ApiFailException) {
                        ApiFailException apiE = (ApiFailException) e;
                        // Loading is not stopped here, so the spinner started for register stays
                        // up through tryLogin.
                        if (apiE.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
                            // account already exists: try logging in with the same credentials
                            tryLogin();
                        } else {
                            stopLoading();
                            apprvBtn.setEnabled(true);
                            if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                // Stores the app list from the "apps" error parameter, which
                                // PPMemberMergeConfirm later shows. Result 777 carries the entered
                                // e-mail, password and nickname.
                                LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                                setResult(
                                        777,
                                        DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nickname));
                                finish();
                            } else {
                                showErrorDiaglog(e);
                            }
                        }
                    } else {
                        stopLoading();
                        showErrorDiaglog(e);
                        apprvBtn.setEnabled(true);
                    }
                }

                // Logs in with the same e-mail and password; the fourth argument is false here,
                // while PPMemberMergeConfirm passes true.
                private void tryLogin() {
                    ApiCallbackAdapter<Member> loginCallback = new ApiCallbackAdapter<Member>() {
                        @Override
                        public void onSuccess(Member result) {
                            stopLoading();
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every login error first stops loading and re-enables the approve
                            // button, then picks a dialog or a merge hand-off.
                            stopLoading();
                            apprvBtn.setEnabled(true);
                            if (e instanceof ApiFailException) {
                                ApiFailException apiE = (ApiFailException) e;
                                if (apiE.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                                    // Here API_ERR_AUTH_MEMBER means the existing account's
                                    // credentials did not match; the error dialog shows
                                    // pp_login_fail.
                                    showDialog(DIAG_LOGIN_ERROR);
                                } else if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                    LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                                    setResult(
                                            777,
                                            DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nickname));
                                    finish();
                                } else {
                                    showErrorDiaglog(e);
                                }
                            } else {
                                showErrorDiaglog(e);
                            }
                        }
                    };

                    PPCore.getInstance().login(loginCallback, email.getEditVal(), pass.getEditVal(), false, UIHelper.getSDKVersion());
                }
            };

            // The value returned by register is handed to showLoading, which shows the spinner
            // that the callbacks stop.
            showLoading(PPCore.getInstance().register(registerCallback, email.getEditVal(), nickname, pass.getEditVal()));
        }
    }

    @Override
    protected int getErrorDiagMsgId(int id) {
        int msgId;
        // Only DIAG_LOGIN_ERROR is handled here; every other id falls back to the PPDialog
        // mapping.
        switch (id) {
            case DIAG_LOGIN_ERROR:
                msgId = R.string.pp_login_fail;
                break;
            default:
                msgId = super.getErrorDiagMsgId(id);
                break;
        }
        return msgId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guard flag is reset whenever data comes back for snsLoginReqCode, whatever the
        // result code, so a cancelled SNS login also frees its button.
        super.onActivityResult(requestCode, resultCode, data);
        // SNS login returned: allow that SNS button to be used again
        if (requestCode == snsLoginReqCode && data != null) {
            SnsService sns = (SnsService) data.getSerializableExtra("SNS");
            if (sns == SnsService.FB) {
                isSnsProcessingFB.set(false);
            } else if (sns == SnsService.TWT) {
                isSnsProcessingTWT.set(false);
            }
        }

        // SNS Login post proc.
        if (resultCode == RESULT_OK && requestCode == snsLoginReqCode && data != null) {
            final SnsService sns = (SnsService) data.getSerializableExtra("SNS");
            // snsCd is the enum constant's name, for example FB or TWT, and is passed as-is to
            // externLogin and to the merge intent.
            final String snsCd = sns.name();
            final String snsToken = data.getStringExtra("SNS_LOGIN_TOKEN");
            final String snsTokenSecret = data.getStringExtra("SNS_LOGIN_TOKEN_SECRET");

            ApiCallbackAdapter<RegisterResult> callback = new ApiCallbackAdapter<RegisterResult>() {
                @Override
                public void onSuccess(RegisterResult result) {
                    setResult(RESULT_OK);
                    stopLoading();
                    finish();
                }

                @Override
                public void onAlreadyRunning() {
                    stopLoading();
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof ApiFailException) {
                        ApiFailException apiE = (ApiFailException) e;
                        stopLoading();
                        // The approve button is re-enabled even though this SNS path never
                        // disabled it.
                        apprvBtn.setEnabled(true);
                        if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                            LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                            // The merge intent is built from the nickname and SNS code and tokens
                            // rather than from the e-mail and password.
                            setResult(777, DialogUtil.createMemberMergeSNSIntent(nickname, snsCd, snsToken, snsTokenSecret));
                            finish();
                        } else {
                            showErrorDiaglog(e);
                        }
                    } else {
                        stopLoading();
                        showErrorDiaglog(e);
                        apprvBtn.setEnabled(true);
                    }
                }
            };
            // Uses the same false fourth argument as tryLogin; PPMemberMergeConfirm repeats this
            // call with true.
            showLoading(PPCore.getInstance().externLogin(callback, snsCd, snsToken, snsTokenSecret, false));
        }
    }
}
