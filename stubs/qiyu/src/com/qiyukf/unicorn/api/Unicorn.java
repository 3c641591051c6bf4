// Stand-in for NetEase Qiyu customer service (com.qiyukf.unicorn, not served by the registry): builds the service
// chat fragment.
package com.qiyukf.unicorn.api;

import android.view.ViewGroup;

import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

public class Unicorn {
    private Unicorn() {
    }

    public static ServiceMessageFragment newServiceFragment(String title, ConsultSource source, ViewGroup entranceLayout) {
        return ServiceMessageFragment.newInstance(title, source);
    }
}
