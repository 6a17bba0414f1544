/*
 * Shared base of AppProduct and VaProduct: read fills the four common fields, and each subclass's
 * fromJson calls it on a new instance. The class is Serializable so products can be put in an
 * Intent, and each subclass keeps its own fixed serialVersionUID.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What every sellable product has: id, name, price with VAT as the server writes it (e.g. "1100" or
 * "1.99") and currency. Travels in an Intent as the payment result "data".
 */
public class ProductBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Kind of product; productPayType is the code payment calls send for it. */
	public enum ProductType {
		/**
		 * The string each constant carries, not the constant's name, is the code sent to payment
		 * calls, so renaming a constant leaves that code unchanged.
		 */
		APP("INAPP"), VA("GAMECURRENCY");

		public final String productPayType;

		ProductType(String productPayType) {
			this.productPayType = productPayType;
		}
	}

	long productId;
	String productName;
	/**
	 * Kept as the server's string, for example "1.99", so no floating-point conversion alters it.
	 */
	String priceVat;
	String currency;

	public static ProductBase fromJson(JSONObject o) throws JSONException {
		ProductBase p = new ProductBase();
		p.read(o);
		return p;
	}

	protected void read(JSONObject o) throws JSONException {
		// productId is required: getLong throws JSONException when it is absent, which ends the
		// parse.
		productId = o.getLong("productId");
		productName = JsonHelper.str(o, "productName");
		priceVat = JsonHelper.str(o, "priceVat");
		currency = JsonHelper.str(o, "currency");
	}

	public long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getPriceVat() {
		return priceVat;
	}

	public String getCurrency() {
		return currency;
	}
}
