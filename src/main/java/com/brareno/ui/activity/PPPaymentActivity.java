/*
 * Runs one purchase screen with no layout of its own. onCreate reads the product, transaction and
 * recipient extras from the launching Intent, then checkPayment branches on the configured payment
 * gateway. Some branches ask PPCore for an account check, and FirstPaymentCheckCallback routes
 * that answer to a password dialog, a warning, a quota error or the card-input activity; others go
 * straight to a gateway-specific input activity, after an anonymous-account merge screen when
 * needed. Dialogs use the Activity managed-dialog API (showDialog, onCreateDialog,
 * onPrepareDialog), keyed by the DIAG_* ids. Child input activities start with request code
 * 1124001 and the merge screen with 1123927, and onActivityResult either forwards their result to
 * this activity's caller or re-enters the flow.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.PurchaseExtraInfoConsts;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses can swap the card-input screen through getPayInputActClass and change how the flow
 * ends by overriding cancelPayment or processIdPayment. On success the caller receives RESULT_OK
 * with the bought product under the "data" extra. Other exits give RESULT_CANCELED or pass on the
 * result of a child input activity.
 */
public class PPPaymentActivity extends Activity implements PurchaseExtraInfoConsts {

    /**
     * Dialog ids for showDialog and onCreateDialog. They must stay distinct, because the platform
     * caches one dialog per id and onCreateDialog picks what to build by switching on them.
     */
    private final int DIAG_LOADING = 888;
    private final int DIAG_LOADING_PAYMENT = 892;
    private final int DIAG_ID_PAYMENT_INPUT_PASSWD = 890;
    private final int DIAG_ID_PAYMENT_FIND_PASSWD = 894;
    private final int DIAG_ID_PAYMENT_SEND_PASSWD_FAIL = 896;
    private final int DIAG_PREV_PAYINFO_DELETE_WARN = 908;
    private final int DIAG_ERROR = 898;
    private final int DIAG_ID_PAYMENT_SUCCESS = 906;
    private final int DIAG_ID_PAYMENT_FAIL = 902;
    private final int DIAG_ID_PAYMENT_WRONG_PASSWORD = 904;
    private final int DIAG_LOADING_CHECK_ACCOUNT = 918;

    /**
     * Set to true in the onPrepare step of processIdPayment and back to false in onSuccess and
     * onError. While it is true, onBackPressed does nothing, so the screen cannot be closed while
     * a charge is running.
     */
    private final AtomicBoolean isProcessingPayment = new AtomicBoolean(false);
    /**
     * productId and toMemberId (below) default to -1 when the Intent lacks the extra. toMemberId
     * is copied into reqInfo only when it is positive.
     */
    private long productId;
    private String tid;
    /**
     * Set by FirstPaymentCheckCallback.onSuccess, or created empty by initPaymentReqInfo, and kept
     * across recreation by onSaveInstanceState. onPrepareDialog and prepareErrorDiagMessage
     * dereference it, so it must be set before the password dialog or the app-limit error is
     * shown.
     */
    private PaymentRequestInfo reqInfo;
    private String gameAuth;
    private long toMemberId;
    /**
     * Resource id of the message the next DIAG_ERROR shows. A negative value makes
     * prepareErrorDiagMessage use the generic payment error instead.
     */
    private int errorMsgResId;
    private String inAppId;
    private ProductBase.ProductType productType;
    /**
     * Read by makeIdPaymentErrorDiag, which takes the dialog text from this exception's message
     * when the dialog is built.
     */
    private Throwable idPaymentFailException; // last error from the ID payment

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them. It
     * is refreshed from PPImpl in each onCreate.
     */
    private static HashMap<String, Object> initExtraInfos;

    /**
     * showPaymentInputView launches whatever class this returns, so an override redirects the
     * default card-input step without touching the gateway branches.
     */
    protected Class<? extends Activity> getPayInputActClass() {
        return PPPaymentInputActivity.class;
    }


