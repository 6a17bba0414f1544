/*
 * Collects carrier-billing payment input for one product and runs the payment. onCreate reads the
 * mop app id from the purchase init map, reads the phone number and carrier, and finishes with
 * RESULT_CHANGE_PG if either is unusable. getProductInfo fetches app, product and limit data in
 * one composite request, checks price and quotas, then checks the phone on a background thread to
 * choose a first-entry form (13 digits plus two agreement boxes) or a second form (7 digits). OK
 * starts mopPayThread, which calls sendPayMopA or sendPayMopB and, on "0000", posts mopCheckOut
 * with the transaction id. Posted handler runnables share state through isFirstMop,
 * isPaymentProcessing and currentResultCode, and every exit goes through finish().
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.Member;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ProductBase.ProductType;
import com.brareno.core.model.VaProduct;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;

import java.util.HashMap;
import java.util.Map;

import kr.co.sysavex.MopLib.MopPayment;

/**
 * 게임 내의 모빌리언스 결제를 담당하는 클래스.
 */
public class PPPaymentMopInputActivity extends MopPayment {
	/**
	 * Set in onCreate from the "mopAppId" entry of the purchase init map and passed to every
	 * superclass check and payment call.
	 */
	String mopAppId = "";
	String phoneNo = "";
	String mnoName = "";
	/**
	 * Digits read on OK: the two first-form fields joined into 13 characters, or the single
	 * second-form field of 7 characters.
	 */
	String ssn = "";
	/**
	 * VAT-inclusive price with any decimal part cut off, e.g. "1100.00" becomes "1100"; sent as
	 * the payment amount and shown in the top text.
	 */
	String price = "";
	String productName = "";
	/**
	 * True unless the configured target server is QA; forwarded to every superclass check and
	 * payment call.
	 */
	boolean isConnectRealServer = false;
	/**
	 * Chooses both the inflated input layout and which send call runs; set from the check result
	 * and forced true once UIHelper.mopSsnErrorCnt reaches 5.
	 */
	boolean isFirstMop = true;
	/**
	 * Set on pause so that onResume re-shows the tracked message dialog only after a real pause.
	 */
	boolean isPaused = false;
	/**
	 * Guards OK and Back while a check or payment is in flight; true from onCreate until the check
	 * result or request error arrives.
	 */
	boolean isPaymentProcessing = false;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds one dialog per id, and onPrepareDialog
	 * refreshes the text of the error and normal dialogs.
	 */
	private final int DIAG_ERROR = 890;
	private final int DIAG_NORMAL = 891;
	private final int DIAG_LOADING_PAYMENT = 888;
	private final int DIAG_LOADING_CHECK_ACCOUNT = 918;
	private final int DIAG_ID_PAYMENT_SUCCESS = 906;
	
	App app;
	ProductType productType;
	AppProduct appProduct;
	VaProduct vaProduct;
	
	Button btnOK;
	Button btnCancel;
	Button btnChangePG;
	
