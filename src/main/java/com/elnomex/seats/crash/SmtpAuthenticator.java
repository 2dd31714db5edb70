/*
 * JavaMail authenticator that answers every password request with the username and password given
 * at construction, building a new PasswordAuthentication each time.
 */
package com.elnomex.seats.crash;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SmtpAuthenticator extends Authenticator {

	String username;
	String password;

	public SmtpAuthenticator(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
