package com.cisco.wf.cjaas;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the shared access signature token the journey event service is called with: the
 * organization, namespace, service, permission and key name, the expiry (epoch seconds) and an
 * HMAC-SHA256 signature of them all made with the client secret.
 */
public final class CreateSASToken {
	private static final CreateSASToken INSTANCE = new CreateSASToken();

	private CreateSASToken() {
	}

	public static CreateSASToken getInstance() {
		return INSTANCE;
	}

	/** A token valid for the given days and hours from now. */
	public String createSasToken(String clientSecret, String organization, String namespace, String service,
			String permission, String keyname, int validityDays, int validityHours) {
		long expiry = System.currentTimeMillis() / 1000 + (validityDays * 24L + validityHours) * 3600L;
		String fields = "so=" + enc(organization) + "&sn=" + enc(namespace) + "&ss=" + enc(service) + "&sp="
				+ enc(permission) + "&se=" + expiry + "&skn=" + enc(keyname);
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String sig = Base64.getEncoder().encodeToString(mac.doFinal(fields.getBytes(StandardCharsets.UTF_8)));
			return "SharedAccessSignature " + fields + "&sig=" + enc(sig);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException("HmacSHA256 not available", e);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
