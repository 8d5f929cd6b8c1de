package com.cisco.util;

/**
 * Told when an {@link ObservableProperties} was read again after its file changed, or could not be.
 */
public interface PropertiesObserver {
    void update(ObservableProperties properties);

    void failure(ObservableProperties properties);
}
