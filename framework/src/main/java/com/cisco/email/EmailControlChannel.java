/*
 * Collects the parts of one outgoing message through its setters and builds a MIME message from
 * them in send(). Recipients sit in two parallel lists with one entry per recipient type, walked
 * in the same order by send() and getAllRecipients(). The package-private getters let the owning
 * contact read what is set, and every method locks the channel, so a send sees one consistent
 * state.
 */
package com.cisco.email;

import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.doc.Document;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The channel of an outgoing e-mail contact: it gathers the subject, body, attachments, sender
 * and recipients and sends the message over SMTP. A failure of the mail system is reported as a
 * ChannelExecutionException whose detail is the MessagingException.
 */
public class EmailControlChannel extends Channel {
    private final Session session;
    private final InternetAddress defaultFrom;
    /**
     * Starts as defaultFrom and returns to it when setFrom is given an empty address; it is null
     * when there is no default and no sender was named.
     */
    private InternetAddress from;
    /**
     * Entry i holds the addresses for entry i of toType; setRecipients keeps both lists the same
     * length, with each type at most once.
     */
    private final List<InternetAddress[]> to = new ArrayList<InternetAddress[]>();
    private final List<Message.RecipientType> toType = new ArrayList<Message.RecipientType>();
    private String subject;
    private Document body;
    private final List<EmailAttachement> attachements = new ArrayList<EmailAttachement>();

    public EmailControlChannel(String name, Session session, InternetAddress defaultFrom) {
        super(name, 0);
        this.session = session;
        this.defaultFrom = defaultFrom;
        this.from = defaultFrom;
    }

    public synchronized void setSubject(String subject) {
        this.subject = subject;
    }

    public synchronized void setBody(Document body) {
        this.body = body;
    }

    public synchronized void addAttachement(EmailAttachement attachement) {
        attachements.add(attachement);
    }

    /** Sets the recipients of the type from a comma-separated address list. */
    public synchronized void setRecipients(Message.RecipientType type, String addresses)
        throws ChannelExecutionException {
        // Replacing a type drops its old entry, so the type moves to the end: setting TO, CC, then
        // TO again leaves the order CC, TO.
        int i = toType.indexOf(type);
        if (i >= 0) {
            toType.remove(i);
            to.remove(i);
        }
        toType.add(type);
        to.add(parse(addresses, true));
    }

    /** Sets the sender; an empty address keeps the default sender. */
    public synchronized void setFrom(String address) throws ChannelExecutionException {
        InternetAddress[] a = parse(address, false);
        from = a.length == 0 ? defaultFrom : a[0];
    }

    /**
     * A null list parses as empty and yields no addresses. With list false, more than one address
     * is refused, and every AddressException becomes a ChannelExecutionException naming this
     * channel's contact.
     */
    private InternetAddress[] parse(String addresses, boolean list) throws ChannelExecutionException {
        try {
            InternetAddress[] a = InternetAddress.parse(addresses == null ? "" : addresses, true);
            if (!list && a.length > 1) {
                throw new AddressException("one address expected", addresses);
            }
            return a;
        } catch (AddressException e) {
            throw new ChannelExecutionException(getContact(), this, "bad address: " + addresses, e);
        }
    }

    synchronized InternetAddress getFrom() {
        return from;
    }

    /**
     * Flattens the per-type arrays in stored order into a new array: CC [a] then TO [b, c] gives
     * [a, b, c].
     */
    synchronized InternetAddress[] getAllRecipients() {
        List<InternetAddress> all = new ArrayList<InternetAddress>();
        for (InternetAddress[] a : to) {
            for (InternetAddress x : a) {
                all.add(x);
            }
        }
        return all.toArray(new InternetAddress[all.size()]);
    }

    synchronized String getSubject() {
        return subject;
    }

    /**
     * A copy, so the contact's iterator is not affected by attachments added later.
     */
    synchronized List<EmailAttachement> getAttachements() {
        return new ArrayList<EmailAttachement>(attachements);
    }

    /** Sends the message as it stands. */
    public synchronized void send() throws ChannelExecutionException {
        try {
            MimeMessage m = new MimeMessage(session);
            if (from != null) {
                m.setFrom(from);
            }
            for (int i = 0; i < to.size(); i++) {
                m.setRecipients(toType.get(i), to.get(i));
            }
            m.setSubject(subject == null ? "" : subject, "UTF-8");
            m.setSentDate(new Date());
            // The body document's bytes are decoded as UTF-8; a missing body or subject is sent as
            // empty text.
            String text = body == null ? "" : new String(read(body), "UTF-8");
            // Without attachments the message is plain text; otherwise it is a multipart whose
            // first part is the text, followed by one part per attachment in the order added.
            if (attachements.isEmpty()) {
                m.setText(text, "UTF-8");
            } else {
                MimeMultipart mp = new MimeMultipart();
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setText(text, "UTF-8");
                mp.addBodyPart(textPart);
                int n = 0;
                for (EmailAttachement a : attachements) {
                    MimeBodyPart part = new MimeBodyPart();
                    // The attachment's file must be a Document; anything else fails with a
                    // ClassCastException, which is not wrapped.
                    Document doc = (Document) a.getFile();
                    // Content type: the attachment's own, else the document's, else
                    // application/octet-stream.
                    String type = a.getContentType() != null ? a.getContentType()
                        : doc.getContentType() != null ? doc.getContentType() : "application/octet-stream";
                    part.setDataHandler(new DataHandler(new ByteArrayDataSource(read(doc), type)));
                    // Only unnamed attachments advance n, so names a.pdf, null, null give the
                    // files a.pdf, attachment1, attachment2.
                    part.setFileName(a.getName() == null ? "attachment" + (++n) : a.getName());
                    mp.addBodyPart(part);
                }
                m.setContent(mp);
            }
            Transport.send(m);
        } catch (MessagingException e) {
            throw new ChannelExecutionException(getContact(), this, "sending failed: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new ChannelExecutionException(getContact(), this, "document not readable: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the whole document into memory and closes its stream even when reading fails.
     */
    private static byte[] read(Document doc) throws IOException {
        try (InputStream in = doc.getInputStream()) {
            return org.apache.commons.io.IOUtils.toByteArray(in);
        }
    }
}
