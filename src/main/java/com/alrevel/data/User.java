/*
 * Holds a user name and password pair; Session.User keeps the current one.
 */
package com.alrevel.data;

public class User {
	public String	UserName;
	public String	Password;
}
