/*
 * An in-app product, built either from a server JSON object through the shared ProductBase.read or
 * from a map of string parameters using the same key names.
 */
package com.brareno.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** An in-app product of a game. */
public class AppProduct extends ProductBase {
	private static final long serialVersionUID = 1L;

	public static AppProduct fromJson(JSONObject o) throws JSONException {
		AppProduct p = new AppProduct();
		// read throws JSONException when "productId" is missing, so fromJson fails rather than
		// returning a half-filled product.
		p.read(o);
		return p;
	}

	/**
	 * Builds a product from string parameters keyed like the JSON fields (productId, productName,
	 * priceVat, currency); a missing or non-numeric productId gives -1.
	 */
	public static AppProduct generateFromMap(Map<String, String> params) {
		AppProduct p = new AppProduct();
		try {
			p.productId = Long.parseLong(params.get("productId"));
		} catch (NumberFormatException e) {
			// -1 marks an unknown id; the other fields are still copied, each null when its key is
			// absent from the map.
			p.productId = -1;
		}
		p.productName = params.get("productName");
		p.priceVat = params.get("priceVat");
		p.currency = params.get("currency");
		return p;
	}
}
