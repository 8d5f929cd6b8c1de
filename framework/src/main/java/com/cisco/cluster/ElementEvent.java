package com.cisco.cluster;

import java.util.EventObject;

public class ElementEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public ElementEvent(Element element) {
        super(element);
    }

    public Element getElement() {
        return (Element) getSource();
    }
}
