/*
 * Names the string keys for purchase extra info, grouped by store prefix. Several keys share a
 * value, such as "observer" and "app_id", so they cannot be told apart by value.
 */
package com.brareno.ui;

public interface PurchaseExtraInfoConsts {

	String OLLEH_OBSERVER = "observer";
	String OLLEH_APPLICATION_ID = "app_id";
	String OLLEH_PERMANANT = "permanant";

	String OZ_OBSERVER = "observer";
	String OZ_APPLICTION_ID = "app_id";
	String OZ_SERVER_TYPE = "server_type";

	String TSTORE_APPLICATION_ID = "app_id";

	String GOOGLEPLAY_PAYLOAD = "payload";
	String GOOGLEPLAY_OBSERVER = "observer";

	String MOP_APP_ID = "mopAppId";

	String REQUIRED_INVOLVE_PP_SERVER = "involve_server";

}
