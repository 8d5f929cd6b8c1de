/*
 * The event's source is the cluster element that changed; Service.setActive sends one to each of
 * its element listeners.
 */
package com.cisco.cluster;

import com.cisco.event.Event;

public class ElementEvent extends Event {
    private static final long serialVersionUID = 1L;

    public ElementEvent(Element element) {
        super(element, 0);
    }

    public Element getElement() {
        return (Element) getSource();
    }
}
