package com.cisco.wf.subsystems.http.sysservlet;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.DynamicChannel;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactContext;
import com.cisco.doc.Document;
import com.cisco.doc.Localizable;
import com.cisco.http.HttpContact;
import com.cisco.http.HttpControlChannel;
import com.cisco.locale.AppLocale;
import com.cisco.manager.impl.ManagerValve;
import com.cisco.services.Services;
import com.cisco.text.LocaleFormat;
import com.cisco.user.User;
import com.cisco.wf.subsystems.http.SubsystemHTTP;
import com.cisco.wf.subsystems.http.util.HttpResponseUtil;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflowTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;

class HttpContactImpl extends HttpContact {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final HttpControlChannelImpl channel;
    private static AppLocale appLocale = null;
    private final ServletContext ctx;

    /**
     * HttpContactImpl Constructor
     *
     * @param   request     HttpServletRequest
     * @param   response    HttpServletResponse
     * @param	ctx			The ServletContext associated with the application
     */
    public HttpContactImpl(HttpServletRequest request,
                           HttpServletResponse response,
                           ServletContext ctx,
                           Application application,
                           Locale locale) {
        super("Cisco Http Contact", application);
        this.request = request;
        this.response = response;
        this.ctx = ctx;
        // The contact starts RECEIVED, and the first channel operation moves it to ACCEPTED.
        super.setState(Contact.RECEIVED);
        channel = new HttpControlChannelImpl();
        try {
            super.addChannel(channel);
        } catch (Exception e) {
        }

        // Set the locale for the contact
        String langs = request.getHeader("Accept-Language");
        // One AppLocale is shared by all contacts and created by the first one constructed; every
        // contact reads its default locale from it.
        if (appLocale == null) {
            appLocale = new AppLocale();
        }
        Locale default_locale = appLocale.getApplicationDefaultLocale();
        if (langs != null) {
            Locale locales[] = LocaleFormat.parseHttpLocales(langs);
            if (locale != null) {
                if (locales != null) {
                    boolean found_default = false;
                    // One slot is reserved for the given locale at index 0 and one for the default
                    // locale, and each entry dropped below frees a slot. With Accept-Language
                    // giving [fr, de], locale de and default en, size starts at 4, drops to 3 when
                    // de is removed, and the result is [de, fr, en].
                    int size = locales.length + 2;
                    for (int i = 0; i < locales.length; i++) {
                        // The given locale is dropped from the client list because it is always
                        // placed first. This check runs before the default check, so when the
                        // given locale equals the default every matching entry is dropped here and
                        // the default is appended at the end.
                        if (locales[i].equals(locale)) {
                            locales[i] = null;
                            size--;
                        } else if (locales[i].equals(default_locale)) {
                            // Only the first occurrence of the default locale is kept, in the
                            // client's position; later repeats are dropped.
                            if (found_default) {
                                // duplicate
                                locales[i] = null;
                                size--;
                            }
                            else {
                                found_default = true;
                                size--;
                            }
                        }
                    }
                    Locale[] ls = new Locale[size];
                    ls[0] = locale;
                    int j = 1;
                    for (int i = 0; i < locales.length; i++) {
                        Locale l = locales[i];
                        if (l != null) {
                            ls[j++] = l;
                        }
                    }
                    // When the client list never named the default locale, it goes last.
                    if (!found_default) {
                        ls[j] = default_locale;
                    }
                    getContext().setLocales(ls);
                    return;
                }
            } else {
                if (locales != null) {
                    // Without a given locale the client's list is kept as parsed and the default
                    // is always appended, even if already listed: [fr, en] with default en gives
                    // [fr, en, en].
                    Locale ls[] = new Locale[locales.length + 1];
                    System.arraycopy(locales, 0, ls, 0, locales.length);
                    ls[locales.length] = default_locale;
                    getContext().setLocales(ls);
                    return;
                }
            }
        }
        // Reached when there is no Accept-Language header or it parsed to null.
        if (locale != null) {
            Locale[] ls = null;
            // The default follows the given locale unless the two are equal, in which case the
            // given locale stands alone.
            if (!locale.equals(default_locale))
            {
                ls = new Locale[2];
                ls[0] = locale;
                ls[1] = default_locale;
            }
            else
            {
                ls = new Locale[1];
                ls[0] = locale;
            }
            getContext().setLocales(ls);
        }
        else {
            // With neither a header nor a given locale, only the default locale is used.
            Locale ls[] = new Locale[1];
            ls[0] = default_locale;
            getContext().setLocales(ls);
        }
    }