	EditText ssn1;
	EditText ssn2;
	LinearLayout contentLayout;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Overwrites the reported orientation with the one UIHelper reports before passing the
		// configuration on, so the superclass sees that orientation rather than the device's new
		// one.
		int toScreenOrientation = UIHelper.getScreenOrientation(this);
		if (newConfig.orientation != toScreenOrientation) {
			newConfig.orientation = toScreenOrientation;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Writes the title into the dialog-style header text view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.pp_diag_head_txt)).setText(title);
	}

	/**
	 * Shows the product name and price, then moves the content container's left padding onto the
	 * side margins of each child except the top block, so that block can span the full width while
	 * the other children keep their inset; bottom padding becomes 3.
	 */
	public void setTopText(String topText) {
		View checkTop = findViewById(R.id.pp_diag_mop_input_top);
		
		((TextView)findViewById(R.id.pp_diag_mop_input_title_text)).setText(topText);
		
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pp_diag_content);
		// Read before setPadding zeroes it; after the first call the left padding is 0, so later
		// calls add nothing.
		int padding = viewGroup.getPaddingLeft();
		viewGroup.setPadding(0, 0, 0, 3);
		for(int i = 0; i < viewGroup.getChildCount(); ++i) {
			View childView = viewGroup.getChildAt(i);
			if(childView != checkTop) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)childView.getLayoutParams();
				lp.leftMargin += padding;
				lp.rightMargin += padding;
				childView.setLayoutParams(lp);
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Dismissing and showing again makes onPrepareDialog run once more, so the tracked message
		// dialog gets its text back after a pause.
		if(isPaused) {
			isPaused = false;
			if (currentDialogId > 0) {
				dismissDialog(currentDialogId);
				showDialog(currentDialogId);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));
		
		// A partial count of failed-number attempts (1 to 4) is cleared on each launch; a count of
		// 5 or more is kept so the first-entry form is forced again.
		if(UIHelper.mopSsnErrorCnt > 0 && UIHelper.mopSsnErrorCnt < 5) {
			UIHelper.mopSsnErrorCnt = 0;
		}
		
		setContentView(R.layout.pp_diag);
		// The input layout is inflated into the content area of the shared dialog frame.
		getLayoutInflater().inflate(R.layout.pp_diag_mop_input, (ViewGroup) findViewById(R.id.pp_diag_content));
		contentLayout = (LinearLayout)findViewById(R.id.pp_diag_content);

		((LinearLayout)findViewById(R.id.pp_diag)).setVisibility(View.INVISIBLE);
		
		// The frame stays invisible behind this loading dialog until the carrier check finishes.
		showDialog(DIAG_LOADING_CHECK_ACCOUNT);
		// Keeps OK and Back inert until the check result or a request error arrives.
		isPaymentProcessing = true;

		// The activity cannot start without initializePurchase data holding a String mopAppId;
		// either gap throws IllegalArgumentException.
		Map<String, Object> intent = ((PPImpl)PPImpl.getInstance()).getPurchaseInitMap();
		if(intent == null) {
			Log.e("pplus_ui", "need PurchaseExtraInfoConsts.MOP_APP_ID! you must call initializePurchase api and put the PurchaseExtraInfoConsts.MOP_APP_ID");
			throw new IllegalArgumentException("need PurchaseExtraInfoConsts.MOP_APP_ID! you must call initializePurchase api and put the PurchaseExtraInfoConsts.MOP_APP_ID");
		} else {
			Object objMopAppId = intent.get("mopAppId");
			if(objMopAppId == null || !(objMopAppId instanceof String)) {
				Log.e("pplus_ui", "PurchaseExtraInfoConsts.MOP_APP_ID is null or not String type");
				throw new IllegalArgumentException("PurchaseExtraInfoConsts.MOP_APP_ID is null or not String type");
			}
			this.mopAppId = (String)objMopAppId;
			
			// Only the exact string "true" turns the flag on; it is sent as a string to
			// mopCheckOut.
			String secondServiceTemp = (String)intent.get("isSecondService");
			if(secondServiceTemp != null && secondServiceTemp.equals("true")) {
				isSecondService = "true";
			}
		}
		
		if(PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
			isConnectRealServer = false;
		} else {
			isConnectRealServer = true;
		}
		
		setTitle(getString(R.string.pp_moppayment_dlg_title));
		
		phoneNo = getKorPhoneNumber();
		mnoName = getMnoName();
		// A null carrier or the placeholder number from getKorPhoneNumber ends the activity with
		// RESULT_CHANGE_PG before any request is sent.
		if(mnoName == null || phoneNo.equals("01000000000")) {
			dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
			currentResultCode = RESULT_CHANGE_PG;
			finish();
			return;
		}
		
		// Listeners are bound before the request, and isPaymentProcessing keeps OK inert until the
		// form is ready.
		setWidget();
		getProductInfo();
		
		LinearLayout btnContent = (LinearLayout) findViewById(R.id.pp_diag_bottom);
		// The bottom padding is saved because setBackgroundResource can replace padding with the
		// drawable's own.
		int oldPaddingBtm = btnContent.getPaddingBottom();
		btnContent.setBackgroundResource(R.drawable.pp_diag_bottom_bg_3);
		btnContent.setPadding(btnContent.getPaddingLeft(), btnContent.getPaddingTop(), btnContent.getPaddingRight(), oldPaddingBtm);
		
		// The brand image is hidden when Util.isOlympicEdition holds for the configured server and
		// app id.
		if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			((ImageView)findViewById(R.id.pp_diag_bi)).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the three buttons; Cancel and Change PG only set the result code and finish.
	 */
	private void setWidget() {
		btnOK = (Button) findViewById(R.id.pp_diag_mop_input_btn_ok);
		btnCancel	= (Button) findViewById(R.id.pp_diag_mop_input_btn_cancel);
		btnChangePG = (Button) findViewById(R.id.pp_diag_mop_input_changePGBtn);

		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while a check or payment runs, so one tap starts at most one
				// mopPayThread.
				if(isPaymentProcessing) {
					return;
				}
				if(isFirstMop) {
					String ssnTemp1 = ((EditText)findViewById(R.id.pp_diag_mop_input_ssn1)).getText().toString();
					String ssnTemp2 = ((EditText)findViewById(R.id.pp_diag_mop_input_ssn2)).getText().toString();
					ssn = ssnTemp1 + ssnTemp2;
				} else {
					ssn = ((EditText)findViewById(R.id.pp_diag_mop_input_ssn3)).getText().toString();
				}
				// The first form needs 13 digits in total, e.g. 6 + 7; the second needs 7. A wrong
				// length shows a message and leaves the form open.
				if(isFirstMop && ssn.length() != 13) {
					showNormalDialog(getString(R.string.pp_moppayment_msg_ssn1));
				} else if(!isFirstMop && ssn.length() != 7) {
					showNormalDialog(getString(R.string.pp_moppayment_msg_ssn2));
				} else {
					UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
					// Both agreement boxes exist only in the first-entry layout, so they are
					// checked only then.
					if(isFirstMop) {
						CheckBox cb = (CheckBox) findViewById(R.id.checkbox_mop_eula);
						if(!cb.isChecked()) {
							showNormalDialog(getString(R.string.pp_moppayment_msg_eula));
							return;
						}
						
						cb = (CheckBox) findViewById(R.id.checkbox_pp_eula);
						if(!cb.isChecked()) {
							showNormalDialog(getString(R.string.pp_moppayment_msg_ppeula));
							return;	
						}
						
					}
					// The loading dialog and guard are set on the UI thread before the worker
					// starts; the worker clears them through posted runnables.
					showDialog(DIAG_LOADING_PAYMENT);
					isPaymentProcessing = true;
					
					mopPayThread th = new mopPayThread();
					th.start();
				}
			}

		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentResultCode = RESULT_CANCEL;
				finish();
			}

		});
		
		btnChangePG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentResultCode = RESULT_CHANGE_PG;
				finish();
			}

		});
		
		
	}
	/**
	 * Reads the product type and request info from the launching intent, sends the composite
	 * request, and on success checks price, currency, mopAppId and quota flags before starting the
	 * carrier check on a new thread. A failed check shows the error dialog, whose dismissal
	 * finishes the activity.
	 */
	protected void getProductInfo() {
		productType = (ProductType)(getIntent().getSerializableExtra("PRODUCT_TYPE"));
		reqInfo = (PaymentRequestInfo)getIntent().getParcelableExtra("PAYMENT_REQUEST_INFO");
		
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

			@Override
			public void onError(Throwable e) {
				// Any request failure ends the flow through the error dialog.
				dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
				isPaymentProcessing = false;
				
				showErrorDialog(getString(R.string.pp_payment_error));
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {				
				String currency;
				// generateRequest added only the product item matching productType, so only that
				// key is read.
				if(ProductType.APP == productType) {
					appProduct = (AppProduct) result.get(reqIdProductInfo).getResultObject();
					price = appProduct.getPriceVat();
					currency = appProduct.getCurrency();
					productName = appProduct.getProductName();
				} else {
					vaProduct = (VaProduct) result.get(reqIdVaProductInfo).getResultObject();
					price = vaProduct.getPriceVat();
					currency = vaProduct.getCurrency();
					productName = vaProduct.getProductName();
				}
				
				// 원단위 이하 데이터 삭제
				int idx = price.indexOf('.');
				if(idx >= 0) {
					price = price.substring(0, idx);
				}
				
				// Only KRW with an integer price of at least 100 passes, e.g. "99" is rejected and
				// "1000" is accepted.
				int priceTemp = Integer.parseInt(price);
				if(!(currency.compareToIgnoreCase("KRW") == 0 && priceTemp >= 100)) {
					String msg = getString(R.string.pp_moppayment_msg_invalid_product);
					showErrorDialog(msg);
					return;
				}
				
				app = (App) result.get(reqIdAppInfo).getResultObject();
				PaymentRequestInfo paymentRequestInfo = (PaymentRequestInfo)result.get(reqIdCheckPayment).getResultObject();
				
				// onCreate already rejected a null id, but an empty one is still caught here.
				if(mopAppId == null || mopAppId.length() == 0) {
					String msg = String.format(getString(R.string.pp_moppayment_msg_invalid_mopAppId), app.getAppTitle());
					showErrorDialog(msg);
					return;
				}
				
				if(paymentRequestInfo.getQuotaMember() == YN.Y) {
					String msg = String.format(getString(R.string.pp_payment_error_limit_member), app.getAppTitle());
					showErrorDialog(msg);
					return;
				}
				
				if(paymentRequestInfo.getQuotaApp() == YN.Y) {
					String msg = String.format(getString(R.string.pp_payment_error_limit_app), app.getAppTitle());
					showErrorDialog(msg);
					return;
				}

				// e.g. product "Gem" at "1100" shows "Gem" on one line and "1100원" on the next.
				String topText = String.format("%1$s\n%2$s원", productName, price);
				setTopText(topText);
				
				((TextView)findViewById(R.id.pp_diag_mop_input_content_text)).setText(PhoneNumberDesign(phoneNo));
				
				// checkMop runs off the UI thread; its code is handled on PPCore's handler because
				// views are touched.
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
						final String resultCd = checkMop(mopAppId, phoneNo, mnoName, isConnectRealServer);

						PPCore.getInstance().getHandler().post(new Runnable() {
							public void run() {
								dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
								isPaymentProcessing = false;
								
								// "9200" selects the first-entry form and "0000" the second; any
								// other code shows a mapped error and ends the flow.
								if(resultCd.equals("9200")) {
									isFirstMop = true;
								} else if(!resultCd.equals("0000")){
									String msg = refineMopErrorString(resultCd, getResultMsg());
									Log.d("pplus_temp", "checkMop Fail:"+msg);
									showErrorDialog(msg);
									return;
								} else {
									isFirstMop = false;
								}
								((LinearLayout)findViewById(R.id.pp_diag)).setVisibility(View.VISIBLE);
								// Five or more failed-number attempts force the first-entry form
								// whatever the check returned.
								if(UIHelper.mopSsnErrorCnt >= 5) {
									isFirstMop = true;
								}
								
								// settingSsnCtrl must run after this inflate because it looks the
								// new views up by id.
								if(isFirstMop) {
									getLayoutInflater().inflate(R.layout.pp_diag_mop_input_first, (ViewGroup) findViewById(R.id.pp_diag_mop_input_ssn));
								} else {
									getLayoutInflater().inflate(R.layout.pp_diag_mop_input_second, (ViewGroup) findViewById(R.id.pp_diag_mop_input_ssn));
								}
								settingSsnCtrl();
							}
						});
					}
				});
				thread.start();

			}
		}, this.generateRequest(reqInfo), null);
	}
	
	/**
	 * Binds the fields and agreement links of whichever form is inflated; ssn2 refers to the
	 * second half of the first form or to the only field of the second form.
	 */
	private void settingSsnCtrl() {
		if(isFirstMop) {
			ssn2 = (EditText)findViewById(R.id.pp_diag_mop_input_ssn2);
		} else {
			ssn2 = (EditText)findViewById(R.id.pp_diag_mop_input_ssn3);
		}
		
		if(isFirstMop) {
			TextView tvMopEula = (TextView)findViewById(R.id.pp_diag_mop_input_mopeula);
			if(tvMopEula != null) {
				tvMopEula.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_moppayment_dlg_mopeula))));
				tvMopEula.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIHelper.showEula(PPPaymentMopInputActivity.this, new EulaLinkItem(R.string.pp_payment_terms_of_service, R.string.pp_eula_mop_url));
					}
				});
			}
			
			ssn1 = (EditText)findViewById(R.id.pp_diag_mop_input_ssn1);
			ssn1.setNextFocusDownId(ssn2.getId());
			
			ssn1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A sixth character in the first half moves focus to the second half only
					// while it is empty, so later edits to the first half keep focus.
					if(ssn1.getText().length() == 6) {
						if(ssn2.getText().length() == 0) {
							ssn2.requestFocus();
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}

		
		TextView tvPPEula;
		// The two forms use different ids for the payment-terms link.
		if(isFirstMop) {
			tvPPEula = (TextView)findViewById(R.id.pp_diag_mop_input_ppeula1);
		} else {
			tvPPEula = (TextView)findViewById(R.id.pp_diag_mop_input_ppeula2);
		}
		tvPPEula.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_moppayment_dlg_eula))));
		tvPPEula.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPPaymentMopInputActivity.this, new EulaLinkItem(R.string.pp_payment_terms_of_service, R.string.pp_eula_pay_url));
			}
		});	
		if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			ImageView ppLogo = (ImageView) findViewById(R.id.pp_payment_logo);
			if (ppLogo != null)
				ppLogo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keys that tie each composite sub-request to its entry in the result map read by
	 * getProductInfo.
	 */
	final String reqIdAppInfo = "appinfo";
	final String reqIdProductInfo = "productinfo";
	final String reqIdVaProductInfo = "vaproductinfo";
	final String reqIdCheckPayment = "checkpayment";
	
	/**
	 * Builds one GET composite request with three items: app info, product info from the app or VA
	 * endpoint depending on productType, and the member's pay info for the configured PG and
	 * target-country currency. productType must be set first, as getProductInfo does.
	 */
	private CompositeUrlRequest generateRequest(PaymentRequestInfo reqInfo)
	{
		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
		compReq.addReqItem(new CompositeReqItem(reqIdAppInfo, RequestFactory.APP_INFO,
				Util.newMap("app_id", PPCore.getInstance().getConfig().appId)));
		
		if(ProductType.APP == productType) {
			compReq.addReqItem(new CompositeReqItem(reqIdProductInfo, RequestFactory.GET_PRODUCT,
					Util.newMap(
						"app_id", PPCore.getInstance().getConfig().appId,
						"product_id", reqInfo.getProductId())));
		}
		else {
			compReq.addReqItem(new CompositeReqItem(reqIdVaProductInfo, RequestFactory.VA_PRODUCT_GET,
					Util.newMap(
						"app_id", PPCore.getInstance().getConfig().appId,
						"product_id", reqInfo.getProductId())));
		}
		
		compReq.addReqItem(new CompositeReqItem(reqIdCheckPayment, RequestFactory.INAPP_MEMBER_PAYINFO,
				Util.newMap(
					"pay_type",	PPCore.getInstance().getConfig().optionalConfig.pg.name(),
					"currency",	PPCore.getInstance().getConfig().targetCountry.currency)));
		return compReq;
	}

	/**
	 * Runs the payment off the UI thread. Both send calls get the app id, phone, carrier, price,
	 * entered digits, member email and the product name prefixed with the bracketed app title,
	 * e.g. "[MyGame] Gem". On "0000" it clears the failure count and posts mopCheckOut; otherwise
	 * it posts the failure handling.
	 */
	private class mopPayThread extends Thread {
		@Override
		public void run() {
			Member member = PPCore.getInstance().getLoginMember();
			String newProductName = String.format("[%1$s] %2$s", app.getAppTitle(), productName);
			String resultCd;
			if(isFirstMop) {
				resultCd = sendPayMopA(mopAppId, 
										phoneNo, 
										mnoName, 
										price, 
										ssn, 
										newProductName, 
										"", 
										member.getEmail(), 
										"", 
										"", 
										"", 
										isConnectRealServer);
			} else {
				resultCd = sendPayMopB(mopAppId, 
										phoneNo, 
										mnoName, 
										price, 
										ssn, 
										newProductName, 
										"", 
										member.getEmail(), 
										"", 
										"", 
										"", 
										isConnectRealServer);
			}
			if(resultCd.equals("0000")) {
				UIHelper.mopSsnErrorCnt = 0;
				// Set by onPaymentSuccessMop and trimmed before it is sent to the server.
				mopTrxId = mopTrxId.trim();
				PPCore.getInstance().getHandler().post(new Runnable() {
					public void run() {
						PPCore.getInstance().mopCheckOut(
								reqInfo.getProductId(),
								productType.productPayType,
								reqInfo.getTransactionId(), 
								mopTrxId, 
								isSecondService, 
								reqInfo.getGameAuth(), 
								new ApiCallbackAdapter<Boolean>() {

									@Override
									public void onError(Throwable e) {
										// The result defaults to RESULT_CANCEL; known
										// ApiFailException codes pick the message,
										// RESULT_ALREADY_HAVE_PRODUCT attaches the product, and
										// the game-auth code is shown as success with
										// RESULT_SUCCESS.
										dismissDialog(DIAG_LOADING_PAYMENT);
										isPaymentProcessing = false;
										currentResultCode = RESULT_CANCEL;

										if (e instanceof ApiFailException) {
											ApiFailException apiE = (ApiFailException)e;
											switch(apiE.resultCode) {
											case API_ERR_NOT_EXIST_PRODUCT:
												showErrorDialog(getString(R.string.pp_payment_error));
												break;
											case API_ERR_ALREADY_HAVE_PRODUCT:
												currentResultCode = RESULT_ALREADY_HAVE_PRODUCT;
												resultIntent = new Intent();
												if(productType == ProductType.APP) {
													resultIntent.putExtra("data", appProduct);
												} else {
													resultIntent.putExtra("data", vaProduct);
												}
												showErrorDialog(getString(R.string.pp_payment_error_already_have_product));
												break;
											case API_ERR_MOBILE_GAMEAUTH:
												currentResultCode = RESULT_SUCCESS;
												showDialog(DIAG_ID_PAYMENT_SUCCESS);
												break;
											case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
												showErrorDialog(getString(R.string.pp_payment_error));
												break;
											case API_ERR_EXCEED_PAY_AMOUNT_APP:
												{
													String msg = String.format(getString(R.string.pp_payment_error_limit_app), app.getAppTitle());
													showErrorDialog(msg);
												}
												break;
											case API_ERR_EXCEED_PAY_AMOUNT_PG:
												showErrorDialog(getString(R.string.pp_payment_error_limit));
												break;
											case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
												{
													String msg = String.format(getString(R.string.pp_payment_error_limit_member), app.getAppTitle());
													showErrorDialog(msg);
												}
												break;
											default:
												showErrorDialog(getString(R.string.pp_payment_error_retry));
												break;
											}
										} else {
											showErrorDialog(getString(R.string.pp_payment_error_retry));
										}
									}

									@Override
									public void onSuccess(Boolean result) {
										dismissDialog(DIAG_LOADING_PAYMENT);
										isPaymentProcessing = false;
										// A true result returns RESULT_OK with the product as the
										// "data" extra; the success dialog finishes the activity
										// when dismissed.
										if (result) {
											currentResultCode = RESULT_OK;
											resultIntent = new Intent();
											if(productType == ProductType.APP) {
												resultIntent.putExtra("data", appProduct);
											} else {
												resultIntent.putExtra("data", vaProduct);
											}
											showDialog(DIAG_ID_PAYMENT_SUCCESS);
										} else {
											dismissDialog(DIAG_LOADING_PAYMENT);
											currentResultCode = RESULT_CANCEL;
											showErrorDialog("error");
										}
									}
								});
					}
				});
			} else {	// mop 결제 인증 실패
				// Copied to a final local so the posted runnable can read it.
				final String resultCdTemp = resultCd;
				final String msg = refineMopErrorString(resultCd ,getResultMsg());
				Log.d("pplus_temp", "sendPayMop Fail:"+msg);
				PPCore.getInstance().getHandler().post(new Runnable() {
					public void run() {
						dismissDialog(DIAG_LOADING_PAYMENT);
						isPaymentProcessing = false;
						// Only 9005 counts as a failed-number attempt; 9005 and 1012 leave the
						// form open for another try, and any other code ends the flow with
						// RESULT_CANCEL.
						if(resultCdTemp.equals("9005")) {
							UIHelper.mopSsnErrorCnt++;
						}
						if(resultCdTemp.equals("1012") || resultCdTemp.equals("9005")) {
							showNormalDialog(msg);
							if(!isFirstMop) {
								// On the second form, reaching five counted failures hides it and
								// switches to the first-entry form, so the next OK uses
								// sendPayMopA.
								if(UIHelper.mopSsnErrorCnt >= 5) {
									((FrameLayout)findViewById(R.id.input_second)).setVisibility(View.GONE);
									
									// 두번째 입력 화면에서 오류 횟수 >= 5 : 첫 입력 화면으로 전환
									getLayoutInflater().inflate(R.layout.pp_diag_mop_input_first, (ViewGroup) findViewById(R.id.pp_diag_mop_input_ssn));
									
									isFirstMop = true;
									settingSsnCtrl();
								}
							}
						} else {
							currentResultCode = RESULT_CANCEL;
							showErrorDialog(msg);
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onPaymentSuccessMop(String code, String trxId) {
		Log.d("pplus_temp", "onPaymentSuccessMop: code:"+code+", trxId:"+trxId);
		// Keeps the transaction id reported by the superclass for the later mopCheckOut.
		mopTrxId = trxId;
	}

	@Override
	protected void onPaymentFailMop(String code, String msg) {
		Log.d("pplus_temp", "onPaymentFailMop: code:"+code+", msg:"+msg);
	}

	@Override
	public String getKorPhoneNumber() {
		TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String _phoneNumber = systemService.getLine1Number();
		if (_phoneNumber == null || _phoneNumber.length() < 3) {
			_phoneNumber = "01000000000";
		} else {
			if (!_phoneNumber.substring(0, 2).equals("01")) {
				int nStartIndex = 2;
				if (_phoneNumber.substring(0, 1).equals("+")) {
					nStartIndex = 3;
				}
				_phoneNumber = "0" + _phoneNumber.substring(nStartIndex, _phoneNumber.length());
			}
		}

		return _phoneNumber;
	}

	@Override
	public String getMnoName() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String strSimOperator = tm.getSimOperator().trim();
			if (strSimOperator.equals("45005") || strSimOperator.equals("45003")) {
				return "SKT";
			} else if (strSimOperator.equals("45008") || strSimOperator.equals("45002") || strSimOperator.equals("45004")) {
				return "KTF";
			} else if (strSimOperator.equals("45006") || strSimOperator.equals("450006")) {
				return "LGT";
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a check or payment runs.
		if(!isPaymentProcessing) {
			super.onBackPressed();
		}
	}
	
	public ProductBase getResult(HashMap<String, String> resultParams) {
		return AppProduct.generateFromMap(resultParams);
	}
	
	// 에러 Dialog
	String errorDialogMsg = "";
	/**
	 * Stores the text for onPrepareDialog; this dialog finishes the activity when dismissed.
	 */
	private void showErrorDialog(String msg) {
		errorDialogMsg = msg;
		showDialog(DIAG_ERROR);
	}
	
	// 직접 입력을 유도하는 Dialog
	String normalDialogMsg = "";
	/**
	 * Like showErrorDialog, but this dialog only closes and leaves the form for correction.
	 */
	private void showNormalDialog(String msg) {
		normalDialogMsg = msg;
		showDialog(DIAG_NORMAL);
	}
	
	/**
	 * Id of the message dialog last prepared and not yet confirmed, 0 meaning none; onResume uses
	 * it to re-show the dialog.
	 */
	int currentDialogId;
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIAG_ERROR:
				((TextView) dialog.findViewById(UIHelper.DIAG_MESSAGE_ID)).setText(errorDialogMsg);
				currentDialogId = id;
				break;
			case DIAG_NORMAL:
				((TextView) dialog.findViewById(UIHelper.DIAG_MESSAGE_ID)).setText(normalDialogMsg);
				currentDialogId = id;
				break;
			default:
				break;
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog diag = null;
		if(id == DIAG_LOADING_CHECK_ACCOUNT) {
			diag = UIHelper.getLoadingDiag(this, R.string.pp_payment_check_account);
		}else if (id == DIAG_LOADING_PAYMENT) {
			diag = UIHelper.getLoadingDiag(this, R.string.pp_loading_payment);
		} else if(id == DIAG_ERROR){
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_error_network_diag), false, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialogId = 0;
				}
			}, R.string.pp_confirm);
			// Any dismissal ends the activity with the current result code.
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		} else if(id == DIAG_NORMAL){
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_loading_payment), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialogId = 0;
				}
			}, R.string.pp_confirm);
		} else if(id == DIAG_ID_PAYMENT_SUCCESS){
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_success));
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		return diag;
	}

	/**
	 * Adds hyphens to 10- or 11-digit numbers, e.g. "01012345678" gives "010-1234-5678" and
	 * "0101234567" gives "010-123-4567"; other lengths come back unchanged.
	 */
	protected String PhoneNumberDesign(String number) {
		String newNumber = number;
		if (number.length() == 10) {
			newNumber = String.format("%1$s-%2$s-%3$s", 
					number.substring(0, 3), 
					number.substring(3, 6), 
					number.substring(6, 10) );
		} else if (number.length() == 11) {
			newNumber = String.format("%1$s-%2$s-%3$s", 
					number.substring(0, 3), 
					number.substring(3, 7), 
					number.substring(7, 11) );

		}
		return newNumber;
	}
	
	/**
	 * Maps listed numeric codes to localized messages; any other code gives the superclass message
	 * followed by the code, e.g. "Failed" and "1234" give "Failed(1234).".
	 */
	private String refineMopErrorString(String code, String msg) {
		int nCode = Integer.parseInt(code);
		String newMsg;
		switch (nCode) {
		case 9991:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9991);
			break;
		case 9992:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9992);
			break;
		case 9993:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9993);
			break;
		case 9994:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9994);
			break;
		case 9103:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9103);
			break;
		case 1011:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1011);
			break;
		case 1012:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1012);
			break;
		case 1013:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1013);
			break;
		case 1014:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1014);
			break;
		case 9005:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9005);
			break;

		case 1015:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1015);
			break;
		case 1016:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1016);
			break;
		case 1017:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1017);
			break;
		case 1018:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1018);
			break;
		case 1023:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1023);
			break;
		case 1031:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1031);
			break;
		case 1032:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1032);
			break;
		case 1033:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1033);
			break;
		case 1034:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1034);
			break;
		case 9201:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9201);
			break;
		case 1036:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1036);
			break;
		case 1037:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1037);
			break;
		case 1038:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1038);
			break;
		case 1039:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1039);
			break;
		case 1041:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1041);
			break;
		case 1048:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1048);
			break;
		case 1051:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1051);
			break;
		case 1052:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1052);
			break;
		case 1054:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1054);
			break;
		case 1058:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1058);
			break;
		case 1059:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1059);
			break;
		case 1099:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_1099);
			break;
		case 9300:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9300);
			break;
		case 9998:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9998);
			break;
		case 9999:
			newMsg = getString(R.string.pp_moppayment_msg_moperr_9999);
			break;
		default:
			newMsg = String.format("%1$s(%2$s).", msg, code);
			break;
		}
		return newMsg;
	}
	
	/**
	 * Result codes handed to setResult by finish(); RESULT_OK comes from Activity.
	 */
	private static final int RESULT_CANCEL 					= 0; // 사용자 취소
	private static final int RESULT_CHANGE_PG 				= 1123898; // 결제수단 변경
	private static final int RESULT_ALREADY_HAVE_PRODUCT 	= 1123899; // 이미 상품을 보유중인데 재구매를 시도함
	private static final int RESULT_SUCCESS 				= 1123901;
	
	/**
	 * Starts as RESULT_CANCEL so finishing without a decision reports a cancel.
	 */
	int currentResultCode = RESULT_CANCEL;
	
	private PaymentRequestInfo reqInfo;
	/**
	 * Set only when a product is returned, as the "data" extra.
	 */
	Intent resultIntent = null;
	
	@Override
	public void finish() {
		setResult(currentResultCode, resultIntent);
		super.finish();
	}
	
	/**
	 * Either "false" or "true", set in onCreate from the init map.
	 */
	String isSecondService = "false";	// parameter : isSecondService
	String mopTrxId = "";
}
