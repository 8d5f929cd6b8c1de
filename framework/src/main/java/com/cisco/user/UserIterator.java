/*
 * Walks a list of users in the list's order, passing each hasNext and next call to an iterator
 * taken from that list when built.
 */
package com.cisco.user;

import java.util.Iterator;
import java.util.List;

/**
 * Walks a list of users.
 */
public class UserIterator implements Iterator<User> {

    private final Iterator<User> users;

    UserIterator(List<User> users) {
        this.users = users.iterator();
    }

    public boolean hasNext() {
        return users.hasNext();
    }

    public User next() {
        return users.next();
    }
}
