/*
 * Holds two integer share-type codes and five SDK key strings as public static constants, with no
 * logic of its own.
 */
package com.velmeren.sharelibrary;

public class TKShareConstants2 {

    /**
     * share type
     */
    public static final int TYPE_WX = 0;
    public static final int TYPE_DD = 1;


    /**
     * sdk keys
     */
    public static final String TK_UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String TK_UMENG_CHANNEL = "Umeng";
    public static final String TK_WX_APP_KEY    = "YOUR_WX_APP_KEY";
    public static final String TK_WX_SECRET     = "YOUR_WX_SECRET";
    public static final String TK_DING_KEY      = "YOUR_DING_KEY";
}
