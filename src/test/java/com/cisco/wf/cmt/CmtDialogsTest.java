package com.cisco.wf.cmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.cisco.audio.WrongAudioFormatException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Group;
import com.cisco.dialog.ConfirmDialog;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.ExplicitConfirmDialog;
import com.cisco.dialog.ImplicitConfirmDialog;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.dialog.RecordingDialog;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.dialog.UserDialog;
import com.cisco.grammar.MultiDigitGrammar;
import com.cisco.persistence.Provider;
import com.cisco.prompt.SystemPrompt;
import com.cisco.user.UserEntity;
import com.cisco.wf.media.RTPStreamManager;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.TXDriverStreamManager;
import com.cisco.wf.subsystems.cmt.CMTDialogChannelImpl;

/**
 * For a contact on a CMT channel, the dialogs DialogObjectResource maps run on digits the
 * caller sends as RFC 2833 events through the driver stand-in: a digit string is collected (digits
 * kept over a retry stop at its maximum), a menu takes its error branch on a key outside its
 * grammar and its timeout branch on silence, explicit and implicit confirmation follow their keys
 * and timeout; the user dialog finds a user by the name spelled on the keypad (also when a pause
 * ends it at the error limit), and on a name that matches no one takes the operator key, every
 * system prompt it plays on the way found.
 */
public class CmtDialogsTest {

    private TXDriverStreamManager caller;

