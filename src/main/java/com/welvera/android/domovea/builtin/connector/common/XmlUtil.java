package com.welvera.android.domovea.builtin.connector.common;

import org.w3c.dom.Element;

/**
 * Helpers for the DOM of the house configuration.
 */
public class XmlUtil {

    /**
     * The attribute's value, or null when the element does not carry it (DOM gives "" then).
     */
    public static String getAttribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
