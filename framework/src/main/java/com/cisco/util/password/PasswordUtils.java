/*
 * Encrypts and decrypts stored passwords. key() loads the key file once per process, creating it
 * on first use, and caches it; cipher() builds an AES-GCM cipher from that key with a 128-bit tag.
 * encryptPassword puts a fresh 12-byte IV in front of the cipher text and Base64-encodes both, and
 * decryptPassword splits them apart again.
 */
package com.cisco.util.password;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stored passwords: AES-GCM under this install's key (conf/password.key, 16 random bytes made on
 * first use), written as Base64 of IV and cipher text. An empty or null password stays as it is.
 */
public final class PasswordUtils {
    /**
     * Cached after the first read; key() is synchronized so two threads cannot both create or read
     * the file.
     */
    private static byte[] key;

    private PasswordUtils() {
    }

    private static synchronized byte[] key() throws IOException {
        if (key == null) {
            // The key sits in the conf directory under the wf.root property, or under the working
            // directory when that property is unset.
            File f = new File(new File(System.getProperty("wf.root", "."), "conf"), "password.key");
            if (!f.isFile()) {
                byte[] k = new byte[16];
                new SecureRandom().nextBytes(k);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), k);
            }
            key = Files.readAllBytes(f.toPath());
        }
        return key;
    }

    private static Cipher cipher(int mode, byte[] iv) throws IOException, GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    public static String encryptPassword(String password) {
        if (password == null || password.length() == 0) return password;
        try {
            // A new random IV for each call, so the same password encrypts differently every time;
            // decryption reads it back from the first 12 bytes.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] ct = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes("UTF-8"));
            byte[] all = Arrays.copyOf(iv, iv.length + ct.length);
            System.arraycopy(ct, 0, all, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt password", e);
        }
    }

    public static String decryptPassword(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) return encrypted;
        try {
            byte[] all = Base64.getDecoder().decode(encrypted);
            // Bytes 0 to 11 are the IV and the rest is cipher text plus tag; a wrong key or
            // altered text makes doFinal throw, reported as IllegalArgumentException.
            byte[] pt = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 12)).doFinal(all, 12, all.length - 12);
            return new String(pt, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("not a password of this install", e);
        }
    }
}
