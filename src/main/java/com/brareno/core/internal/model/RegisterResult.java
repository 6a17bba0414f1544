package com.brareno.core.internal.model;

/**
 * The answer to a registration or SNS login; the core keeps the session it opens
 * (PPCore.getLoginMember()). No caller reads its content yet.
 */
public class RegisterResult {
}
