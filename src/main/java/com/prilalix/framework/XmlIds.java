/*
 * Holds two id constants with adjacent values, 2131034112 and 2131034113.
 */
package com.prilalix.framework;

public final class XmlIds {
    public static final int cache_list = 2131034112;
    public static final int config = 2131034113;

    public XmlIds() {
    }
}
