/*
 * Stand-in for the generated SOAP client of the serviceability control center service of the
 * call manager platform (its WSDL types can not be had): only the members the program calls.
 */
package com.cisco.ccm.serviceability.soap.ControlCenterServices;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Stub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Posts each request as a SOAP envelope to the endpoint (ENDPOINT_ADDRESS_PROPERTY, else the URL
 * given), with basic authentication from USERNAME_PROPERTY and PASSWORD_PROPERTY. The body is
 * the operation element with NodeName, DeployType or ControlType and ServiceList/item children;
 * the answer's body holds a ServiceInformationResponse element. A SOAP fault or a failed request
 * is a RemoteException.
 */
public class ControlCenterServicesBindingStub {

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private int timeout;

    /**
     * The locator argument is ignored in this stub, whereas a generated JAX-RPC binding stub keeps
     * the service it is given. Only the endpoint is stored here, and _setProperty can still
     * replace it before a call.
     */
    public ControlCenterServicesBindingStub(URL endpoint, ControlCenterServicesLocator service) {
        properties.put(Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint.toString());
    }

    public void _setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public ServiceInformationResponse soapGetServiceStatus(String[] services) throws RemoteException {
        return call("soapGetServiceStatus", "", services);
    }

    public ServiceInformationResponse soapDoServiceDeployment(DeploymentServiceRequest request) throws RemoteException {
        return call("soapDoServiceDeployment", "<NodeName>" + request.nodeName + "</NodeName><DeployType>"
                + request.deployType.getValue() + "</DeployType>", request.serviceList);
    }

    public ServiceInformationResponse soapDoControlServices(ControlServiceRequest request) throws RemoteException {
        return call("soapDoControlServices", "<ControlType>" + request.controlType.getValue() + "</ControlType>",
                request.serviceList);
    }

    private ServiceInformationResponse call(String operation, String fields, String[] services) throws RemoteException {
        StringBuilder body = new StringBuilder("<").append(operation).append('>').append(fields).append("<ServiceList>");
        for (String s : services) {
            body.append("<item>").append(s.replace("&", "&amp;").replace("<", "&lt;")).append("</item>");
        }
        body.append("</ServiceList></").append(operation).append('>');
        try {
            HttpURLConnection c = (HttpURLConnection) new URL((String) properties.get(Stub.ENDPOINT_ADDRESS_PROPERTY))
                    .openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", operation);
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((properties
                    .get(Stub.USERNAME_PROPERTY) + ":" + properties.get(Stub.PASSWORD_PROPERTY)).getBytes(StandardCharsets.UTF_8)));
            try (OutputStream out = c.getOutputStream()) {
                out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                        + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            byte[] reply;
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                if (in == null) {
                    throw new RemoteException(operation + ": HTTP " + status);
                }
                reply = in.readAllBytes();
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
            Element result = first((Element) env.getElementsByTagNameNS("*", "Body").item(0));
            if (result == null || "Fault".equals(result.getLocalName())) {
                throw new RemoteException(operation + " failed: " + (result == null ? "empty answer" : text(result, "faultstring")));
            }
            return new ServiceInformationResponse(result);
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException(operation + " failed", e);
        }
    }

    private static Element first(Element e) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String text(Element e, String child) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && child.equals(((Element) n).getLocalName() == null ? ((Element) n).getTagName()
                    : ((Element) n).getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }
}
