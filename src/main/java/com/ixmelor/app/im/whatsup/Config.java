/*
 * Constant connection settings: a prefix, a port and a domain name.
 */
package com.ixmelor.app.im.whatsup;

public final class Config {
    public static final String PREFIX = "";
    public static final String PORT = "";
    public static final String DOMAIN = "ixmelor";
}