    /**
     * The platform calls this only the first time an id is shown and then reuses the cached dialog
     * until removeDialog is called, so per-show content belongs in onPrepareDialog. An unknown id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog diag;

        switch (id) {
            case DIAG_LOADING:
                diag = UIHelper.getLoadingDiag(this, R.string.pp_loading);
                break;
            case DIAG_ID_PAYMENT_INPUT_PASSWD:
                // The checked password goes straight to processIdPayment. Cancelling dismisses
                // this dialog and ends the activity with RESULT_CANCELED. The FIND_PASSWD id is
                // handed to the factory, and this method builds that dialog when it is shown.
                PasswordInputDiag passwordDiag = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_ID_PAYMENT_FIND_PASSWD,
                        PPCore.getInstance().getLoginMember().getEmail(),
                        true,
                        new PasswordDiagFactory.OnPasswordCheckListener()
                        {
                            @Override
                            public void onCheck(String passwd)
                            {
                                processIdPayment(passwd);
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                                cancelPayment();
                            }
                        });

                // The optional link opens the payment terms page through UIHelper.showEula, using
                // the pay EULA URL resource.
                passwordDiag.setOptionalLink(R.string.pp_payment_terms_of_service, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UIHelper.showEula(PPPaymentActivity.this, new EulaLinkItem(R.string.pp_payment_terms_of_service, R.string.pp_eula_pay_url));
                    }
                });

                // Lets a user with a stored payment account skip the password and enter other
                // payment details on the input activity instead.
                passwordDiag.setOptionalButton(getString(R.string.pp_payment_other_payinfo), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showPaymentInputView();
                    }
                });

                passwordDiag.setTitle(R.string.pp_payment_check_password);
                passwordDiag.getOkButton().setText(R.string.pp_payment_check_password_btn);
                diag = passwordDiag;
                break;
            case DIAG_LOADING_PAYMENT:
                diag = UIHelper.getLoadingDiag(this, R.string.pp_loading_payment);
                break;
            case DIAG_ID_PAYMENT_FIND_PASSWD:
                // The factory receives the ids of the password, loading and send-failure dialogs,
                // all of which this same switch builds.
                diag = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_ID_PAYMENT_INPUT_PASSWD, DIAG_LOADING,
                        DIAG_ID_PAYMENT_SEND_PASSWD_FAIL);
                break;

            case DIAG_ID_PAYMENT_SEND_PASSWD_FAIL:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
                break;

            case DIAG_ERROR:
                // Confirming closes the activity as cancelled. The message text is rewritten on
                // every show by prepareErrorDiagMessage, so one cached dialog serves every error.
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_error), false,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }, R.string.pp_confirm
                );
                break;
            case DIAG_ID_PAYMENT_FAIL:
                diag = makeIdPaymentErrorDiag();
                break;
            case DIAG_ID_PAYMENT_WRONG_PASSWORD:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_check_passwd_wrong_passwd));
                break;
            // Dismissing this dialog finishes the activity. The caller therefore receives whatever
            // result was set before it was shown: RESULT_OK with the product, or the custom code
            // set for API_ERR_MOBILE_GAMEAUTH.
            case DIAG_ID_PAYMENT_SUCCESS:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_success));
                diag.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                });
                break;
            case DIAG_PREV_PAYINFO_DELETE_WARN:
                // The positive button opens the input activity. Any other button calls cancel,
                // which fires the cancel listener below and ends the payment.
                diag = UIHelper.makeConfirmDiag(this,
                        getString(R.string.pp_payment_payinfo_delete_warn),
                        true,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        showPaymentInputView();
                                        dialog.dismiss();
                                        break;
                                    default:
                                        dialog.cancel();
                                        break;
                                }
                            }
                        },
                        R.string.pp_confirm);

                diag.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        Log.d("pplus_temp", "finish?");
                        // removeDialog rather than dismissDialog, so the warning is built fresh if
                        // it is shown again.
                        removeDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
                        cancelPayment();
                    }
                });
                break;
            case DIAG_LOADING_CHECK_ACCOUNT:
                diag = UIHelper.getLoadingDiag(this, R.string.pp_payment_check_account);
                break;
            default:
                diag = null;
        }
        return diag;
    }


    /**
     * The id is stored before showDialog because onPrepareDialog, which runs during showDialog,
     * reads it to fill in the message.
     */
    private void showErrorDialog(int errorMessageResId)
    {
        errorMsgResId = errorMessageResId;
        showDialog(DIAG_ERROR);
    }