    private void press(CMTDialogChannelImpl ch, String keys) throws Exception {
        for (char k : keys.toCharArray()) {
            caller.insertDtmf("0123456789*#".indexOf(k));
            Thread.sleep(150);
        }
        long end = System.currentTimeMillis() + 30000;
        while (ch.getDtmfBuffer().size() < keys.length() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(keys.length(), ch.getDtmfBuffer().size());
    }

    @Test(timeout = 60000)
    public void dialogsCollectDriverDigits() throws Exception {
        CmtRig.start();
        CmtRig.TestContact contact = new CmtRig.TestContact();
        // The driver's digits go to channel (confId - 1) of the group last given a recorder
        // (DtmfProcessorThread); the contact takes that channel: the next confId is this one + 1.
        int next = RTPStreamManager.getConfId();
        CMTDialogChannelImpl ch = (CMTDialogChannelImpl) Group.getGroup(DialogChannel.class, 1).getChannel(next);
        contact.addChannel(ch);
        InetAddress lo = InetAddress.getLoopbackAddress();
        RTPProperties.Input in = new RTPPropertiesImpl.Input(lo, 0, 4, 8000, 160, false) {
            public boolean isDriverDTMF() { return true; }
            public int getDtmfPayload() { return 101; }
        };
        ch.getController().setSource(in);
        caller = new TXDriverStreamManager(RTPStreamManager.instance().getApplicationId(), 999, 1);
        caller.createDriverStream(20, lo.getHostAddress(), ch.getLocalSource().getPort(), 8192, 0.2, 0,
                                  DriverStreamManager.Media_Payload_G711Ulaw64k);
        caller.setDTMFPayload(101);
        try {
            SimpleDigitStringDialog digits = (SimpleDigitStringDialog) ch.create(SimpleDigitStringDialog.class);
            digits.setPrompt(new SystemPrompt("welcome.wav"));
            digits.setTerminatingKey('#');
            press(ch, "42#");
            assertEquals("42", ((SimpleDigitStringDialog.Result) digits.invoke()).getDigits());
            digits = (SimpleDigitStringDialog) ch.create(SimpleDigitStringDialog.class);
            digits.setMaxDigits(4);
            digits.setCancelKey('*');
            digits.setClearDigitsOnRetry(false);
            press(ch, "12*3456");   // "12" kept over the retry: the maximum ends it at "1234"
            assertEquals("1234", ((SimpleDigitStringDialog.Result) digits.invoke()).getDigits());
            ch.getDtmfBuffer().flush();

            MultiDigitGrammar g = new MultiDigitGrammar();
            g.add('1', "sales");
            g.add('2', "support");
            SimpleRecognitionDialog menu = (SimpleRecognitionDialog) ch.create(SimpleRecognitionDialog.class);
            menu.setGrammar(g);
            menu.setTimeout(300);
            press(ch, "72");
            assertEquals("support", ((SimpleRecognitionDialog.Result) menu.invoke()).getTag());

            menu = (SimpleRecognitionDialog) ch.create(SimpleRecognitionDialog.class);
            menu.setGrammar(g);
            menu.setTimeout(300);
            menu.setMaxErrors(1);
            assertTrue(menu.invoke() instanceof DialogObject.Timeout);

            ExplicitConfirmDialog confirm = (ExplicitConfirmDialog) ch.create(ExplicitConfirmDialog.class);
            press(ch, "2");
            assertFalse(((ConfirmDialog.Result) confirm.invoke()).isConfirmed());

            ImplicitConfirmDialog implicit = (ImplicitConfirmDialog) ch.create(ImplicitConfirmDialog.class);
            implicit.setTimeout(300);
            assertTrue(((ImplicitConfirmDialog.Result) implicit.invoke()).isConfirmed());

            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            em.getTransaction().begin();
            for (String[] n : new String[][] {{"jsmith", "John", "Smith"}, {"asmyth", "Anna", "Smyth"}}) {
                UserEntity u = new UserEntity();
                u.setUserId(n[0]);
                u.setFirstName(n[1]);
                u.setLastName(n[2]);
                em.persist(u);
            }
            em.getTransaction().commit();
            em.close();
            final List<String> missing = new ArrayList<String>();
            AppenderSkeleton capture = new AppenderSkeleton() {
                protected void append(LoggingEvent e) {
                    String m = e.getRenderedMessage();   // (the channel has no destination: no codec either)
                    if (m.contains("PROMPT_ERROR_IGNORED") && m.contains("not found")) missing.add(m);
                }
                public void close() {
                }
                public boolean requiresLayout() {
                    return false;
                }
            };
            Logger.getLogger("MIVR.LIB_MEDIA").addAppender(capture);
            UserDialog user = (UserDialog) ch.create(UserDialog.class);
            press(ch, "764");   // s-m-i: only Smith
            assertEquals("jsmith", ((UserDialog.Result) user.invoke()).getUser().getId());
            user = (UserDialog) ch.create(UserDialog.class);
            user.setMinDigits(4);
            user.setMaxErrors(0);
            user.setInterdigitTimeout(300);
            press(ch, "764");   // the caller stops typing: the pause ends the name, as '#' would
            Object r = user.invoke();
            assertTrue("a pause after the digits finds the user: " + r, r instanceof UserDialog.Result);
            assertEquals("jsmith", ((UserDialog.Result) r).getUser().getId());
            user = (UserDialog) ch.create(UserDialog.class);
            press(ch, "999#");  // no one: the no-match prompt, then the caller presses 0
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    caller.insertDtmf(0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            assertTrue(user.invoke() instanceof DialogObject.OperatorRequested);
            Logger.getLogger("MIVR.LIB_MEDIA").removeAppender(capture);
            assertTrue("the name dialog's prompts are all shipped: " + missing, missing.isEmpty());
        } finally {
            caller.endStreaming();
            contact.removeChannel(ch);
        }
    }

    /** A source set again with the same SRTP key keeps its stream, and the channel its local port. */
    @Test(timeout = 60000)
    public void sameKeySourceKeepsLocalPort() throws Exception {
        CmtRig.start();
        CmtRig.TestContact contact = new CmtRig.TestContact();
        CMTDialogChannelImpl ch = CmtRig.channelFor(contact, 0);
        try {
            InetAddress lo = InetAddress.getLoopbackAddress();
            ch.getController().setSource(new RTPPropertiesImpl.Input(lo, 0, 4, 8000, 160, false) {{ setKeys(new byte[16], new byte[14]); }});
            int port = ch.getLocalSource().getPort();
            assertTrue(port > 0);
            ch.getController().setSource(new RTPPropertiesImpl.Input(lo, port, 4, 8000, 160, false) {{ setKeys(new byte[16], new byte[14]); }});
            assertEquals(port, ch.getLocalSource().getPort());
        } finally {
            contact.removeChannel(ch);
        }
    }

    /** A recording from a source whose payload has no audio format (G.722) fails. */
    @Test(timeout = 60000)
    public void recordingUnknownPayloadFails() throws Exception {
        CmtRig.start();
        CmtRig.TestContact contact = new CmtRig.TestContact();
        CMTDialogChannelImpl ch = CmtRig.channelFor(contact, 0);
        try {
            ch.getController().setSource(new RTPPropertiesImpl.Input(InetAddress.getLoopbackAddress(), 0,
                    DriverStreamManager.Media_Payload_G722_64k, 8000, 160, false));
            RecordingDialog rec = (RecordingDialog) ch.create(RecordingDialog.class);
            rec.setRecordingDuration(300);
            rec.invoke();
            fail("recorded with no audio format");
        } catch (ChannelExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof WrongAudioFormatException);
        } finally {
            contact.removeChannel(ch);
        }
    }
}
