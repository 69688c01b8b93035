package com.velvera.ipmi.lang;

import java.util.ResourceBundle;

/**
 * The user interface's texts, from the bundle com/velvera/ipmi/lang/messages.properties.
 */
public class L {
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.velvera.ipmi.lang.messages");

    public static String t(String key) {
        return MESSAGES.getString(key);
    }
}
