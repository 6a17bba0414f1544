/*
 * Stand-in for the weibo4android SDK's RequestToken: see Weibo. Its authentication URL is the callback
 * with oauth_token and oauth_verifier; getAccessToken accepts only that verifier.
 */
package weibo4android.http;

import java.util.UUID;

import android.net.Uri;

import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String tokenSecret;
	private final String callbackURL;
	private final String verifier;

	public RequestToken(String token, String tokenSecret, String callbackURL, String verifier) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.callbackURL = callbackURL;
		this.verifier = verifier;
	}

	/**
	 * Returns the callback itself with token and verifier, unlike the SDK, whose URL points at
	 * Weibo's authorize page.
	 */
	public String getAuthenticationURL() {
		return Uri.parse(callbackURL).buildUpon().appendQueryParameter("oauth_token", token)
				.appendQueryParameter("oauth_verifier", verifier).build().toString();
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		if (!verifier.equals(oauthVerifier))
			throw new WeiboException("invalid oauth_verifier");
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}
}
