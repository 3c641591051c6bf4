/*
 * Inflates activity_main, finds the home screen's buttons once, and routes their clicks to a
 * MainActivity.ClickHandler given through setHandler. unbind removes those listeners again.
 * businessEntry is public and is not wired by setHandler, so the caller sets its click.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.MainActivity;

/**
 * The views of activity_main found once (in place of the data-binding runtime); setHandler wires
 * the home buttons to the handler.
 */
public class MainActivityBinding {
    /**
     * root is public as well as returned by getRoot.
     */
    public final View root;
    public final View businessEntry;
    private final View searchOn;
    private final View searchOff;
    private final View payRule;
    private final View photoSelect;

    private MainActivityBinding(View root) {
        this.root = root;
        businessEntry = root.findViewById(R.id.business_entry);
        searchOn = root.findViewById(R.id.main_search_switch_on);
        searchOff = root.findViewById(R.id.main_search_switch_off);
        payRule = root.findViewById(R.id.main_pay_rule);
        photoSelect = root.findViewById(R.id.main_photo_select);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return new MainActivityBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Each listener calls the handler captured here. Calling setHandler again replaces all four
     * listeners.
     */
    public void setHandler(final MainActivity.ClickHandler handler) {
        searchOn.setOnClickListener(v -> handler.openSearchFromSwitchOn());
        searchOff.setOnClickListener(v -> handler.openSearchFromSwitchOff());
        payRule.setOnClickListener(v -> handler.openPayRule());
        photoSelect.setOnClickListener(v -> handler.openPhotoSelect());
    }

    /** Drops the click handlers. */
    public void unbind() {
        // businessEntry is included, so unbind also clears any listener the caller put on it.
        // Afterwards none of these views holds a reference to the handler.
        for (View v : new View[]{searchOn, searchOff, payRule, photoSelect, businessEntry}) {
            v.setOnClickListener(null);
        }
    }
}
