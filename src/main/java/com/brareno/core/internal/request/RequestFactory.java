/*
 * Lists every server call as an enum constant that binds a path, an HTTP method and a Parser.
 * UrlRequest reads path and method to send the call, then gives the unwrapped result to parse,
 * which runs the constant's Parser. The helpers object, page and list fit an ItemParser to three
 * result shapes: one JSON object, a paging object read by PagingList.fromJson, and a bare JSON
 * array. The login and register parsers also store the session in PPCore as part of parsing.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.JsonHelper;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.VaProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.brareno.core.internal.request.HttpMethod.GET;
import static com.brareno.core.internal.request.HttpMethod.POST;

/**
 * The platform server's API: each constant is one call, with its path, its method and the way its
 * JSON result becomes the model.
 */
public enum RequestFactory {
	/**
	 * page results arrive as a paging object, list results as a bare JSON array, and object
	 * results as one JSON object.
	 */
	FRNDS("/friends", GET, page(Friend::fromJson)),
	EXTERN_RECOMM_PP_FRIENDS("/friends/recommended", GET, page(BasicMember::fromJson)),
	FRND_INFO("/friends/info", GET, object(FriendInfo::fromJson)),
	FRND_APPS("/friends/apps", GET, page(App::fromJson)),
	FRND_FRNDS("/friends/friends", GET, page(Friend::fromJson)),
	FRND_REQUEST("/friends/request", POST, object(FriendRequestResult::fromJson)),
	FRND_COMPARE("/friends/compare", GET, object(FriendCompare::fromJson)),
	FRND_DELETE("/friends/delete", POST, RequestFactory::bool),
	MEMBERS("/members", GET, list(MemberInfo::fromJson)),
	/**
	 * Parsing this answer stores the session in the PPCore singleton, and the call's result is
	 * whatever setSession returns.
	 */
	LOGIN("/members/login", POST, object(o -> PPCore.getInstance().setSession(o))),
	/** Logs in by the device's id: a session, or on the app's first run only the device's member. */
	AUTO_LOGIN("/members/auto-login", POST, object(o -> PPCore.getInstance().setAutoLogin(o))),
	/**
	 * REGISTER and EXTERN_LOGIN share registered, so both store the session and answer an empty
	 * RegisterResult.
	 */
	REGISTER("/members/register", POST, object(RequestFactory::registered)),
	EXTERN_LOGIN("/members/extern-login", POST, object(RequestFactory::registered)),
	EMAIL_CERT("/members/email-cert", POST, RequestFactory::bool),
	RESET_PASSWORD("/members/reset-password", POST, RequestFactory::bool),
	ADULT_APPROVE("/members/adult-approve", POST, RequestFactory::bool),
	MY_APPS("/members/apps", GET, page(App::fromJson)),
	TWT_TOKEN("/sns/twitter/token", POST, object(SnsServiceToken::fromJson)),
	SNS_TOKEN_REGISTER("/sns/token", POST, RequestFactory::bool),
	SNS_POST("/sns/post", POST, RequestFactory::bool),
	APP_INFO("/apps/info", GET, object(App::fromJson)),
	APP_MEMBER_INFO("/apps/member", GET, object(MemberAppInfo::fromJson)),
	APP_NOTICES("/apps/notices", GET, page(Notice::fromJson)),
	APP_ACHIEVEMENTS("/apps/achievements", GET, list(Achievement::fromJson)),
	/** Sets the login member's status of an achievement; answers the achievement. */
	APP_ACHIEVEMENT_POST("/apps/achievements/status", POST, object(Achievement::fromJson)),
	APP_LEADERBOARDS("/leaderboards", GET, list(LeaderboardMenu::fromJson)),
	APP_LB_GLOBAL_LOGIN("/leaderboards/global", GET, object(Scores::fromJson)),
	APP_LB_FRIEND("/leaderboards/friends", GET, object(Scores::fromJson)),
	APP_LB_SCORE_POST("/leaderboards/scores", POST, object(ScorePostResult::fromJson)),
	AREAS("/areas", GET, list(District::fromJson)),
	MSG_FRNDS("/messages/friends", GET, page(Friend::fromJson)),
	MSG_LIST("/messages", GET, object(Messages::fromJson)),
	MSG_SEND("/messages/send", POST, RequestFactory::bool),
	GET_PRODUCT("/products/app", GET, object(AppProduct::fromJson)),
	VA_PRODUCT_GET("/products/va", GET, object(VaProduct::fromJson)),
	INAPP_MEMBER_PAYINFO("/payments/info", GET, object(PaymentRequestInfo::fromJson)),
	PAYMENT_FIRST_CHECK("/payments/first-check", GET, object(PaymentRequestInfo::fromJson)),
	/** Answers the product bought: an AppProduct for the APP type, a VaProduct otherwise. */
	ID_PAYMENT("/payments/id", POST, object(RequestFactory::product)),
	/** A first payment with the pay info the member entered. */
	CARD_PAYMENT("/payments/card", POST, object(RequestFactory::product)),
	MOP_CHECKOUT("/payments/mop-checkout", POST, RequestFactory::bool);

	/**
	 * Receives the value under result in a successful answer, which can be a JSONObject, a
	 * JSONArray, a Boolean, another JSON value or null.
	 */
	public interface Parser {
		Object parse(Object json) throws JSONException;
	}

	/**
	 * These are package-private, so UrlRequest and CompositeUrlRequest read them directly.
	 */
	final String path;
	final HttpMethod method;
	final Parser parser;

	RequestFactory(String path, HttpMethod method, Parser parser) {
		this.path = path;
		this.method = method;
		this.parser = parser;
	}

	/**
	 * Called by UrlRequest.parse, and by CompositeUrlRequest once for each item.
	 */
	public Object parse(Object json) throws JSONException {
		return parser.parse(json);
	}

	static Parser object(final PagingList.ItemParser<?> p) {
		// The cast throws ClassCastException when an object call gets a non-object result.
		return json -> p.parse((JSONObject) json);
	}

	static <T> Parser page(final PagingList.ItemParser<T> p) {
		return json -> PagingList.fromJson((JSONObject) json, p);
	}

	static <T> Parser list(final PagingList.ItemParser<T> p) {
		// JsonHelper.list accepts null, so a missing result gives an empty list here. A non-array
		// result, JSONObject.NULL included, throws ClassCastException.
		return json -> JsonHelper.list((JSONArray) json, p);
	}

	/** A bought product: an AppProduct for the APP type, a VaProduct otherwise. */
	static ProductBase product(JSONObject o) throws JSONException {
		// Only a productType equal to the APP constant's name selects AppProduct; a missing or
		// different type falls to VaProduct.
		return ProductBase.ProductType.APP.name().equals(o.optString("productType")) ? AppProduct.fromJson(o)
				: VaProduct.fromJson(o);
	}

	/** A register or extern login answer opens the session and tells what happened. */
	static RegisterResult registered(JSONObject o) throws JSONException {
		// The session is stored from the whole answer, and the returned RegisterResult carries no
		// data.
		PPCore.getInstance().setSession(o);
		return new RegisterResult();
	}

	/** Calls that only succeed or fail answer true unless the server says false. */
	static Object bool(Object json) {
		// Only a Boolean false counts as failure; a missing result, true or any other value gives
		// true. For example, the string "false" still answers true.
		return !Boolean.FALSE.equals(json);
	}
}
