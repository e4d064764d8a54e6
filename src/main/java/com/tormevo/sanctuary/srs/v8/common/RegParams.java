/*
 * holds a user's registration details in public fields that start as empty strings, set directly
 * or through a constructor.
 */
package com.tormevo.sanctuary.srs.v8.common;

public class RegParams {
	public String userId = "";
	public String email = "";
	public String password = "";
	public String firstName = "";
	public String lastName = "";
	
	public RegParams() {
		super();
	}
	
	/**
	 * stores each argument as given, so a null argument replaces the empty-string default.
	 */
	public RegParams(String userId, String email, String password, String firstName, String lastName) {
		this.userId = userId;
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
	}
	
	// the first and last name default to empty
	public RegParams(String userId, String email, String password) {
		this(userId, email, password, "", "");
	}

}
