/*
 * Shows the device's capacity figures. On every resume it builds a CapacitySource, reads seven
 * counts and writes each as decimal text into the row view with the matching id.
 */
package com.quanetia.android.module.settings.activity.app;

import android.os.Bundle;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.provider.CapacitySource;

/**
 * Capacity: how many people, templates, cards, list entries and event logs the device holds.
 */
public class SettingsCapacityActivity extends ZKBioIdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_capacity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counts are read in onResume rather than onCreate, so coming back from screens that
        // add or delete data shows current numbers.
        CapacitySource source = new CapacitySource(this);
        setCount(R.id.capacity_personnel, source.getPersonnelCount());
        setCount(R.id.capacity_face, source.getFaceCount());
        setCount(R.id.capacity_fingerprint, source.getFingerprintCount());
        setCount(R.id.capacity_card, source.getCardCount());
        setCount(R.id.capacity_blacklist, source.getBlacklistCount());
        setCount(R.id.capacity_whitelist, source.getWhitelistCount());
        setCount(R.id.capacity_event_log, source.getEventLogCount());
    }

    /**
     * Each id must name an ArrowRowView in the layout, or the cast fails. A count of 1234 is shown
     * as "1234".
     */
    private void setCount(int id, long count) {
        ((ArrowRowView) findViewById(id)).setValue(String.valueOf(count));
    }
}
