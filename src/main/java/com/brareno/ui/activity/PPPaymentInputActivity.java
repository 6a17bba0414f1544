/*
 * Runs one payment for the product described by the intent. onCreate reads the product type and
 * PaymentRequestInfo, wires cancel and confirm, and starts loadProduct, which fetches the product
 * with a composite GET and shows its name and price. pay checks the inputs, calls processPayment
 * with the card number, PIN and the request's ids, and shows a message. On success, or when the
 * product fails to load, the result is set and the screen closes once the message is dismissed; a
 * failed payment keeps the screen open for another try.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ProductBase.ProductType;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.util.Map;

/**
 * The generic payment input PPPaymentActivity opens: shows the product, takes the card number and
 * PIN, pays, and returns RESULT_OK with the product as "data" (RESULT_CANCELED on cancel).
 */
public class PPPaymentInputActivity extends Activity {
	ProductType productType;
	PaymentRequestInfo reqInfo;
	ProductBase product;
	/**
	 * Created in onPrepare of the payment call and dismissed in onSuccess or onError, so those
	 * callbacks rely on onPrepare having run first.
	 */
	Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_payment);
		productType = (ProductType) getIntent().getSerializableExtra("PRODUCT_TYPE");
		reqInfo = (PaymentRequestInfo) getIntent().getParcelableExtra("PAYMENT_REQUEST_INFO");
		findViewById(R.id.pp_payment_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		loadProduct();
	}

	private void loadProduct() {
		long appId = PPCore.getInstance().getConfig().appId;
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// APP products use GET_PRODUCT and every other type uses VA_PRODUCT_GET; the item key
		// product is read back in onSuccess.
		req.addReqItem(new CompositeReqItem("product", productType == ProductType.APP ? RequestFactory.GET_PRODUCT
				: RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id", appId, "product_id", reqInfo.getProductId())));
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// Until this runs, product is null and pay refuses to proceed.
				product = (ProductBase) result.get("product").getResultObject();
				((TextView) findViewById(R.id.pp_tv_product_name)).setText(product.getProductName());
				((TextView) findViewById(R.id.pp_tv_product_price)).setText(product.getPriceVat() + " "
						+ product.getCurrency());
			}

			@Override
			public void onError(Throwable e) {
				setResult(RESULT_CANCELED);
				showMessage(R.string.pp_payment_error, true);
			}
		}, req, null);
	}

	void pay() {
		String number = ((EditText) findViewById(R.id.pp_ed_number)).getText().toString().trim();
		String pin = ((EditText) findViewById(R.id.pp_ed_pin)).getText().toString().trim();
		// Inputs are trimmed first, so a field of only spaces counts as empty; the same message
		// covers a product that has not loaded yet.
		if (product == null || number.length() == 0 || pin.length() == 0) {
			showMessage(R.string.pp_yeepay_err_empty, false);
			return;
		}
		PPCore.getInstance().processPayment(new ApiCallbackAdapter<ProductBase>() {
			@Override
			public void onPrepare() {
				loading = UIHelper.getLoadingDiag(PPPaymentInputActivity.this, R.string.pp_loading_payment);
				loading.show();
			}

			@Override
			public void onSuccess(ProductBase result) {
				loading.dismiss();
				setResult(RESULT_OK, new Intent().putExtra("data", result));
				showMessage(R.string.pp_payment_success, true);
			}

			@Override
			public void onError(Throwable e) {
				loading.dismiss();
				// Any other error, including one that is not an ApiFailException, keeps the
				// generic retry message.
				int msg = R.string.pp_payment_error_retry;
				if (e instanceof ApiFailException) {
					switch (((ApiFailException) e).resultCode) {
					case API_ERR_ALREADY_HAVE_PRODUCT:
						msg = R.string.pp_payment_error_already_have_product;
						break;
					case API_ERR_EXCEED_PAY_AMOUNT_PG:
						msg = R.string.pp_payment_error_limit;
						break;
					default:
						break;
					}
				}
				// close is false, so the screen stays and the user can retry.
				showMessage(msg, false);
			}
		}, productType.productPayType, reqInfo.getProductId(), number, pin, reqInfo.getTransactionId(),
				reqInfo.getGameAuth(), reqInfo.getToMemeberId());
	}

	/**
	 * A closing message finishes the screen with the result already set when it is dismissed.
	 */
	private void showMessage(int resId, boolean close) {
		Dialog d = UIHelper.makeConfirmDiag(this, getString(resId));
		if (close) {
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		d.show();
	}
}
