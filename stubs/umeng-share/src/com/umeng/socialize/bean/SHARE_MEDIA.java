// Stand-in for Umeng Share (com.umeng.umsdk:share-core, not served by the registry): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
