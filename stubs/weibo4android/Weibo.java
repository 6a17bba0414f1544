/*
 * Stand-in for the weibo4android SDK's Weibo (Sina Weibo, OAuth 1.0a). It completes the OAuth round
 * locally with tokens it makes, no network: the request token's authentication URL is the caller's
 * callback carrying oauth_token and oauth_verifier (the user approves at once), and that verifier
 * exchanges for an access token. The consumer key is read from the "weibo4j.oauth.consumerKey"
 * system property, as the SDK does; without it no request token is given.
 */
package weibo4android;

import java.util.UUID;

import weibo4android.http.RequestToken;

public class Weibo {
	public static String CONSUMER_KEY = System.getProperty("weibo.consumerKey", "london2012");
	public static String CONSUMER_SECRET = System.getProperty("weibo.consumerSecret", "london2012-secret");

	/**
	 * Makes the token from random UUIDs locally, unlike the SDK, which requests it from Weibo's
	 * server.
	 */
	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		if (System.getProperty("weibo4j.oauth.consumerKey") == null)
			throw new WeiboException("consumer key not set");
		return new RequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), callbackURL,
				UUID.randomUUID().toString());
	}
}
