/*
 * Holds a single SecureRandom created at class load and hands that same instance to every caller
 * through the singleton.
 */
package com.cisco.random.impl;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The one strong random number source of the process.
 */
public final class SecureRandomGenerator {
    private static final SecureRandomGenerator INSTANCE = new SecureRandomGenerator();

    private final SecureRandom random = new SecureRandom();

    private SecureRandomGenerator() {
    }

    public static SecureRandomGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Typed as Random, but it is the shared SecureRandom itself.
     */
    public Random getRandom() {
        return random;
    }
}