    /**
     * Tell this application that it has been aborted.
     *
     * @param   task            the <b>ApplicationTask</b> aborting the application
     * @param   reason          an <b>ApplicationException</b> indicating why the application is aborting
     */
    @Override
    protected void abort(ApplicationTask task, ApplicationException reason) {
        // Once the channel has sent a response the client already has an answer, so an abort is
        // handled as a normal termination instead.
        if (!channel.sent) {
            super.abort(task, reason);
        } else {
            terminate(task);
        }
    }

    /**
     * Terminate the Application. Actions include:
     * <ul>
     * <li> send a "no content" status if nothing was sent yet
     * <li> set contact state appropriately
     * </ul>
     *
     * @param task               task the terminating task.
     */

    protected void terminate(ApplicationTask task) {

        if (isActive()) {                        // Only if not aborted.
            // get the HttpServletResponse from the contact
            HttpServletResponse response = getResponse();
            try {

                // if a response was started, flush the buffer to commit
                if (response != null) {
                    // A contact that ends without any response still gets a 204 so the request is
                    // answered. Failures are ignored because the contact is ending anyway.
                    if (!channel.sent) {
                        try {
                            channel.sendStatus(HttpServletResponse.SC_NO_CONTENT);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Flushing commits whatever the response holds to the client.
                        response.flushBuffer();
                    } catch (java.io.IOException e) {
                    }
                }

            } finally {
                // Re-checked because the sendStatus call above already sets a terminated state
                // when it succeeds.
                if (isActive()) {
                    setState(createState(new Contact.TerminatedImpl(false)));
                }
            }
        }

    }


    /**
     * HttpServletRequest getRequest()
     *
     * @return    the HttpServletRequest associated with this contact
     */
    public final HttpServletRequest getRequest() {
        return request;
    }

    /**
     * HttpServletResponse getResponse()
     *
     * @return    the HttpServletResponse associated with this contact
     */
    public final HttpServletResponse getResponse() {
        return response;
    }

    public final ServletContext getCurCtx() {
        return ctx;
    }

    /**
     * setStateImpl(Contact.State state)
     *
     * Sets the state of the contact
     *
     * @param    state
     */
    void setStateImpl(Contact.State state) {
        // The channel calls this rather than setState, because a bare setState inside the channel
        // class resolves to the channel's own state, not the contact's.
        super.setState(state);
    }

    void aborting(Throwable reason) throws ApplicationException {
        channel.aborting(reason);
    }

    /**
     * This class represents the channel associated with the Http contact
     *
     */
    class HttpControlChannelImpl extends HttpControlChannel
    implements DynamicChannel {

        private boolean accepted = false;
        /**
         * accepted moves the contact to ACCEPTED once, on the first operation. sent records that
         * the client has a response; abort and both terminate methods use it to decide whether a
         * 204 is still owed.
         */
        private boolean sent = false;

        /**
         * HttpControlChannelImpl Constructs the Http Channel
         */
        HttpControlChannelImpl() {
            super("Cisco Http Channel", 0);
            setState(Channel.IDLE);
        }

        /**
         * Accepts this Channel on the Contact.  This operation transitions the
         * associated Contact (if not already transitioned by another Channel)
         * from the RECEIVED state to ACCEPTED.
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void accept()
        throws ApplicationException {
            accept(Long.MAX_VALUE);
        }

        /**
         * Accepts this Channel on the Contact.  This operation transitions the
         * associated Contact (if not already transitioned by another Channel)
         * from the RECEIVED state to ACCEPTED.
         * 
         * @param timeout The maximum number of milliseconds to wait for the accept
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void accept(long timeout)
        throws ApplicationException {
            // isAborted and the interruption check run before the response is touched in every
            // operation, so they take precedence over the operation itself.
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("accept " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
        }

        /**
         * Get the HttpServletResponse associated with the HTTP contact.  This should be used
         * with care.  Any direct use of the HttpServletResponse will not be tracked by
         * WfApp.
         *
         * @return the HttpServletResponse
         */
        public HttpServletResponse getResponse() {
            return HttpContactImpl.this.getResponse();
        }


        /**
         * Redirects the contact to a different URL.
         *
         * @param url               String representation of the url to redirect to
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void redirect(String url)
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("redirect " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {
                getResponse().setLocale(getContact().getContext().getLocale());
                getResponse().sendRedirect(url);
                sent = true;
                setStateImpl(new Contact.TerminatedImpl(false));
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send error", e);
            }

        }

        /**
         * Sends a document to the HTTP client.
         * This assumes that the contact has not been responded to.
         *
         * @param doc               the document to send to the client
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void send(Document doc)
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("send " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {

                ContactContext context = getContact().getContext();

                // Resolve localizable document
                Document cur_doc = doc;
                // A Localizable may resolve to another Localizable, so resolving repeats until a
                // plain document is reached.
                while (cur_doc instanceof Localizable)
                    cur_doc = ((Localizable) cur_doc).resolve(context);
                doc = cur_doc;

                // Set the locale on the response object
                getResponse().setLocale(context.getLocale());

                // Set a default character set content type when it's missing
                HttpResponseUtil.setContentTypeIfMissing(getResponse());

                // The locale and the default content type are set before any bytes are written,
                // since headers can no longer change once the response is committed.
                ServletOutputStream outputStream = getResponse().getOutputStream();

                // Copy the document to the http response
                InputStream in = doc.getInputStream();
                // Bytes are copied one read() at a time, so streams not already buffered or in
                // memory are wrapped to avoid a call to the source per byte.
                if ((!(in instanceof BufferedInputStream) && !(in instanceof ByteArrayInputStream))) {
                    in = new BufferedInputStream(in);
                }
                try {
                    int nextByte;
                    while ((nextByte = in.read()) != -1) {
                        outputStream.write(nextByte);
                    }
                } finally {
                    in.close();
                }

                // Flush the content to the client
                getResponse().flushBuffer();

                // Set the state of the contact
                sent = true;
                // Reached only after a successful flush; an IOException leaves sent false and the
                // contact not terminated.
                setStateImpl(new Contact.TerminatedImpl(false));

            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send document", e);
            }

        }

        public void send(String mime_type, Reader reader)
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("send " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {

                // Set the locale on the response object
                getResponse().setLocale(getContact().getContext().getLocale());

                // Set a default character set content type when it's missing
                HttpResponseUtil.setContentTypeIfMissing(getResponse());

                PrintWriter out = getResponse().getWriter();
                // A null mime_type keeps the content type set by setContentTypeIfMissing.
                if (mime_type != null) {
                    // Set the content type only when one was given
                    response.setContentType(mime_type);
                }

                // The same one-character-at-a-time copy as send(Document) is used, so unbuffered
                // readers are wrapped.
                if (!(reader instanceof BufferedReader) && !(reader instanceof CharArrayReader)) {
                    reader = new BufferedReader(reader);
                }

                int nextChar;
                while ((nextChar = reader.read()) != -1) {
                    out.write(nextChar);
                }

                // Flush the content to the client
                getResponse().flushBuffer();

                // Set the state of the contact
                sent = true;
                setStateImpl(new Contact.TerminatedImpl(false));

            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send document", e);
            }

        }

        /**
         * Sends the status back to the client.
         *
         * @param status            the http status to return
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void sendStatus(int status)
        throws ApplicationException {

            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("send status " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {
                getResponse().setLocale(getContact().getContext().getLocale());

                // Set the status
                getResponse().setStatus(status);

                // flush
                getResponse().flushBuffer();
                sent = true;

                // Set the state
                setStateImpl(new Contact.TerminatedImpl(false));
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send status", e);
            }
        }

        /**
         * Sends an error back to the client.
         *
         * @param error             the http error to send
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void sendError(int error)
        throws ApplicationException {

            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("send error " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {
                getResponse().setLocale(getContact().getContext().getLocale());
                getResponse().sendError(error);
                getResponse().flushBuffer();
                // An error response ends the contact in an aborted state, while the other sends
                // end it terminated.
                sent = true;
                // Set the state
                setStateImpl(new Contact.AbortedImpl(7));
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send error", e);
            }
        }

        /**
         * Sends an error back to the client.  Typically, the message contained in the
         * document will be the same message sent to the client.  A web browser will
         * typically display this message instead of the default browser error message.
         *
         * @param error             the http error to send
         * @param msg               String containing html or natural language that describes
         *                          the error.
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void sendError(int error, String msg)
        throws ApplicationException {

            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("send error " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {
                getResponse().setLocale(getContact().getContext().getLocale());
                getResponse().sendError(error, msg);
                getResponse().flushBuffer();
                sent = true;
                // Set the state
                setStateImpl(new Contact.AbortedImpl(7));
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to send error", e);
            }
        }

        /**
         * Forwards the contact to a different location.  This can be used to
         * forward the contact to a different webapp with a servlet.
         *
         * @param forwardTo         the location to forward to
         * @param params            parameters to pass along
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void forward(String forwardTo, Hashtable params)
        throws ApplicationException {
            isAborted();
            SubsystemHTTP.instance();
            WFTracingLog tLog = SubsystemHTTP.getTracingLog();

            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("forward " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            String fwdTo = forwardTo;
            try {

                // Set the locale on the response object
                ContactContext context = getContact().getContext();
                getResponse().setLocale(context.getLocale());

                // set the parameters collection into the Request
                HttpContactImpl.this.getRequest().setAttribute("parameters", params);
                // and what CtxXMLTranslator writes: the task's script, its context and the names passed
                WFWorkflowTask wfTask = ApplicationTask.currentTask().getWorkflowTask();
                HttpContactImpl.this.getRequest().setAttribute(
                    "com.cisco.wf.subsystems.http.sysservlet.workflowName", wfTask.getWorkflowName());
                HttpContactImpl.this.getRequest().setAttribute(
                    "com.cisco.wf.subsystems.http.sysservlet.OutputParametersValue", wfTask.getContext());
                HttpContactImpl.this.getRequest().setAttribute(
                    "com.cisco.wf.subsystems.http.sysservlet.OutputParameters", new Vector(params.keySet()));
                tLog.trace("context PATH ---> " + HttpContactImpl.this.getRequest().getContextPath());

                String serverName = HttpContactImpl.this.getRequest().getServerName();
                String serverPort = String.valueOf(HttpContactImpl.this.getRequest().getServerPort());
                String altCtx = null;
                boolean redirectFlag = false;
                String lcForwardTo = forwardTo.toLowerCase();
                Context catCtx = null;
                tLog.trace("PATH ---> " + forwardTo + " servername " + serverName + " serverport " + serverPort);
                // The container of this valve holds the web application contexts that altCtx is
                // looked up in.
                ManagerValve mgrValve = (ManagerValve) Services.getServices().getWebServices().getManagerValve();

                if ((forwardTo.indexOf(serverName) != -1) && (forwardTo.indexOf(serverPort) != -1)) {

                    int portIndex = forwardTo.indexOf(serverPort) + serverPort.length();
                    fwdTo = forwardTo.substring(portIndex);

                    int ctxIndx = fwdTo.indexOf("/", 1);
                    if (ctxIndx == -1) {
                        altCtx = fwdTo;
                    } else {
                        altCtx = fwdTo.substring(0, ctxIndx);
                    }

                    // If a context with that path exists, the rest of the path inside it becomes
                    // the dispatch target (/page.jsp, or / when there is no further segment).
                    // Otherwise altCtx is cleared and the whole path is dispatched within the
                    // current context.
                    catCtx = (Context) mgrValve.getContainer().findChild(altCtx);

                    if (catCtx != null) {
                        if (ctxIndx == -1) {
                            fwdTo = "/";
                        } else {
                            fwdTo = fwdTo.substring(ctxIndx);
                        }
                    } else {
                        altCtx = null;
                    }
                } else if ((lcForwardTo.indexOf("localhost") != -1) && (forwardTo.indexOf(serverPort) != -1)) {

                    int portIndex = forwardTo.indexOf(serverPort) + serverPort.length();
                    fwdTo = forwardTo.substring(portIndex);

                    int ctxIndx = fwdTo.indexOf("/", 1);
                    if (ctxIndx == -1) {
                        altCtx = fwdTo;
                    } else {
                        altCtx = fwdTo.substring(0, ctxIndx);
                    }

                    catCtx = (Context) mgrValve.getContainer().findChild(altCtx);

                    if (catCtx != null) {
                        if (ctxIndx == -1) {
                            fwdTo = "/";
                        } else {
                            fwdTo = fwdTo.substring(ctxIndx);
                        }
                    } else {
                        altCtx = null;
                    }
                } else if (forwardTo.indexOf(serverPort) != -1) {
                        int portIndex = forwardTo.indexOf(serverPort) + serverPort.length();
                        fwdTo = forwardTo.substring(portIndex);

                        int ctxIndx = fwdTo.indexOf("/", 1);
                        if (ctxIndx == -1) {
                            altCtx = fwdTo;
                        } else {
                            altCtx = fwdTo.substring(0, ctxIndx);
                        }

                        catCtx = (Context) mgrValve.getContainer().findChild(altCtx);

                        if (catCtx != null) {
                            if (ctxIndx == -1) {
                                fwdTo = "/";
                            } else {
                                fwdTo = fwdTo.substring(ctxIndx);
                            }
                        } else {
                            altCtx = null;
                        }
                } else if ((lcForwardTo.startsWith ("http:")) || (lcForwardTo.startsWith ("https:")))  {
                    // An absolute http or https target that does not carry this server's port is
                    // redirected unchanged rather than dispatched.
                    redirectFlag = true;
                } else {
                    // A relative target gets a leading slash so its first segment can be split off
                    // the same way, so app/page.jsp becomes /app/page.jsp.
                    if (!forwardTo.startsWith("/")) {
                        fwdTo = "/" +fwdTo;
                    }

                    // The search starts at index 1 to skip the leading slash; -1 means the whole
                    // path is one segment.
                    int ctxIndx = fwdTo.indexOf("/", 1);

                    if (ctxIndx == -1) {
                        altCtx = fwdTo;
                    } else {
                        altCtx = fwdTo.substring(0, ctxIndx);
                    }

                    catCtx = (Context) mgrValve.getContainer().findChild(altCtx);

                    if (catCtx != null) {
                        if (ctxIndx == -1) {
                            fwdTo = "/";
                        } else {
                            fwdTo = fwdTo.substring(ctxIndx);
                        }
                    } 
                    else {
                        altCtx = null;
                    }
                }

                tLog.trace("here............  " + altCtx + " path " + fwdTo + " redirect " + redirectFlag);
		        if (redirectFlag) {
		            tLog.trace("Redirecting as path does not correspond to a resource within the Document Repository");
		            getResponse().sendRedirect(fwdTo);
		        } else {
                    // forward
                    RequestDispatcher dis = null;
                    ServletContext altServletCtx = null;
                    if (altCtx != null) {
                        altServletCtx = HttpContactImpl.this.getCurCtx().getContext(altCtx);
                        dis = altServletCtx.getRequestDispatcher(fwdTo);
                    } else {
                        dis = HttpContactImpl.this.getCurCtx().getRequestDispatcher(fwdTo);
                    }
                    // The target is run through include, so it writes into this response; the
                    // response is not reset first.
                    dis.include(HttpContactImpl.this.getRequest(), getResponse());
                }
                // Both the redirect and the dispatch end the contact terminated.
                sent = true;
                setStateImpl(new Contact.TerminatedImpl(false));
            } catch (java.lang.IllegalStateException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to forward to " + fwdTo, e);
            } catch (ServletException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to forward to " + fwdTo, e);
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to forward to " + fwdTo, e);
            }

        }

        /**
         * Include something in the current request.
         *
         * @param includePath         the location to include
         * @param parms            parameters to pass along
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void include(String includePath, Hashtable parms)
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("include " + getContact(), e);
            }
            if (!accepted) {
                setStateImpl(Contact.ACCEPTED);
                accepted = true;
            }
            try {

                // Set the locale on the response object
                ContactContext context = getContact().getContext();
                getResponse().setLocale(context.getLocale());

                // set the parameters collection into the Request
                HttpContactImpl.this.getRequest().setAttribute("parameters", parms);

                // include
                RequestDispatcher dis = HttpContactImpl.this.getRequest().getRequestDispatcher(includePath);
                // An include may leave its output buffered, so afterwards sent follows whether the
                // response is committed. The contact is not terminated here, so further operations
                // can follow.
                dis.include(HttpContactImpl.this.getRequest(), getResponse());

                // We might not actually have sent anything
                sent = getResponse().isCommitted();

            } catch (java.lang.IllegalStateException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to include " + includePath, e);
            } catch (ServletException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to include " + includePath, e);
            } catch (IOException e) {
                throw new ChannelExecutionException(HttpContactImpl.this, this, "unable to include " + includePath, e);
            }
        }

        /**
         * Reject this channel. The associated Contact is transitioned from the
         * RECEIVED state to the REJECTED state.
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void reject()
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("reject " + getContact(), e);
            }
            // reject never sets accepted and moves the contact straight to rejected. A failed 403
            // is ignored and the contact still counts as answered.
            try {
                getResponse().setLocale(getContact().getContext().getLocale());
                getResponse().sendError(HttpServletResponse.SC_FORBIDDEN);
                getResponse().flushBuffer();
            } catch (IOException e) {
            }
            sent = true;
            setStateImpl(new Contact.RejectedImpl(0));
        }


        /**
         * Connects the given contact to this contact.  In this case, the method
         * is not supported.
         *
         * @param   resource        in this case, the user to connect to
         * @param   timeout         millisecs to wait until timeout
         * @param   options         options for the connect operation
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelExecutionException   if the Channel could not be accepted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void connect(User resource, long timeout, int options)
        throws ApplicationException {

            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("connect " + getContact(), e);
            }
            // connect always fails, but only after the abort and interrupt checks.
            throw new ChannelUnsupportedException(HttpContactImpl.this, this);
        }

        /**
         * Terminates the channel with the contact.
         *
         * @exception     ApplicationInterruptedException
         *                if this interrupted is interrupted
         * @exception     ChannelUnexpectedException
         *                if this Channel is inactive
         */
        public void terminate()
        throws ApplicationException {
            isAborted();
            try {
                ApplicationTask.currentTask().isInterrupting();
            } catch (InterruptedException e) {
                throw new ApplicationInterruptedException("terminate " + getContact(), e);
            }
            // A 204 is sent only when nothing has been sent yet, and a failed flush is ignored.
            // The state is set to terminated either way.
            if (!sent) {
                if (!accepted) {
                    setStateImpl(Contact.ACCEPTED);
                    accepted = true;
                }
                try {
                    getResponse().setLocale(getContact().getContext().getLocale());
                    getResponse().setStatus(HttpServletResponse.SC_NO_CONTENT);
                    getResponse().flushBuffer();
                } catch (IOException e) {
                }
                sent = true;
            }
            setStateImpl(new Contact.TerminatedImpl(false));
        }

    }
}
