/*
 * A workflow step that sends one HTTP request (GET, POST, PUT or DELETE) and continues on one of
 * two output branches. compile parses each configured expression with its validator and collects
 * every failure in the report, while preprocess runs the same checks but throws on the first
 * failure. execute evaluates the expressions against the task's context and builds a client from
 * the URL and URL-encoded query string, with an optional proxy and a hostname-verification choice.
 * It sends the request with the configured headers and writes the response text, status code and
 * status detail into three result variables. The name and value arrays for query parameters and
 * for headers are parallel, and custom serialization writes a version number ahead of the fields.
 */
package com.cisco.wf.steps.io;

import com.cisco.config.util.ConfigPropertyUtil;
import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.session.Session;
import com.cisco.uccx.rest.client.CommonRestClient;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfframework.system.SystemParamsConfigListener;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * The array getters and setters below hand out and store the caller's own arrays, which is the
 * pattern this static-analysis warning flags; the annotation silences it for the whole class.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP", justification = "Methods which has issue will not be used anywhere except Customizer class")
public class RestMethodCallStep extends CoreIoStep
{

    /**
     * Session context key read by shouldVerifyHostname; a Boolean true stored under it turns
     * hostname verification off for that call.
     */
    private static final String CC_ACCEPT_ALL_HOSTS = "cc_accept_all_hosts";
    private static final String ENCODING_TYPE = "UTF-8";
    /**
     * Proxy port used when the proxy is enabled but the cached port is empty or not a number.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final String EMPTY_STRING = "";
    /**
     * Default timeout text, in milliseconds; createCommonRestClient passes the evaluated value as
     * both timeout arguments of the client.
     */
    private static final String DEFAULT_TIMEOUT_IN_MILLIS = "5000";
    private static final String GET = "GET";
    private static final String AMPERSAND = "&";
    private static final String EQUALS = "=";
    static final String STEP_NAME = "Make REST Call";
    static final String SUBFACILITYNAME = "STEP_REST";
    private static final String STEP_CONNECTION_SUCCESSFUL = "Successful";
    private static final String STEP_CONNECTION_UNSUCCESSFUL = "Unsuccessful";
    /**
     * Branch indices returned by execute; they match the labels set in the constructor, 0 for
     * Successful and 1 for Unsuccessful.
     */
    private static final int STEP_CONNECTION_SUCCESSFUL_0 = 0;
    private static final int STEP_CONNECTION_UNSUCCESSFUL_1 = 1;
    private static final long serialVersionUID = -8685417609766362410L;

    /**
     * execute maps the stored method string with valueOf, so the string must match one of these
     * names exactly, including case, or valueOf throws IllegalArgumentException.
     */
    public enum RestMethod
    {
        GET, POST, PUT, DELETE
    };

    /**
     * Shared String validator; the URL, credential, content type, body and result validators below
     * all point at this same instance.
     */
    private static ExpressionValidator stringValidator = new ExpressionValidator(String.class, false, true);

    private static ExpressionValidator urlValidator = stringValidator;

    /**
     * The timeout expression must evaluate to an Integer, which createClient casts it to.
     */
    private static ExpressionValidator timeoutValidator = new ExpressionValidator(Integer.class, false, false);


    /**
     * Query-parameter and header names must be constant strings, so a name cannot come from a
     * variable.
     */
    private static ExpressionValidator constantStringValidator = new ConstantExpressionValidator(String.class);
    /**
     * Query-parameter and header values are checked through an encoder wrapping String rather than
     * the plain string validator.
     */
    private static ExpressionValidator parmValueValidator = new ExpressionValidator(new ExpressionEncoder(
            String.class));

    private static ExpressionValidator userIdValidator = stringValidator;
    private static ExpressionValidator passwordValidator = stringValidator;
    private static ExpressionValidator contentTypeValidator = stringValidator;
    private static ExpressionValidator bodyValidator = stringValidator;

    private static ExpressionValidator responseValidator = stringValidator;
    private static ExpressionValidator statusCodeValidator = stringValidator;
    private static ExpressionValidator statusDetailValidator = stringValidator;


