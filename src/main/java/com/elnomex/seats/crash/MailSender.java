/*
 * Sends one plain-text mail described by a MailConfig over SMTP with JavaMail. It turns the config
 * into session properties, adds an SmtpAuthenticator when auth is set, and builds a MimeMessage
 * with a single TO recipient. It returns true once Transport.send completes, or false after
 * printing any exception.
 */
package com.elnomex.seats.crash;

import android.util.Log;

import com.elnomex.seats.util.LogUtils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

	public boolean send(MailConfig config) {
		Log.e("SimpleMailSender", "1");
		Properties p = config.toProperties();
		Log.e("SimpleMailSender", "2");
		SmtpAuthenticator smtpAuth = null;
		if (config.getAuth()) {
			smtpAuth = new SmtpAuthenticator(config.getUsername(), config.getPassword());
		}
		Log.e("SimpleMailSender", "3");
		// getDefaultInstance returns the process-wide default session, so the properties and
		// authenticator from the first call stay in effect for later calls.
		Session s = Session.getDefaultInstance(p, smtpAuth);
		Log.e("SimpleMailSender", "4");
		try {
			MimeMessage message = new MimeMessage(s);
			message.setFrom(new InternetAddress(config.getFrom()));
			InternetAddress toAddress = new InternetAddress(config.getRecipient());
			message.setRecipient(Message.RecipientType.TO, toAddress);
			message.setSubject(config.getSubject());
			message.setSentDate(new Date());
			message.setText(config.getBody());
			Log.e("SimpleMailSender", "5");
			Transport.send(message);
			Log.e("SimpleMailSender", "6");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logWarning("SimpleMailSender", "7");
			return false;
		}

	}
	
}
