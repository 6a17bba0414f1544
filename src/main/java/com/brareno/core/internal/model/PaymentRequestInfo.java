/*
 * Carries one payment's data between screens. fromJson fills the server's check results, the
 * setters add the payment screen's values, and writeToParcel with CREATOR moves the whole object
 * through a Parcel. Fields the JSON lacks keep their defaults, null or 0, until a setter runs.
 */
package com.brareno.core.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.model.ProductBase;
import com.brareno.core.model.YN;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment in preparation. The first-payment check fills result ("EXIST": the member has a stored
 * pay account, "INVALID": the stored one can no longer be used, null: none), the quota flags, the
 * app name and the product; the payment screen adds game auth, product id, transaction id and the
 * receiving member. Travels in an Intent as "PAYMENT_REQUEST_INFO".
 */
public class PaymentRequestInfo implements Parcelable {
	String result;
	YN quotaMember;
	YN quotaApp;
	String appName;
	ProductBase product;
	String gameAuth;
	long productId;
	String transactionId;
	long toMemeberId;

	public PaymentRequestInfo() {
	}

	public static PaymentRequestInfo fromJson(JSONObject o) throws JSONException {
		PaymentRequestInfo p = new PaymentRequestInfo();
		p.result = JsonHelper.str(o, "result");
		// yn gives N for a missing flag. An instance made with the constructor alone keeps null
		// flags, and the Parcel code carries that null through unchanged.
		p.quotaMember = JsonHelper.yn(o, "quotaMember");
		p.quotaApp = JsonHelper.yn(o, "quotaApp");
		p.appName = JsonHelper.str(o, "appName");
		// product is optional: a null or missing key gives null, and any other value must be an
		// object for getJSONObject.
		p.product = o.isNull("product") ? null : ProductBase.fromJson(o.getJSONObject("product"));
		return p;
	}

	public String getResult() {
		return result;
	}

	public YN getQuotaMember() {
		return quotaMember;
	}

	public YN getQuotaApp() {
		return quotaApp;
	}

	public String getAppName() {
		return appName;
	}

	public ProductBase getProduct() {
		return product;
	}

	public String getGameAuth() {
		return gameAuth;
	}

	public void setGameAuth(String gameAuth) {
		this.gameAuth = gameAuth;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public long getToMemeberId() {
		return toMemeberId;
	}

	public void setToMemeberId(long toMemeberId) {
		this.toMemeberId = toMemeberId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		// Enums travel as their name, with null written as a null string, and come back through
		// YN.valueOf.
		dest.writeString(quotaMember == null ? null : quotaMember.name());
		dest.writeString(quotaApp == null ? null : quotaApp.name());
		dest.writeString(appName);
		// product goes through Java serialization, so any ProductBase stored here must be
		// Serializable at run time, or writeSerializable fails.
		dest.writeSerializable(product);
		dest.writeString(gameAuth);
		dest.writeLong(productId);
		dest.writeString(transactionId);
		dest.writeLong(toMemeberId);
	}

	public static final Parcelable.Creator<PaymentRequestInfo> CREATOR = new Parcelable.Creator<PaymentRequestInfo>() {
		@Override
		public PaymentRequestInfo createFromParcel(Parcel in) {
			PaymentRequestInfo p = new PaymentRequestInfo();
			p.result = in.readString();
			String yn = in.readString();
			p.quotaMember = yn == null ? null : YN.valueOf(yn);
			yn = in.readString();
			p.quotaApp = yn == null ? null : YN.valueOf(yn);
			p.appName = in.readString();
			p.product = (ProductBase) in.readSerializable();
			p.gameAuth = in.readString();
			p.productId = in.readLong();
			p.transactionId = in.readString();
			p.toMemeberId = in.readLong();
			return p;
		}

		@Override
		public PaymentRequestInfo[] newArray(int size) {
			return new PaymentRequestInfo[size];
		}
	};
}
