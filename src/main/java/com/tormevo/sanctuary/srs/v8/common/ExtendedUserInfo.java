package com.tormevo.sanctuary.srs.v8.common;

/**
 * Registration data of a new member: the account (user id, e-mail, password)
 * and the profile sent with it.
 */
public class ExtendedUserInfo extends RegParams
{
	public boolean anonymous;
	public String company;
	public String phone;
	public String fax;
	public boolean contactByEmail;
	public boolean contactByPhone;
	public boolean contactByFax;
	public boolean contactByPostal;
	public boolean subscribeNews;
	public String passphrase;
	public String nickname;
	public String title;
	public String salutation;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String otherLocation;
	public String postalCode;
	public String country;
	public String locale;

	public ExtendedUserInfo(String userId, String email, String password, String firstName, String lastName)
	{
		super(userId, email, password, firstName, lastName);
	}
}
