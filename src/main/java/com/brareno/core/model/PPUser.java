/*
 * A plain holder for the e-mail sent when a member's details are changed.
 */
package com.brareno.core.model;

/** Member fields a change request sends. */
public class PPUser {
	String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
