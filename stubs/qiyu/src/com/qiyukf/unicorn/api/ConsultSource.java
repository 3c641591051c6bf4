// Stand-in for NetEase Qiyu customer service (com.qiyukf.unicorn, not served by the registry): where a
// consultation comes from and which FAQ group it shows.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;
    public long faqGroupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