    /**
     * Runs on every show, including shows of cached dialogs. For the password dialog it writes the
     * product name and the VAT-inclusive price with its currency, for example "Gem pack\n1.99
     * USD", taken from reqInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id) {
            case DIAG_ID_PAYMENT_INPUT_PASSWD:
                PasswordInputDiag passwordDialog = (PasswordInputDiag) dialog;
                ProductBase p = reqInfo.getProduct();
                passwordDialog.setTopText(p.getProductName() + "\n" + p.getPriceVat() + " " + p.getCurrency());
                break;
            case DIAG_ERROR:
                prepareErrorDiagMessage(dialog);
                break;
            default:
                break;
        }
    }


    private void prepareErrorDiagMessage(Dialog dialog)
    {
        // FirstPaymentCheckCallback.onError passes -1, which lands here and becomes the generic
        // payment error.
        if (errorMsgResId < 0) {
            errorMsgResId = R.string.pp_payment_error;
        }

        // Two messages are format strings. The member-limit text takes the logged-in member's
        // email and the app-limit text takes the app name from reqInfo; every other id is set as
        // plain text.
        if (errorMsgResId == R.string.pp_payment_error_limit_member) {
            ((TextView) dialog.findViewById(UIHelper.DIAG_MESSAGE_ID)).setText(getString(errorMsgResId, PPCore.getInstance()
                    .getLoginMember().getEmail()));
        }

        else if (errorMsgResId == R.string.pp_payment_error_limit_app) {
            ((TextView) dialog.findViewById(UIHelper.DIAG_MESSAGE_ID)).setText(getString(errorMsgResId, reqInfo.getAppName()));
        }

        else {
            ((TextView) dialog.findViewById(UIHelper.DIAG_MESSAGE_ID)).setText(errorMsgResId);
        }
    }


    private final String isPayRequestInfoNullKey = "is_req_info_null";
    private final String payRequestInfoKey = "req_info";

    /**
     * A separate boolean records whether reqInfo is null, so onRestoreInstanceState reads the
     * parcelable only when one was actually stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(isPayRequestInfoNullKey, reqInfo == null);
        if (reqInfo != null) {
            outState.putParcelable(payRequestInfoKey, reqInfo);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * reqInfo is restored before calling super so it is already set when the platform re-shows
     * managed dialogs, whose onPrepareDialog reads it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        boolean isReqInfoNull = savedInstanceState.getBoolean(isPayRequestInfoNullKey);
        if (!isReqInfoNull) {
            reqInfo = (PaymentRequestInfo) savedInstanceState.getParcelable(payRequestInfoKey);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Builds the failure dialog by hand from the pp_diag layout: a title, a centered message with
     * 12dp side margins, and the confirm and cancel buttons inflated into the bottom bar.
     */
    private Dialog makeIdPaymentErrorDiag()
    {
        final Dialog idPayFailDiag = new Dialog(PPPaymentActivity.this, R.style.pp_dialog);
        idPayFailDiag.setContentView(R.layout.pp_diag);
        TextView titleView = (TextView) idPayFailDiag.findViewById(R.id.pp_diag_head_txt);
        titleView.setText(R.string.pp_payment_fail_title);

        LinearLayout content = (LinearLayout) idPayFailDiag.findViewById(R.id.pp_diag_content);
        TextView msgView = new TextView(idPayFailDiag.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 12dp is converted to pixels for the current screen density before it is used as the left
        // and right margin.
        int twelveDp = Utility.convertDpToPx(12.0F, getResources());
        params.setMargins(twelveDp, 0, twelveDp, 0);
        params.gravity = Gravity.CENTER;
        msgView.setLayoutParams(params);
        content.addView(msgView);

        LinearLayout btnContainer = (LinearLayout) idPayFailDiag.findViewById(R.id.pp_diag_bottom);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        btnContainer.setGravity(Gravity.LEFT);

        // Inflating with btnContainer as parent attaches the buttons, which lets findViewById on
        // the dialog locate them right after.
        LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_diag_payment_btn, btnContainer);
        final Button confirmBtn = (Button) idPayFailDiag.findViewById(R.id.pp_diag_payment_btn_confirm);
        final Button cancelBtn = (Button) idPayFailDiag.findViewById(R.id.pp_diag_payment_btn_cancel);

        View.OnClickListener otherPayListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(DIAG_ID_PAYMENT_FAIL);
                showPaymentInputView();
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                idPayFailDiag.cancel();
            }
        };


        // The text is the exception's own message when one was recorded, otherwise the generic
        // payment error string.
        if (idPaymentFailException != null) {
            msgView.setText(idPaymentFailException.getMessage());
        } else {
            msgView.setText(getString(R.string.pp_payment_error));
        }

        if (idPaymentFailException != null && idPaymentFailException instanceof ApiFailException) {
            // For the mobile-server error the cancel button is hidden and confirm only cancels the
            // dialog, which ends the payment. For other API errors, confirm switches to the input
            // activity and cancel ends the payment.
            if (((ApiFailException) idPaymentFailException).resultCode == ErrorCode.API_ERR_MOBILE_SERVER) {
                cancelBtn.setVisibility(View.GONE);
                confirmBtn.setOnClickListener(cancelListener);
            } else {
                confirmBtn.setOnClickListener(otherPayListener);
                cancelBtn.setOnClickListener(cancelListener);
            }
        }

        // Every cancel path, from the button or from back, dismisses this dialog and returns
        // RESULT_CANCELED to the caller.
        idPayFailDiag.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dismissDialog(DIAG_ID_PAYMENT_FAIL);
                cancelPayment();
            }
        });
        return idPayFailDiag;
    }


    /**
     * Protected so subclasses can change how an abandoned payment is reported. Every cancel path
     * shown in this class goes through it.
     */
    protected void cancelPayment()
    {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Charges the stored payment account. The trailing arguments pass the pay type, product,
     * password, transaction id, gameAuth and recipient straight to PPCore. The callback shows a
     * loading dialog and raises isProcessingPayment before the request, and lowers it on either
     * outcome.
     */
    protected void processIdPayment(String passwd)
    {
        PPCore.getInstance().processIdPayment(new ApiCallbackAdapter<ProductBase>() {

            @Override
            public void onPrepare()
            {
                showDialog(DIAG_LOADING_PAYMENT);
                isProcessingPayment.set(true);
            }

            @Override
            public void onSuccess(ProductBase result)
            {
                dismissDialog(DIAG_LOADING_PAYMENT);
                dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                isProcessingPayment.set(false);
                // The result is set before the success dialog appears, because that dialog's
                // dismiss listener finishes the activity.
                setResult(RESULT_OK, (new Intent()).putExtra("data", result));
                showDialog(DIAG_ID_PAYMENT_SUCCESS);
            }

            @Override
            public void onError(Throwable e)
            {
                dismissDialog(DIAG_LOADING_PAYMENT);
                isProcessingPayment.set(false);
                // Stored before any dialog is shown, so a failure dialog built afterwards can read
                // its message.
                idPaymentFailException = e;
                if (e instanceof ApiFailException) {
                    ApiFailException apiE = (ApiFailException) e;
                    switch (apiE.resultCode) {
                        // The password dialog stays open here, unlike in the cases below, so the
                        // user can retype the password after the wrong-password notice.
                        case API_ERR_AUTH_MEMBER:
                            showDialog(DIAG_ID_PAYMENT_WRONG_PASSWORD);
                            break;

                        case API_ERR_NOT_EXIST_PRODUCT:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error);
                            break;

                        case API_ERR_ALREADY_HAVE_PRODUCT:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error_already_have_product);
                            break;

                        // This error is not shown as an error. The custom result code is set and
                        // the success dialog is shown, whose dismissal finishes the activity with
                        // that code.
                        case API_ERR_MOBILE_GAMEAUTH:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            setResult(1123901);
                            showDialog(DIAG_ID_PAYMENT_SUCCESS);
                            break;

                        case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error);
                            break;

                        case API_ERR_EXCEED_PAY_AMOUNT_APP:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error_limit_app);
                            break;

                        case API_ERR_EXCEED_PAY_AMOUNT_PG:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error_limit);
                            break;

                        case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(R.string.pp_payment_error_limit_member);
                            break;

                        // Unlisted API errors and non-API exceptions leave the password dialog
                        // open behind a retry message, so the user can submit again.
                        default:
                            showErrorDialog(R.string.pp_payment_error_retry);
                            break;
                    }
                } else { // unknown exception;
                    showErrorDialog(R.string.pp_payment_error_retry);
                }
            }
        }, productType.productPayType, productId, passwd, tid, gameAuth, toMemberId);
    }

    
    /**
     * Results from input activities come back on 1124001. Result code 1123898 re-opens the input
     * view, and any other result is passed unchanged to this activity's caller before finishing.
     * 1123927 is the merge screen: success re-runs checkPayment and anything else cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1124001) {
            if (resultCode == 1123898) {
                showPaymentInputView();
            }

            else {
                setResult(resultCode, data);
                finish();
            }

        }

        else if (requestCode == 1123927) {
            if (resultCode == Activity.RESULT_OK) {
                checkPayment();
            } else {
                cancelPayment();
            }
        }
    }

    
    /**
     * Reads the extras that the later steps rely on, then starts the flow immediately. No view is
     * set, so this activity shows only dialogs and child screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        productId = i.getLongExtra("PRODUCT_ID", -1L);
        tid = i.getStringExtra("TID");
        inAppId = i.getStringExtra("INAPP_ID");
        productType = (ProductBase.ProductType) i.getSerializableExtra("PRODUCT_TYPE");
        gameAuth = i.getStringExtra("GAMEAUTH");
        toMemberId = i.getLongExtra("TO_MEMBER_ID", -1L);
        initExtraInfos = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();
        checkPayment();
    }


    // Picks the payment flow for the configured payment gateway.
    private void checkPayment()
    {
        // The gateway comes from PPCore's optional config. Only CYBERPAY and PAYGATE run a server
        // account check first. The other branches launch an input screen directly, going through
        // the anonymous merge first for anonymous members, except where Util.isOlympicEdition is
        // true for the MOBILI, MOP, OLLEHMARKET and OZSTORE branches.
        switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
            case CYBERPAY:
                // Both account-check branches set the background first, because this activity has
                // no layout of its own behind the dialogs they show.
                Utility.setBackground(this);
                checkFirstPaymentCybersource();
                break;
            case PAYGATE:
                Utility.setBackground(this);
                checkFirstPaymentPayGate();
                break;

            case MOBILI:
                if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                        PPCore.getInstance().getConfig().appId)) {
                    showPaymentInputView();
                } else {
                    if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                        showAnonymousMerge();
                    } else {
                        showPaymentInputView();
                    }
                }
                break;

            case MOP:
                if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                        PPCore.getInstance().getConfig().appId)) {
                    showMopPaymentInputView();
                } else {
                    if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                        showAnonymousMerge();
                    } else {
                        showMopPaymentInputView();
                    }
                }
                break;

            case CHINAPAYMENT:
                // Non-anonymous members get a chooser dialog rather than a single input screen.
                if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                    showAnonymousMerge();
                } else {
                    choosePaymentInChina();
                }
                break;

            case TSTORE:
                if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                    showAnonymousMerge();
                } else {
                    showTstorePaymentInputView();
                }
                break;

            case GOOGLEPLAY:
                if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                    showAnonymousMerge();
                } else {
                    showGooglePaymentInputView();
                }
                break;

            case OLLEHMARKET:
                if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                        PPCore.getInstance().getConfig().appId)) {
                    showOllehPaymentInputView();
                } else {
                    if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                        showAnonymousMerge();
                    } else {
                        showOllehPaymentInputView();
                    }
                }
                break;

            case OZSTORE:
                if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                        PPCore.getInstance().getConfig().appId)) {
                    showOzPaymentInputView();
                } else {
                    if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                        showAnonymousMerge();
                    } else {
                        showOzPaymentInputView();
                    }
                }
                break;
            // Any other gateway value leaves this method without starting a flow.
            default:
                break;
        }
    }


    /**
     * Shared by both account-check calls, so both gateways answer in the same way. Its methods
     * update reqInfo and dialogs of the outer activity.
     */
    class FirstPaymentCheckCallback extends ApiCallbackAdapter<PaymentRequestInfo> {
        @Override
        public void onPrepare()
        {
            showDialog(DIAG_LOADING_CHECK_ACCOUNT);
        }


        @Override
        public void onError(Throwable e)
        {
            removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
            // removeDialog drops the cached loading dialog, so the next account check builds a
            // fresh one.
            showErrorDialog(-1); // negative falls back to the generic payment error message
        }


        @Override
        public void onSuccess(PaymentRequestInfo result)
        {
            removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
            // Stored before branching, because the password dialog's onPrepareDialog and the
            // app-limit message read reqInfo.
            reqInfo = result;

            // The checks run in order: anonymous member, member quota, app quota, then the result
            // string. For example, an anonymous member with member quota "Y" goes to the merge
            // screen, and the quota is not reported here.
            if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                showAnonymousMerge();
            } else if (result.getQuotaMember() == YN.Y) {
                showErrorDialog(R.string.pp_payment_error_limit_member);
            } else if (result.getQuotaApp() == YN.Y) {
                showErrorDialog(R.string.pp_payment_error_limit_app);
            } else {
                // A null or unrecognized result falls through to the input activity. "INVALID"
                // first warns about the previous payment information before the input activity is
                // opened.
                if (result.getResult() == null) {
                    showPaymentInputView();
                } else if (result.getResult().equals("EXIST")) {
                    // an existing payment account: ask for its password
                    showDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                } else if (result.getResult().equals("INVALID")) {
                    showDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
                } else {
                    showPaymentInputView();
                }
            }
        }
    }

    private void checkFirstPaymentPayGate()
    {
        // The boolean tells PPCore whether the product type is APP.
        PPCore.getInstance().checkFirstPayment(new FirstPaymentCheckCallback(),
                productId, productType == ProductBase.ProductType.APP);
    }

    private void checkFirstPaymentCybersource()
    {
        // This gateway also sends the pay type and the transaction id with the check.
        PPCore.getInstance().checkFirstPaymentWithFingerprint(new FirstPaymentCheckCallback(),
                productId, productType.productPayType, tid);
    }


    @Override
    public void onBackPressed()
    {
        // Back is ignored during a charge. Otherwise the loading and password dialogs are removed
        // and the payment is cancelled; super is not called, so cancelPayment is the only thing
        // that closes the screen.
        if (!isProcessingPayment.get()) {
            removeDialog(DIAG_LOADING);
            removeDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
            cancelPayment();
        }
    }


    private void showAnonymousMerge()
    {
        // Request code 1123927 is what onActivityResult matches to re-run checkPayment after a
        // successful merge.
        UIHelper.openAnonymousMerge(this, 1123927, null,
                PPCore.getInstance().getLoginMember().getNickname());
    }


    private void showPaymentInputView()
    {
        Intent i = new Intent(PPPaymentActivity.this, getPayInputActClass());
        // Called before the extras are written, so reqInfo is never null here and carries the
        // current gameAuth, product and transaction ids.
        initPaymentReqInfo();

        if (toMemberId > 0) {
            reqInfo.setToMemeberId(toMemberId);
        }

        i.putExtra("PRODUCT_TYPE", productType);
        i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
        startActivityForResult(i, 1124001);
    }


    private void startTenPayService()
    {
        try {
            initPaymentReqInfo();
            if (toMemberId > 0) {
                reqInfo.setToMemeberId(toMemberId);
            }
            // The class is looked up by name, so this activity runs without it on the classpath.
            // Catching Throwable also covers failures while loading or linking it, and each of
            // them ends the activity as cancelled.
            final Class<?> tenpayClass = Class.forName("com.brareno.ui.activity.PPPaymentTenpayInputActivity");
            final Intent i = new Intent(this.getApplicationContext(), tenpayClass);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            startActivityForResult(i, 1124001);
        } catch (Throwable e) {
            Log.e("pplus",
                    "Failed to load TenPay payment classes: do you include tenpay jar to the project classpath?",
                    e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    private void startAliPayService()
    {
        try {
            initPaymentReqInfo();
            // Same pattern as the TenPay launcher, but toMemberId is not copied into reqInfo here.
            final Class<?> alipayClass = Class.forName("com.brareno.ui.activity.PPPaymentAlipayInputActivity");
            final Intent i = new Intent(this.getApplicationContext(), alipayClass);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            startActivityForResult(i, 1124001);
        } catch (Throwable e) {
            Log.e("pplus",
                    "Failed to load AliPay payment classes: do you include alipay jar to the project classpath?", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    private void startYeePayService()
    {
        try {
            initPaymentReqInfo();
            // Same lookup-by-name launch. If the class cannot be loaded, the failure is logged and
            // the activity closes as cancelled.
            final Class<?> yeepayClass = Class.forName("com.brareno.ui.activity.PPPaymentYeepayInputActivity");
            final Intent i = new Intent(this.getApplicationContext(), yeepayClass);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            startActivityForResult(i, 1124001);
        } catch (Throwable e) {
            Log.e("pplus",
                    "Failed to load YeePay payment classes: do you include yeepay jar to the project classpath?", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    // Requires classes in pp_mopPayment.jar
    private void showMopPaymentInputView()
    {
        try {
            final Class<?> mopClass = Class.forName("com.brareno.ui.activity.PPPaymentMopInputActivity");
            initPaymentReqInfo();

            final Intent i = new Intent(PPPaymentActivity.this.getApplicationContext(), mopClass);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            startActivityForResult(i, 1124001);
        } catch (ClassNotFoundException e) {
            Log.e("pplus",
                    "Failed to load MOP payment classes: do you include pp_mopPayment.jar to the project classpath?");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    
    // Requires classes in IAPLib*.jar (T Store)
    private void showTstorePaymentInputView()
    {
        try {
            final Class<?> tstoreClass = Class.forName("com.brareno.ui.activity.PPPaymentTstoreInputActivity");
            initPaymentReqInfo();

            final Intent i = new Intent(PPPaymentActivity.this.getApplicationContext(), tstoreClass);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            // Besides reqInfo, this screen also receives the in-app id from the launching Intent.
            i.putExtra("INAPP_ID", inAppId);
            startActivityForResult(i, 1124001);
        } catch (ClassNotFoundException e) {
            Log.e("pplus",
                    "Failed to load Tstore payment classes: do you include IAPLib*.jar to the project classpath?");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    
    // Requires classes in pp_googlePayment.jar
    private void showGooglePaymentInputView()
    {
        try {
            final Class<?> googleplayClass = Class.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");

            // No reqInfo is built for this screen. It receives the raw ids, transaction and
            // gameAuth as separate extras.
            final Intent i = new Intent(PPPaymentActivity.this.getApplicationContext(), googleplayClass);
            i.putExtra("PRODUCT_ID", productId);
            i.putExtra("TID", tid);
            i.putExtra("GAMEAUTH", gameAuth);
            i.putExtra("INAPP_ID", inAppId);
            i.putExtra("PRODUCT_TYPE", productType);
            startActivityForResult(i, 1124001);
        } catch (ClassNotFoundException e) {
            Log.e("pplus",
                    "Failed to load GooglePlay payment classes: do you include pp_googlePayment.jar to the project classpath?");
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    // Requires classes in pp_ollehPayment.jar
    private void showOllehPaymentInputView()
    {
        try {
            final Class<?> ollehClass = Class.forName("com.brareno.ui.activity.PPPaymentOllehInputActivity");

            // Like the Google Play launcher, this passes raw extras instead of a
            // PaymentRequestInfo.
            final Intent i = new Intent(PPPaymentActivity.this.getApplicationContext(), ollehClass);
            i.putExtra("PRODUCT_ID", productId);
            i.putExtra("TID", tid);
            i.putExtra("GAMEAUTH", gameAuth);
            i.putExtra("INAPP_ID", inAppId);
            startActivityForResult(i, 1124001);
        } catch (ClassNotFoundException e) {
            Log.e("pplus",
                    "Failed to load olleh payment classes: do you include pp_ollehPayment.jar to the project classpath?");
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    // Requires classes in pp_ozPayment.jar
    private void showOzPaymentInputView()
    {
        try {
            final Class<?> ozstoreClass = Class.forName("com.brareno.ui.activity.PPPaymentOzStoreInputActivity");

            // Same raw-extras launch as the olleh screen. A missing class ends the activity with
            // RESULT_CANCELED.
            final Intent i = new Intent(PPPaymentActivity.this.getApplicationContext(), ozstoreClass);
            i.putExtra("PRODUCT_ID", productId);
            i.putExtra("TID", tid);
            i.putExtra("GAMEAUTH", gameAuth);
            i.putExtra("INAPP_ID", inAppId);
            startActivityForResult(i, 1124001);
        } catch (ClassNotFoundException e) {
            Log.e("pplus",
                    "Failed to load oz payment classes: do you include pp_ozPayment.jar to the project classpath?");
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    /**
     * An existing reqInfo, such as one from the account check, is kept and only its gameAuth,
     * product id and transaction id are overwritten; its other fields stay as they were.
     */
    private void initPaymentReqInfo()
    {
        if (reqInfo == null) {
            reqInfo = new PaymentRequestInfo();
        }

        reqInfo.setGameAuth(gameAuth);
        reqInfo.setProductId(productId);
        reqInfo.setTransactionId(tid);
    }


    @Override
    protected void onDestroy()
    {
        // The delegate is told that the payment UI has gone, every time this activity is
        // destroyed.
        PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
        super.onDestroy();
    }


    private void choosePaymentInChina()
    {
        // The dialog cannot be cancelled, so the user must pick an option. Item 0 is preselected,
        // but only a tap starts a service: index 0 is AliPay, 1 TenPay and 2 YeePay.
        new AlertDialog.Builder(PPPaymentActivity.this).setTitle(getString(R.string.pp_china_choose_payment))
                .setCancelable(false)
                .setSingleChoiceItems(
                        new String[] {
                                getString(R.string.pp_china_alipay),
                                getString(R.string.pp_china_tenpay),
                                getString(R.string.pp_china_yeepay)
                        }, 0,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which) {
                                    case 0:
                                        startAliPayService();
                                        break;
                                    case 1:
                                        startTenPayService();
                                        break;
                                    case 2:
                                        startYeePayService();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
    }

}
