// Stand-in for Umeng Share (com.umeng.umsdk:share-core, not served by the registry): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public UMImage thumb;
    public String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
