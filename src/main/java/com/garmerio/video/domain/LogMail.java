/*
 * Builds and sends one email through JavaMail, and is itself the Authenticator that supplies the
 * login. Fields come from the full constructor or from chained setters. init must run before
 * addAttachment or send, because it creates the shared multipart and the session properties.
 * Attachments added in between become parts of that multipart. send then puts the text body in
 * front of them and hands the message to Transport.
 */
package com.garmerio.video.domain;

import android.util.Log;

import java.io.IOException;

import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import decoder.StringDecoder;

/**
 * Passed as the authenticator in send, so the session calls getPasswordAuthentication back when
 * the server asks for a login.
 */
public class LogMail extends Authenticator {

  private String user;
  private String pass;
  private String host;
  private String port;

  private String from;
  private String to;
  private String subject;
  private String body;
  private Properties props;
  /**
   * Null until init runs, so calling addAttachment or send before init throws
   * NullPointerException.
   */
  private Multipart multipart;

  public LogMail(String user, String pass, String from, String to, String host, String port, String subject, String body) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.pass = pass;

    this.from = from;
    this.to = to;
    this.subject = subject;
    this.body = body;
  }

  /**
   * Leaves every field null, so user, pass, to and from must be set before send, whose equals
   * checks would throw on null.
   */
  public LogMail() {

  }

  /**
   * Each call appends one more part after earlier ones, and send later inserts the text body ahead
   * of all of them.
   */
  public void addAttachment(String filename, String atLocation) throws IOException, MessagingException {
    MimeBodyPart messageBodyPart = new MimeBodyPart();
    messageBodyPart.attachFile(filename);
    multipart.addBodyPart(messageBodyPart);
  }

  @Override
  public PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(user, pass);
  }

  public void init() {
    multipart = new MimeMultipart();
    MimeBodyPart messageBodyPart = new MimeBodyPart();
    // Changes the process-wide default command map, so the added entries affect every JavaMail use
    // in the process, not just this instance.
    MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
    mc.addMailcap(StringDecoder.decode("",
            ""));
    mc.addMailcap(StringDecoder.decode("",
            ""));
    mc.addMailcap(StringDecoder.decode("",
            ""));
    mc.addMailcap(StringDecoder.decode("",
            ""));
    mc.addMailcap(StringDecoder.decode("",
            ""));
    CommandMap.setDefaultCommandMap(mc);

    // host and port are read at this point, so calling setHost or setPort after init does not
    // reach the session.
    props = new Properties();
    props.put(StringDecoder.decode("", ""), host);
    props.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    props.put(StringDecoder.decode("", ""), port);
    props.put(StringDecoder.decode("", ""), port);
    props.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    props.put(StringDecoder.decode("", ""),
        StringDecoder.decode("", ""));
    props.put(StringDecoder.decode("", ""),
        StringDecoder.decode("", ""));
  }

  public void send() throws MessagingException {
    // Returns without sending or throwing when any of the four is empty.
    if (user.equals("") || pass.equals("") || to.equals("") || from.equals("")) return;

    Session session = Session.getInstance(props, this);
    Log.d(StringDecoder.decode("", ""),
        host + StringDecoder.decode("", "") + port + StringDecoder.decode("", "") + user);

    MimeMessage msg = new MimeMessage(session);
    msg.setFrom(new InternetAddress(from));

    InternetAddress addressTo = new InternetAddress(to);
    msg.setRecipient(Message.RecipientType.TO, addressTo);

    msg.setSubject(subject);
    msg.setSentDate(new Date());
    MimeBodyPart messageBodyPart = new MimeBodyPart();
    messageBodyPart.setText(body);
    // Index 0 keeps the text first. Each send call inserts one more text part into the same
    // multipart unless init runs again in between.
    multipart.addBodyPart(messageBodyPart, 0);
    msg.setContent(multipart);
    // Connects, authenticates through getPasswordAuthentication and throws MessagingException if
    // delivery fails.
    Transport.send(msg);
  }

  /**
   * Each setter returns this so calls chain, for example new
   * LogMail().setUser(u).setPass(p).setTo(t).
   */
  public LogMail setBody(String body) {
    this.body = body;
    return this;
  }

  public LogMail setFrom(String from) {
    this.from = from;
    return this;
  }

  public LogMail setHost(String host) {
    this.host = host;
    return this;
  }

  public LogMail setPass(String pass) {
    this.pass = pass;
    return this;
  }

  public LogMail setPort(String port) {
    this.port = port;
    return this;
  }

  public LogMail setSubject(String subject) {
    this.subject = subject;
    return this;
  }

  public LogMail setTo(String to) {
    this.to = to;
    return this;
  }

  public LogMail setUser(String user) {
    this.user = user;
    return this;
  }
}
