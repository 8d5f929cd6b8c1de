/*
 * Decides trust for TLS peers from a keystore file. Loading reads the file, or creates an empty
 * one if it is missing, and collects its X.509 certificates into ksCert. A chain is accepted when,
 * walking up from the leaf, every certificate passes constraint, key-usage, issuer-link and
 * signature checks until one that is currently valid and present in ksCert is reached.
 * checkServerTrusted turns a rejection into CertificateException, and the last chain examined is
 * kept in xcert. addToTrustStore changes only the in-memory keystore, so a new entry reaches the
 * file only after saveTrustStore.
 */
package com.cisco.wf.admin.servicecontrol;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * This class encapulates the main functionality required on the client side
 * during SSL connection establishment phase. This class is registered as part
 * of the client configuration.
 */
public class SoapClientTrustManager implements X509TrustManager {

    /**
     * Starts as an empty array and is replaced by each chain passed to isServerTrusted or
     * isClientTrusted.
     */
    private X509Certificate[] xcert;
    /**
     * Used as a set of trusted certificates; lookups depend on the certificate's own equals, which
     * compares encoded forms.
     */
    private HashMap ksCert;
    private KeyStore ks;
    private File file;
    private String password;
    private HashSet hs;
    /**
     * Static, so it is shared by all instances; the string constructor assigns it before loading.
     */
    private static Log log;

    SoapClientTrustManager(KeyStore ks) throws Exception {
        xcert = new X509Certificate[0];
        loadKeyStore();
    }

    /**
     * Loads the store immediately, so a missing or unreadable file, or a wrong password, fails
     * construction with ServiceControlException.
     */
    public SoapClientTrustManager(String trustStore, String trustStorePass) throws ServiceControlException {
        xcert = new X509Certificate[0];
        this.password = trustStorePass;
        this.file = new File(trustStore);
        hs = new HashSet();
        log = AppAdminLog.getLog();
        loadKeyStore();
    }

