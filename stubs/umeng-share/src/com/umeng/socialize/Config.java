// Stand-in for Umeng Share (com.umeng.umsdk:share-core, not served by the registry): the share SDK's settings.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
