/*
 * An ApiFailException subtype that PPCore reacts to by ending the session, as not intentional,
 * before passing it to onError.
 */
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;

import java.util.Map;

/**
 * The server refused the session token as expired (API_ERR_TOKEN_EXPIRED); the member has to log in
 * again.
 */
public class TokenExpiredException extends ApiFailException {
	private static final long serialVersionUID = 1L;

	public TokenExpiredException(ErrorCode resultCode, Map<String, String> errorParams) {
		super(resultCode, errorParams);
	}
}