    /**
     * Bounds a timeout to the range 0 to Integer.MAX_VALUE; it is only exposed through
     * getTimeoutVetoer.
     */
    private static ExpressionVetoer timeoutVetoer = new IntegerExpressionVetoer(0, Integer.MAX_VALUE, true);
    /**
     * Requires a string of length 1 or more; it is only exposed through getNameVetoer.
     */
    private static ExpressionVetoer nameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);

    /**
     * Package-level accessors let other classes in this package reuse the same validator and
     * vetoer instances this step parses with.
     */
    static ExpressionValidator getContentTypeValidator()
    {
        return contentTypeValidator;
    }

    static ExpressionValidator getBodyValidator()
    {
        return bodyValidator;
    }


    static ExpressionValidator getUserIdValidator()
    {
        return userIdValidator;
    }

    static ExpressionValidator getPasswordValidator()
    {
        return passwordValidator;
    }

    static ExpressionValidator getResponseValidator()
    {
        return responseValidator;
    }

    static ExpressionValidator getStatusCodeValidator()
    {
        return statusCodeValidator;
    }

    static ExpressionValidator getStatusDetailValidator()
    {
        return statusDetailValidator;
    }

    static ExpressionVetoer getTimeoutVetoer()
    {
        return timeoutVetoer;
    }

    static ExpressionVetoer getNameVetoer()
    {
        return nameVetoer;
    }

    static ExpressionValidator getURLValidator()
    {
        return urlValidator;
    }

    static ExpressionValidator getTimeoutValidator()
    {
        return timeoutValidator;
    }

    static ExpressionValidator getConstantStringValidator()
    {
        return constantStringValidator;
    }

    static ExpressionValidator getParmValueValidator()
    {
        return parmValueValidator;
    }

    /**
     * HTTP method name; the constructor sets it to GET and execute converts it to RestMethod.
     */
    private String method;
    /**
     * Entry i of paramNames and entry i of paramExprs form one query pair; compile reports and
     * preprocess rejects arrays of different lengths.
     */
    protected TextExpression[] paramNames = new TextExpression[0];
    protected TextExpression[] paramExprs = new TextExpression[0];
    /**
     * When true, the proxy host and port cached by SystemParamsConfigListener are used for the
     * call.
     */
    private boolean useHttpProxy = false;

    /**
     * Parallel to headerValues in the same way as the parameter arrays; index i gives one header.
     */
    protected TextExpression[] headerNames = new TextExpression[0];
    protected TextExpression[] headerValues = new TextExpression[0];

    /**
     * Each expression starts as text; compile and preprocess parse it, and execute evaluates it
     * per task.
     */
    private TextExpression urlExpression = new TextExpression(EMPTY_STRING);
    private TextExpression timeoutExpression = new TextExpression(DEFAULT_TIMEOUT_IN_MILLIS);
    private TextExpression userIdExpression = new TextExpression(EMPTY_STRING);
    private TextExpression passwordExpression = new TextExpression(EMPTY_STRING);
    private TextExpression contentTypeExpression = new TextExpression(EMPTY_STRING);
    private TextExpression bodyExpression = new TextExpression(EMPTY_STRING);
    /**
     * The response, status code and status detail expressions must resolve to assignable
     * variables, because setOutput casts their results to Modifiable.
     */
    private TextExpression responseExpression = new TextExpression(EMPTY_STRING);
    private TextExpression statusCodeExpression = new TextExpression(EMPTY_STRING);
    private TextExpression statusDetailExpression = new TextExpression(EMPTY_STRING);

    public TextExpression getStatusCodeExpression()
    {
        return statusCodeExpression;
    }

    public void setStatusCodeExpression(TextExpression statusCodeExpression)
    {
        this.statusCodeExpression = statusCodeExpression;
    }

    public TextExpression getUserIdExpression()
    {
        return userIdExpression;
    }

    public void setUserIdExpression(TextExpression userIdExpression)
    {
        this.userIdExpression = userIdExpression;
    }

    public TextExpression getPasswordExpression()
    {
        return passwordExpression;
    }

    public void setPasswordExpression(TextExpression passwordExpression)
    {
        this.passwordExpression = passwordExpression;
    }

    public TextExpression getContentTypeExpression()
    {
        return contentTypeExpression;
    }

    public void setContentTypeExpression(TextExpression contentTypeExpression)
    {
        this.contentTypeExpression = contentTypeExpression;
    }

    public TextExpression getBodyExpression()
    {
        return bodyExpression;
    }

    public void setBodyExpression(TextExpression bodyExpression)
    {
        this.bodyExpression = bodyExpression;
    }

    public TextExpression getResponseExpression()
    {
        return responseExpression;
    }

    public void setResponseExpression(TextExpression responseExpression)
    {
        this.responseExpression = responseExpression;
    }

    public TextExpression getStatusDetailExpression()
    {
        return statusDetailExpression;
    }

    public void setStatusDetailExpression(TextExpression statusDetailExpression)
    {
        this.statusDetailExpression = statusDetailExpression;
    }

    public TextExpression getUrlExpression()
    {
        return urlExpression;
    }

    public void setUrlExpression(TextExpression expression)
    {
        this.urlExpression = expression;
    }

    public TextExpression getTimeoutExpression()
    {
        return timeoutExpression;
    }

    public void setTimeoutExpression(TextExpression expression)
    {
        this.timeoutExpression = expression;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String value)
    {
        this.method = value;
    }

    public TextExpression[] getParamNames()
    {
        return paramNames;
    }

    /**
     * Stores the given array itself, so later changes the caller makes to it are seen by this
     * step.
     */
    public void setParamNames(TextExpression[] exprs)
    {
        this.paramNames = exprs;
    }

    public TextExpression[] getParamExprs()
    {
        return paramExprs;
    }

    public void setParamExprs(TextExpression[] exprs)
    {
        this.paramExprs = exprs;
    }

    public boolean isUseHttpProxy()
    {
        return useHttpProxy;
    }

    public void setUseHttpProxy(boolean useHttpProxy)
    {
        this.useHttpProxy = useHttpProxy;
    }

    public TextExpression[] getHeaderNames()
    {
        return headerNames;
    }

    public void setHeaderNames(TextExpression[] exprs)
    {
        this.headerNames = exprs;
    }

    public TextExpression[] getHeaderValues()
    {
        return headerValues;
    }

    public void setHeaderValues(TextExpression[] exprs)
    {
        this.headerValues = exprs;
    }

    /**
     * Two output points are created before anything else; the method defaults to GET so a new step
     * can run without setting it.
     */
    public RestMethodCallStep()
    {
        setNumberOfOutputPoints(2);
        setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL_0, STEP_CONNECTION_SUCCESSFUL);
        setOutputLabelAt(STEP_CONNECTION_UNSUCCESSFUL_1, STEP_CONNECTION_UNSUCCESSFUL);
        method = GET;
    }

    @Override
    public void compile(final CompilationReport report)
    {
        // A fresh expression context is built from the container's context definition for this
        // compile pass only.
        WFContextDefinition context = container.getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        parseExpressionParams(urlExpression, report, exprContext, getURLValidator(), ": Invalid url: " + urlExpression);
        parseExpressionParams(timeoutExpression, report, exprContext, getTimeoutValidator(), ": Invalid timeout: " + timeoutExpression);
        parseExpressionParams(userIdExpression, report, exprContext, getUserIdValidator(), ": Invalid UserId: " + userIdExpression);

        // The password message leaves out the expression text, unlike the other messages, so the
        // value does not appear in the report.
        parseExpressionParams(passwordExpression, report, exprContext, getPasswordValidator(), ": Invalid password. ");
        parseExpressionParams(contentTypeExpression, report, exprContext, getContentTypeValidator(), ": Invalid content type: " + contentTypeExpression);

        // A length mismatch is only reported here; both arrays are still parsed so all errors
        // appear in one report.
        if (paramExprs.length != paramNames.length)
        {
            report.addCompileError(STEP_NAME + ": Number of parameter names and values mismatch", 1);
        }
        for (TextExpression paramName : paramNames)
        {
            parseExpressionParams(paramName, report, exprContext, getConstantStringValidator(), "Invalid parameter value: " + paramName);
        }
        for (TextExpression paramExpr : paramExprs)
        {
            parseExpressionParams(paramExpr, report, exprContext, getParmValueValidator(), "Invalid parameter value: " + paramExpr);
        }

        if (headerValues.length != headerNames.length)
        {
            report.addCompileError(STEP_NAME + ": Number of header names and values mismatch", 1);
        }
        for (TextExpression headerName : headerNames)
        {
            parseExpressionParams(headerName, report, exprContext, getConstantStringValidator(), "Invalid header name: " + headerName);
        }

        for (TextExpression headerValue : headerValues)
        {
            parseExpressionParams(headerValue, report, exprContext, getParmValueValidator(), "Invalid header value: " + headerValue);
        }

        parseExpressionParams(bodyExpression, report, exprContext, getBodyValidator(), ": Invalid body: " + bodyExpression);
        parseExpressionParams(responseExpression, report, exprContext, getResponseValidator(), ": Invalid response variable: " + responseExpression);
        parseExpressionParams(statusCodeExpression, report, exprContext, getStatusCodeValidator(), ": Invalid error code: " + statusCodeExpression);
        parseExpressionParams(statusDetailExpression, report, exprContext, getStatusDetailValidator(), ": Invalid error detail: " + statusDetailExpression);

    }

    /**
     * Parses one expression and turns an ExpressionException into a compile error prefixed with
     * the step name, so compile goes on to the next field instead of stopping.
     */
    private void parseExpressionParams(TextExpression textExpr, final CompilationReport report,
            ExpressionContext exprContext, ExpressionValidator exprValidator, String errorMsg)
    {
        try
        {
            textExpr.parse(exprContext, exprValidator);
        } catch (ExpressionException ee)
        {
            report.addCompileError(STEP_NAME + errorMsg, ee, 1);
        }
    }

    /**
     * Registers the tracing subfacility first, so later getTracingLog calls go to it. It then
     * checks array lengths before preprocessing any expression and wraps any exception in
     * WFPreprocessException, keeping its cause.
     */
    @Override
    public void preprocess() throws WFPreprocessException
    {
        registerTracingService(SUBFACILITYNAME);
        final WFContextDefinition context = this.container.getContextDefinition();

        final ExpressionContext exprContext = new WFExpressionContext(context);

        // These checks must stay ahead of the loop below, which indexes paramNames with the length
        // of paramExprs.
        if (paramExprs.length != paramNames.length)
        {
            throw new WFPreprocessException("number of parameter names and values mismatch");
        }

        if (headerValues.length != headerNames.length)
        {
            throw new WFPreprocessException("number of header names and values mismatch");
        }

        try
        {
            urlExpression.preprocess(exprContext, getURLValidator());
            timeoutExpression.preprocess(exprContext, getTimeoutValidator());
            userIdExpression.preprocess(exprContext, getUserIdValidator());
            passwordExpression.preprocess(exprContext, getPasswordValidator());
            contentTypeExpression.preprocess(exprContext, getContentTypeValidator());
            bodyExpression.preprocess(exprContext, getBodyValidator());

            responseExpression.preprocess(exprContext, getResponseValidator());
            statusCodeExpression.preprocess(exprContext, getStatusCodeValidator());
            statusDetailExpression.preprocess(exprContext, getStatusDetailValidator());

            // Values and names are preprocessed pair by pair; this is only safe because the
            // lengths were found equal above.
            for (int i = 0; i < paramExprs.length; i++)
            {
                paramExprs[i].preprocess(exprContext, getParmValueValidator());
                paramNames[i].preprocess(exprContext, getConstantStringValidator());
            }

            for (TextExpression headerName : headerNames)
            {
                headerName.preprocess(exprContext, getConstantStringValidator());
            }

            for (TextExpression headerValue : headerValues)
            {
                headerValue.preprocess(exprContext, getParmValueValidator());
            }
        } catch (Exception e)
        {
            throw new WFPreprocessException(e.getMessage(), e);
        }

    }

    /**
     * Starts on the Unsuccessful branch. It evaluates everything needed, sends the request and
     * always takes the final branch from setOutput, including after a caught HTTP or transport
     * error.
     */
    @Override
    public int execute(final WFWorkflowTask task) throws WFExecutionException
    {
        int outputBranch = STEP_CONNECTION_UNSUCCESSFUL_1;
        final WFContext context = task.getContext();

        // The hostname choice is made before the client exists because it is passed into the
        // client constructor.
        boolean verifyHostname = shouldVerifyHostname(task);
        ExpressionContext exprContext = new WFExpressionContext(context);

        // createClient evaluates and validates the URL, credentials and content type, and may
        // throw WFExecutionException before any request is sent.
        CommonRestClient client = createClient(exprContext, task, verifyHostname);

        if (getTracingLog().isEnabled(7))
        {
            getTracingLog().trace("Task: " + task.getID() + " Method selected is " + getMethod());
        }
        // The same content type is used as the Accept header for every method and also as the
        // request content type for POST and PUT.
        final String contentType = (String) contentTypeExpression.evaluate(exprContext);
        Map<String, String> headers = fetchHeaders(exprContext);

        ClientResponse restResponse;
        String responseStr;
        // An unknown method name throws IllegalArgumentException here, so the default case below
        // is reached only if the enum gains a value without a matching case.
        RestMethod restMethod = RestMethod.valueOf(getMethod());

        try
        {
            switch (restMethod)
            {
                case GET:
                    restResponse = callRestGet(client, exprContext, contentType, headers);
                    break;
                case POST:
                    restResponse = callRestPost(client, exprContext, contentType, task, headers);
                    break;
                case PUT:
                    restResponse = callRestPut(client, exprContext, contentType, task, headers);
                    break;
                case DELETE:
                    restResponse = callRestDelete(client, exprContext, contentType, headers);
                    break;
                default:
                    throw new WFExecutionException("Unsupported method: " + getMethod());
            }

            responseStr = client.convertResponseToString(restResponse);

        } catch (UniformInterfaceException unEx)
        {
            getTracingLog().trace("Task: " + task.getID()
                    + " REST Method " + restMethod + " failed", unEx);

            // The response carried by the exception is used, so the server's status and body still
            // reach the result variables.
            restResponse = unEx.getResponse();

            responseStr = client.convertResponseToString(restResponse);
        } catch (ClientHandlerException ex)
        {
            getTracingLog().trace("Task: " + task.getID()
                    + " REST Method " + restMethod + " failed", ex);
            // A transport failure has no HTTP response, so a synthetic 412 response is made and
            // the exception message becomes the response text; 412 / 100 = 4, so setOutput picks
            // branch 1.
            restResponse = new ClientResponse(Response.Status.PRECONDITION_FAILED.getStatusCode(), null, null, null);
            responseStr = ex.getMessage();
        }

        // The branch depends only on the status class of restResponse, whichever path above
        // produced it.
        outputBranch = setOutput(responseStr, restResponse, exprContext, task);

        return outputBranch;
    }


    /**
     * Evaluates each header name and value by index into a map sized to the header count. A
     * repeated name keeps the value of the later index, since put replaces the earlier entry.
     */
    private Map<String, String> fetchHeaders(ExpressionContext exprContext) throws ExpressionException
    {
        StringBuilder sb = new StringBuilder();

        String name;
        String value;
        int headerLength = headerNames.length;
        Map<String, String> headers = new HashMap<String, String>(headerLength);
        for (int i = 0; i < headerLength; i++)
        {
            name = (String) headerNames[i].evaluate(exprContext);
            value = (String) headerValues[i].evaluate(exprContext);
            headers.put(name, value);
            // Header values may carry credentials, so only names are traced
            sb.append(name + "\n");
        }
        getTracingLog().trace("RestMethodCallStep Header map contains " + sb.toString());
        return headers;
    }


    /**
     * Fetch the URL and construct the JERSEY client with or without proxy information
     */
    private CommonRestClient createClient(ExpressionContext exprContext, WFWorkflowTask task, boolean verifyHostname)
            throws ExpressionException, WFExecutionException
    {
        // Everything is evaluated first and checked by validate before the query string is added,
        // so the empty-URL check sees only the base URL.
        String URL = (String) urlExpression.evaluate(exprContext);
        Integer timeOut = (Integer) timeoutExpression.evaluate(exprContext);
        String userId = (String) userIdExpression.evaluate(exprContext);
        String password = (String) passwordExpression.evaluate(exprContext);
        String contentType = (String) contentTypeExpression.evaluate(exprContext);
        boolean useProxyIfConfigured = isUseHttpProxy();

        validate(URL, contentType, userId, password);

        URL += fetchQueryParams(exprContext);
        CommonRestClient client = createCommonRestClient(task, URL, timeOut, userId, password, contentType, useProxyIfConfigured, verifyHostname);

        return client;
    }

    /**
     * Create Common Jersey Rest Client object for REST HTTP call
     */
    private CommonRestClient createCommonRestClient(WFWorkflowTask task, String URL, Integer timeOutMillis,
            String userId, String password, String contentType, boolean useProxy, boolean verifyHostname)
    {
        // Stays 0 when no proxy is used; it is still passed to the client constructor in that
        // case.
        int proxyPortInt = 0;
        CommonRestClient client;

        if (useProxy)
        {
            SystemParamsConfigListener systemParamsConfigListener = SystemParamsConfigListener.getInstance();
            // A host or port missing from the cache becomes an empty string, which the port
            // parsing below then replaces.
            String proxyHostName = systemParamsConfigListener.getCachedHttpProxyHostName().isPresent()
                    ? systemParamsConfigListener.getCachedHttpProxyHostName().get()
                    : EMPTY_STRING;
            String proxyPort = systemParamsConfigListener.getCachedHttpProxyPort().isPresent()
                    ? systemParamsConfigListener.getCachedHttpProxyPort().get()
                    : EMPTY_STRING;
            try
            {
                // Port text "8080" gives 8080, an empty string gives 80, and "abc" throws
                // NumberFormatException, which the catch block also turns into 80.
                proxyPortInt = (StringUtils.isNotEmpty(proxyPort)) ? Integer.parseInt(proxyPort) : DEFAULT_HTTP_PORT;
            } catch (NumberFormatException nfe)
            {
                proxyPortInt = DEFAULT_HTTP_PORT;
                getTracingLog().trace("Task: " + task.getID()
                        + " Invalid port '" + proxyPort
                        + "' specified. Defaulting to " + proxyPortInt);
            }
            // The password is left out of the trace; only the URL, user name, content type and
            // proxy details are written.
            getTracingLog().trace("Task: " + task.getID() + " The parameters for the REST call are URL=" + URL
                    + ", USERNAME=" + userId + " CONTENT-TYPE=" + contentType + " PROXY_HOSTNAME=" + proxyHostName + " PROXY_PORT=" + proxyPortInt);
            client = new CommonRestClient(true, verifyHostname, URL, userId, password, timeOutMillis,
                    timeOutMillis, false, proxyHostName, proxyPortInt);
        }
        else
        {
            String proxyHostName = EMPTY_STRING;
            getTracingLog().trace("Task: " + task.getID() + " The parameters for the REST call are URL=" + URL
                    + ", USERNAME=" + userId + " CONTENT-TYPE=" + contentType);

            client = new CommonRestClient(true, verifyHostname, URL, userId, password, timeOutMillis, timeOutMillis,
                    true, proxyHostName, proxyPortInt);

            // Rebuild the client without the shared setting if it does not carry the requested timeout
            int timeOutFromClient = (Integer) client.getWebResource().getProperties()
                    .get("com.sun.jersey.client.property.connectTimeout");
            // The comparison unboxes timeOutMillis. For example, if 5000 is requested but the
            // built resource reports 3000, the client is built again with the eighth argument
            // false, as the proxy branch always does.
            if (timeOutFromClient != timeOutMillis)
            {
                client = new CommonRestClient(true, verifyHostname, URL, userId, password, timeOutMillis,
                        timeOutMillis, false, proxyHostName, proxyPortInt);
            }
        }

        return client;

    }


    /**
     * Builds "?n1=v1&n2=v2" from the parallel arrays, or an empty string when there are no
     * parameters. For example, names q and lang with values "a&b" and null give "?q=a%26b&lang=".
     */
    private String fetchQueryParams(ExpressionContext exprContext) throws WFExecutionException
    {
        int paramExprsLength = paramExprs.length;
        StringBuffer queryString = new StringBuffer((paramExprsLength > 0) ? "?" : EMPTY_STRING);
        String name;
        String encodedName;
        String value;
        for (int i = 0; i < paramExprsLength; i++)
        {
            name = (String) paramNames[i].evaluate(exprContext);
            encodedName = null;
            try
            {
                encodedName = URLEncoder.encode(name, ENCODING_TYPE);
            } catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java platform must support, so this exception is not
                // expected in practice.
                throw new WFExecutionException("Unsupported Encoding Exception");
            }
            value = (String) paramExprs[i].evaluate(exprContext);

            // A null value is sent as an empty value, so the pair still appears as "name=".
            if (value == null)
            {
                value = EMPTY_STRING;
            }
            try
            {
                value = URLEncoder.encode(value, ENCODING_TYPE);
            } catch (UnsupportedEncodingException e)
            {
                throw new WFExecutionException("Unsupported Encoding Exception");
            }

            // The ampersand goes before every pair except the first, so the string never ends with
            // a separator.
            if (i > 0)
            {
                queryString.append(AMPERSAND);
            }

            queryString.append(encodedName + EQUALS + value);
        }
        return queryString.toString();
    }

    /**
     * Each header call returns a builder, and reassigning it keeps the chain. Headers are added in
     * HashMap iteration order, which need not match the configured order.
     */
    private WebResource.Builder getBuilderWithHeadersAdded(CommonRestClient client, Map<String, String> headers)
    {
        WebResource.Builder builder = client.getWebResource().getRequestBuilder();
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            builder = builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * GET sends no body; only the headers and the Accept type are set before the call.
     */
    private ClientResponse callRestGet(CommonRestClient client, ExpressionContext exprContext,
            final String contentType, Map<String, String> headers) throws WFExecutionException
    {
        ClientResponse restResponse;
        restResponse = getBuilderWithHeadersAdded(client, headers)
                .accept(contentType).get(ClientResponse.class);

        return restResponse;
    }

    private ClientResponse callRestPost(CommonRestClient client, ExpressionContext exprContext,
            final String contentType, WFWorkflowTask task, Map<String, String> headers)
            throws WFExecutionException
    {
        ClientResponse restResponse;
        // The body is evaluated at call time, so it reflects the task's current variable values.
        String body = (String) bodyExpression.evaluate(exprContext);
        if (getTracingLog().isEnabled(7))
        {
            getTracingLog().trace("Task: " + task.getID()
                    + " The input body is: " + body);
        }
        restResponse = getBuilderWithHeadersAdded(client, headers).accept(contentType)
                .type(contentType).post(ClientResponse.class, body);

        return restResponse;
    }

    private ClientResponse callRestPut(CommonRestClient client, ExpressionContext exprContext,
            final String contentType, WFWorkflowTask task, Map<String, String> headers)
            throws WFExecutionException
    {
        ClientResponse restResponse;
        String body = (String) bodyExpression.evaluate(exprContext);

        // The body is traced only when trace level 7 is enabled, the same condition used for the
        // method and response traces.
        if (getTracingLog().isEnabled(7))
        {
            getTracingLog().trace("Task: " + task.getID()
                    + " The input body is: " + body);
        }

        restResponse = getBuilderWithHeadersAdded(client, headers).accept(contentType)
                .type(contentType).put(ClientResponse.class, body);
        return restResponse;
    }

    /**
     * The return value of delete() is not kept. When the call returns without an exception, a
     * fixed 200 response is built, so the status code variable gets "200" and branch 0 is taken.
     */
    private ClientResponse callRestDelete(CommonRestClient client,
            ExpressionContext exprContext, final String contentType, Map<String, String> headers)
            throws WFExecutionException
    {

        getBuilderWithHeadersAdded(client, headers).accept(contentType)
                .delete();

        return new ClientResponse(Response.Status.OK.getStatusCode(), null, null, null);
    }

    /**
     * Assigns the response text, the numeric status as a string, and the response's toString as
     * detail. It then chooses the branch from the status class.
     */
    private int setOutput(final String responseInString, final ClientResponse response,
            ExpressionContext exprContext, final WFWorkflowTask task)
            throws WFExecutionException
    {
        // Set the response, status code and status detail variables
        Modifiable responseVar = (Modifiable) responseExpression.getResult();
        responseVar.assign(responseInString, exprContext);
        Modifiable statusCodeVar = (Modifiable) statusCodeExpression.getResult();
        statusCodeVar.assign(String.valueOf(response.getStatus()), exprContext);
        Modifiable statusDetailVar = (Modifiable) statusDetailExpression.getResult();
        statusDetailVar.assign(response.toString(), exprContext);

        if (getTracingLog().isEnabled(7))
        {
            getTracingLog().trace("Task: " + task.getID()
                    + " Response from the rest call is: " + responseInString);
        }

        //Consider response as success if it is INFORMATIONAL or SUCCESSFUL, else treat as a failure
        int statusClass = response.getStatus() / 100;
        Response.Status.Family responseFamily = (statusClass == 1) ? Response.Status.Family.INFORMATIONAL
                : (statusClass == 2) ? Response.Status.Family.SUCCESSFUL : Response.Status.Family.OTHER;

        if (responseFamily.equals(Response.Status.Family.INFORMATIONAL) || responseFamily.equals(Response.Status.Family.SUCCESSFUL))
        {
            return STEP_CONNECTION_SUCCESSFUL_0;
        }
        else
        {
            // This literal equals STEP_CONNECTION_UNSUCCESSFUL_1.
            return 1;
        }

    }

    /**
     * Attempt to detect session context variable which determines whether
     * SSL certificate hostname should be verified.
     *
     * @param task
     * @return true if hostname is to be verified.
     */
    private boolean shouldVerifyHostname(WFWorkflowTask task)
    {
        boolean verifyHostname = true;
        Session session = null;

        final WFContext context = task.getContext();

        // Variables are scanned in the order the context enumerates them, so with several sessions
        // the choice depends on that order.
        Enumeration<String> names = context.getNames();

        // Use the first session found in the context
        while (names.hasMoreElements())
        {
            final Object obj = context.getValue(names.nextElement());

            if (null != obj && obj instanceof Session)
            {
                session = (Session) obj;
                break;
            }
        }

        Object valueObj = null;
        if (null != session && null != session.getContext())
        {
            valueObj = session.getContext().get(CC_ACCEPT_ALL_HOSTS);
        }

        Boolean acceptAllHosts = null;
        // Only a real Boolean is honoured; a String such as "true" falls into the next branch,
        // where it is traced and ignored.
        if (valueObj instanceof Boolean)
        {
            acceptAllHosts = (Boolean)valueObj;
        }
        else if (null != valueObj)
        {
            // Value is of unexpected type. Report
            getTracingLog().trace(String.format("Task: %s The value of session context variable %s is of non-boolean type. Ignoring value: %s",
                    task.getID(), CC_ACCEPT_ALL_HOSTS, valueObj));
        }

        // If cc_accept_all_hosts is unset, default to admin configuration
        if (null != acceptAllHosts)
        {
            // true under the key means accept all hosts, so verification is the inverse: true
            // gives false and false gives true.
            verifyHostname = !acceptAllHosts;

            getTracingLog().trace(String.format("Task: %s Script has set session context variable %s to %s; Hostname in SSL certificate will %sbe verified",
                    task.getID(), CC_ACCEPT_ALL_HOSTS, acceptAllHosts, (verifyHostname ? EMPTY_STRING : "NOT ")));
        }
        else
        {
            // With no usable session value, the system-wide setting from ConfigPropertyUtil
            // decides.
            verifyHostname = ConfigPropertyUtil.isVerifyHostnameEnabled();
            getTracingLog().trace(String.format("Task: %s Script has not set session context variable %s; "
                    + " Hostname in SSL certificate will %sbe verified as per admin configuration",
                    task.getID(), CC_ACCEPT_ALL_HOSTS, (verifyHostname ? EMPTY_STRING : "NOT ")));
        }

        return verifyHostname;
    }


    /**
     * Checks run in order: the URL must be non-empty, the user id and password must both be empty
     * or both be set, and the content type must be non-empty. For example, user "u" with an empty
     * password throws.
     */
    private void validate(String URL, String contentType, String userId, String password) throws WFExecutionException
    {
        if (URL.isEmpty())
        {
            throw new WFExecutionException("URL is empty");
        }

        if ((userId.isEmpty() && !password.isEmpty()) || (!userId.isEmpty() && password.isEmpty()))
        {
            throw new WFExecutionException(
                    "Both username and password should be entered or both of them should be empty");
        }

        if (contentType.isEmpty())
        {
            throw new WFExecutionException("Content type is empty");
        }
    }


    /**
     * The first long in the stream is the layout version. A value of 2 uses the current reader,
     * and anything else goes to readIncompatibleVersion after being narrowed to int.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readIncompatibleVersion((int) objectVersion, in);
        }
    }

    /**
     * Version 1 is the only older layout handled; any other number fails with an IOException.
     */
    private void readIncompatibleVersion(int version, ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        switch (version)
        {
            case 1:
                readObjectVersionOne(in);
                break;
            default:
                throw new IOException("unsupported version format: " + version);
        }
    }

    /**
     * Written first by writeObject. A change to the field layout needs a new number here and a new
     * case in readIncompatibleVersion.
     */
    private static final long CURRENT_VERSION = 2L;

    /**
     * Version 1 streams hold no proxy flag and no headers, so those get defaults: proxy off and
     * empty header arrays. The remaining reads must keep the version 1 field order.
     */
    private void readObjectVersionOne(ObjectInputStream stream)
            throws ClassNotFoundException, IOException
    {
        urlExpression = (TextExpression) stream.readObject();
        useHttpProxy = false;
        timeoutExpression = (TextExpression) stream.readObject();
        userIdExpression = (TextExpression) stream.readObject();
        passwordExpression = (TextExpression) stream.readObject();
        contentTypeExpression = (TextExpression) stream.readObject();
        method = (String) stream.readObject();
        paramNames = (TextExpression[]) stream.readObject();
        paramExprs = (TextExpression[]) stream.readObject();
        headerNames = new TextExpression[0];
        headerValues = new TextExpression[0];
        bodyExpression = (TextExpression) stream.readObject();
        responseExpression = (TextExpression) stream.readObject();
        statusCodeExpression = (TextExpression) stream.readObject();
        statusDetailExpression = (TextExpression) stream.readObject();
    }

    /**
     * Writes the version and then the fields; readObject depends on this exact sequence.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException
    {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID()
    {
        return CURRENT_VERSION;
    }

    /**
     * The field order here must match readObjectCurrentVersion one for one, including the boolean
     * written between the URL and the timeout.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException
    {
        stream.writeObject(urlExpression);
        stream.writeBoolean(useHttpProxy);
        stream.writeObject(timeoutExpression);
        stream.writeObject(userIdExpression);
        stream.writeObject(passwordExpression);
        stream.writeObject(contentTypeExpression);
        stream.writeObject(method);
        stream.writeObject(paramNames);
        stream.writeObject(paramExprs);
        stream.writeObject(headerNames);
        stream.writeObject(headerValues);
        stream.writeObject(bodyExpression);
        stream.writeObject(responseExpression);
        stream.writeObject(statusCodeExpression);
        stream.writeObject(statusDetailExpression);
    }

    /**
     * Reads the fields in the same order writeObjectCurrentVersion writes them; changing one side
     * alone would shift every later field.
     */
    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        urlExpression = (TextExpression) stream.readObject();
        useHttpProxy = stream.readBoolean();
        timeoutExpression = (TextExpression) stream.readObject();
        userIdExpression = (TextExpression) stream.readObject();
        passwordExpression = (TextExpression) stream.readObject();
        contentTypeExpression = (TextExpression) stream.readObject();
        method = (String) stream.readObject();
        paramNames = (TextExpression[]) stream.readObject();
        paramExprs = (TextExpression[]) stream.readObject();
        headerNames = (TextExpression[]) stream.readObject();
        headerValues = (TextExpression[]) stream.readObject();
        bodyExpression = (TextExpression) stream.readObject();
        responseExpression = (TextExpression) stream.readObject();
        statusCodeExpression = (TextExpression) stream.readObject();
        statusDetailExpression = (TextExpression) stream.readObject();
    }
}
