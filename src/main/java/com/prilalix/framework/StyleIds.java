/*
 * A table of style id constants. Its five values run without gaps from 2131296256 to 2131296260.
 */
package com.prilalix.framework;

public final class StyleIds {
    public static final int TextView = 2131296258;
    public static final int TextView_Title = 2131296259;
    public static final int TextView_Title_WHITE = 2131296260;
    public static final int framework_Dialog_Fullscreen = 2131296257;
    /**
     * The lowest value here, 2131296256. It is distinct from ViewIds.navigation_title, which
     * shares the name.
     */
    public static final int navigation_title = 2131296256;

    public StyleIds() {
    }
}
