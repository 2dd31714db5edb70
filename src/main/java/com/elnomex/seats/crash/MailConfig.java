package com.elnomex.seats.crash;

import java.util.Properties;

/**
 * Mutable SMTP settings and message fields for one mail. Only host, port, auth and STARTTLS go
 * into the session Properties; MailSender reads the rest directly.
 */
public class MailConfig {

	private String host;
	private String port = "25";
	private boolean auth = true;
	private String from;
	private String username;
	private String password;
	private String recipient;

	private String subject;
	private String body;

	public Properties toProperties() {

		Properties p = new Properties();

		// host must be set before this call, because Properties rejects a null value with a
		// NullPointerException.
		p.put("mail.smtp.host", this.host);
		p.put("mail.smtp.port", this.port);
		// Stored as the text "true" or "false", since session properties are read as strings.
		p.put("mail.smtp.auth", this.auth ? "true" : "false");
		p.put("mail.smtp.starttls.enable", "true");
		return p;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean getAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

}