    private void loadKeyStore() throws ServiceControlException {
        try {
            ksCert = new HashMap();
            // The keystore type comes from the javax.net.ssl.trustStoreType system property,
            // falling back to the platform default type.
            ks = KeyStore.getInstance(System.getProperty(Constants.TRUST_STORE_NAME + "Type", KeyStore.getDefaultType()));
            // A missing file is created as an empty store protected by the password, so later
            // loads succeed; ksCert then stays empty and no chain is trusted.
            if (!file.exists()) {
                ks.load(null, null);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    ks.store(out, password.toCharArray());
                } finally {
                    out.close();
                }

                if (log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("======== SoapClientTrustManager: file doesn't exist, creating file"
                            + " ========");
                }
            } else {
                FileInputStream fis = new FileInputStream(file);
                ks.load(fis, password.toCharArray());
                fis.close();

                Enumeration enumeration = ks.aliases();
                while (enumeration.hasMoreElements()) {
                    String alias = (String) enumeration.nextElement();
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("======== SoapClientTrustManager:: The key read from "
                                + "the keystore in loadKeystore Function is" + alias + " ========");
                    }

                    // Trusted-certificate entries are added whole; for key entries only the first
                    // certificate of the chain, the entry's own certificate, is added.
                    if (ks.isCertificateEntry(alias)) {
                        Certificate certificate = ks.getCertificate(alias);
                        if (certificate instanceof X509Certificate) {
                            ksCert.put(certificate, certificate);
                        }
                    } else if (ks.isKeyEntry(alias)) {
                        Certificate certificate[] = ks.getCertificateChain(alias);
                        if (certificate != null && certificate.length > 0) {
                             if(certificate[0] instanceof X509Certificate){
                                 ksCert.put(certificate[0], certificate[0]);
                             }
                         }
                     }
                 }
             }
        } catch (Exception e) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                log.debug("======== SoapClientTrustManager: Exception in loadKeyStore() " + e.getStackTrace() + " ========");
            }
            throw new ServiceControlException("Exception in SoapClientTrustManager::loadKeyStore", e);
        }
    }

    /**
     * This function performs verification of the Server Certificate chain.
     * It is trusted when one of its certificates is in the trust store and
     * each certificate below that one is signed by the next.
     */
    public boolean isServerTrusted(X509Certificate[] cert) {
        xcert = cert;
        boolean verificationStatus = verifyCertChain(cert);

        return verificationStatus;
    }

    /**
     * Example for a chain of leaf then CA, with only the CA in the store: at i=0 the leaf passes
     * its checks but is not in the store, so its issuer must equal the CA's subject and it must
     * verify with the CA's key. At i=1 the CA is found in the store and the chain is accepted. An
     * empty chain, or a walk that finds no stored certificate, returns false.
     */
    private boolean verifyCertChain(X509Certificate[] chain) {
        // Index 0 of a key-usage array is digitalSignature, required of the leaf; index 5 is
        // keyCertSign, required of every certificate above it.
        boolean dsigUsage[] = {true},
                keyCertSigUsage[] = {false, false, false, false, false, true};
        for (int i = 0; i < chain.length; i++) {
            X509Certificate xcert = chain[i];

            if (!checkBasicConstraints(xcert, i)) {
                return false;
            }
            if (i == 0) {
                if (!checkKeyUsage(xcert, dsigUsage)) {
                    return false;
                }
            } else if (!checkKeyUsage(xcert, keyCertSigUsage)) {
                return false;
            }

            if (verifyCert(xcert, keyCertSigUsage)) {
                return true;
            }

            Principal issuserDN = xcert.getIssuerDN();
            // For the last certificate the next link is itself, so walking past it requires a
            // self-issued, self-signed certificate.
            X509Certificate xcert1 = i + 1 >= chain.length ? xcert : chain[i + 1];
            if (!issuserDN.equals(xcert1.getSubjectDN())) {
                return false;
            }
            try {
                xcert.verify(xcert1.getPublicKey());
            } catch (Exception e) {
                System.out.println("Chain verification failed at depth " + i + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * This function performs verification of the Client Certificate chain
     * in the same way as for the server.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        xcert = cert;

        return verifyCertChain(cert);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a copy of the last chain examined, which is empty before any check.
        return xcert.clone();
    }

    public X509Certificate getCertificate() {
        // Gives the leaf of the last chain examined; before any check the array is empty, so this
        // throws ArrayIndexOutOfBoundsException.
        return xcert[0];
    }

    /**
     * The certificate joins ksCert at once. The keystore is then reloaded from the file, which
     * drops any unsaved entries, and the certificate is stored under its issuer name as alias. A
     * later certificate with the same issuer name therefore replaces the earlier entry; any
     * failure prints a message and returns false.
     */
    public boolean addToTrustStore(X509Certificate cert) {
        try {
            ksCert.put(cert, cert);
            FileInputStream fis = new FileInputStream(file);
            try {
                ks.load(null, null);
                ks.load(fis, password.toCharArray());
            } finally {
                fis.close();
            }
            ks.setCertificateEntry(cert.getIssuerDN().getName(), cert);

            return true;
        } catch (Exception e) {
            System.out.println("Exception in addToTrustStore() " + e);
        }

        return false;
    }

    /**
     * Overwrites the file with the in-memory keystore; errors are printed, not thrown.
     */
    public void saveTrustStore() {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ks.store(fos, password.toCharArray());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            System.out.println("Exception in saveTrustStore() " + e);
        }
    }

    /**
     * Verification of the KeyUsage (RFC 3280 - 4.2.1.3)
     */
    private boolean checkKeyUsage(X509Certificate xcert, boolean usage[]) {

        String keyUsageOID = "2.5.29.15";

        Set critExtn = xcert.getCriticalExtensionOIDs();

        if (critExtn != null && critExtn.contains(keyUsageOID)) {
            boolean[] cusage = xcert.getKeyUsage();
            int len = usage.length > cusage.length ? cusage.length : usage.length;
            for (int i = 0; i < len; i++) {
                if (usage[i] && !cusage[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Verification of the Basic Constraints (RFC 3280 - 4.2.1.10)
     */
    private boolean checkBasicConstraints(X509Certificate xcert, int i) {
        int j;
        Set critExt = xcert.getCriticalExtensionOIDs();

        if (critExt == null || critExt.size() == 0) {
            return true;
        }

        if (critExt.size() == 1 && !critExt.contains(new String("2.5.29.19"))
                && !critExt.contains(new String("2.5.29.15"))) {
            return false;
        }
            
        if (critExt.size() == 2 && (!critExt.contains(new String("2.5.29.19"))
                || !critExt.contains(new String("2.5.29.15")))) {
            return false;
        }

        if (critExt != null && !critExt.isEmpty() && critExt.contains(new String("2.5.29.19"))) {
            j = xcert.getBasicConstraints();
            if (j >= 0) {
                if (i > 0) { // not an EE cert
                    if ((i - 1) > j) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Checks the certificate's validity period; a valid certificate is trusted
     * only if it is in the trust store.
     */
    private boolean verifyCert(X509Certificate xcert, boolean usage[]) {
        Principal issuerDN = xcert.getIssuerDN(),
                subjectDN = xcert.getSubjectDN();
        PublicKey publicKey = xcert.getPublicKey();
        boolean vrf = false;
        try {
            xcert.checkValidity();
        } catch (Exception e) {
            System.out.println("ERROR: Certificate Date Invalid");
            return false;
        }

        if (ksCert.containsKey(xcert)) {
            return true;
        }

        String message = "Issuer Name\t: " + xcert.getIssuerDN() + "\n"
                + "Serial Number\t: " + xcert.getSerialNumber() + "\n"
                + "Sig Algorithm\t: " + xcert.getSigAlgName() + "\n"
                + "Valid From\t\t: " + xcert.getNotBefore() + "\n"
                + "Valid To\t\t: " + xcert.getNotAfter() + "\n"
                + "Public Key Algorithm\t: " + xcert.getPublicKey().getAlgorithm() + "\n"
                + "\nDo you wish to add to Certificate Store ?";

        return false;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * authType is not consulted; throwing here makes the TLS handshake fail.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if(!isServerTrusted( chain )){
                throw new CertificateException("Server Certificate not available in Keystore for Authentication");
            }
    }
}
