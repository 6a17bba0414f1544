/*
 * A game-currency product with no fields of its own; fromJson fills the shared ProductBase fields
 * through read.
 */
package com.brareno.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A game-currency product (virtual asset). */
public class VaProduct extends ProductBase {
	private static final long serialVersionUID = 1L;

	public static VaProduct fromJson(JSONObject o) throws JSONException {
		VaProduct p = new VaProduct();
		p.read(o);
		return p;
	}
}
