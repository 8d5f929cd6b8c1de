package com.cisco.app;

/**
 * The context an application runs in, which localizable documents are resolved for.
 */
public interface ApplicationContext {
}
