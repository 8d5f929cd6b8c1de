package com.cisco.util.security;

import com.cisco.util.password.PasswordUtils;

/**
 * Secrets kept in the database (e.g. mail OAuth details), under the install's key as
 * PasswordUtils keeps passwords.
 */
public final class CCMEncryptionUtil {
    private CCMEncryptionUtil() {
    }

    public static String encrypt(String clear) {
        return PasswordUtils.encryptPassword(clear);
    }

    public static String decrypt(String encrypted) {
        return PasswordUtils.decryptPassword(encrypted);
    }
}
