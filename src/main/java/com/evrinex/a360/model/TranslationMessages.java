/*
 * Two-step lookup from an error code to a message id, then to message text, kept serializable with
 * a fixed serialVersionUID.
 */
package com.evrinex.a360.model;

import java.io.Serializable;
import java.util.HashMap;

public class TranslationMessages implements Serializable {

    public static final long serialVersionUID = 6399402193961077938L;

    public HashMap<String, String> messages;

    public HashMap<String, String> mapping;

    /**
     * Given mapping {"404":"notFound"} and messages {"notFound":"File missing"}, this returns
     * "File missing". An unmapped code or an id with no message returns null. mapping must be
     * non-null.
     */
    public String getMessage(final String errorCode) {

        String msg = null;
        if (mapping.containsKey(errorCode)) {
            final String id = mapping.get(errorCode);
            msg = messages.get(id);
        }
        return msg;
    }
}
