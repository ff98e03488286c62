/*
 * Writes a timestamp, in epoch milliseconds, taken from the intent to the device's hardware RTC
 * and then to RtcClock.
 */
package com.quanetia.android.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.device.peripheral.PeripheralManager;

import java.util.Calendar;

public class SyncTimeService extends IntentService {
    public SyncTimeService() {
        super(SyncTimeService.class.getName());
    }

    public SyncTimeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        long ts = intent.getLongExtra("timestamp", -1);
        // -1 also marks a missing extra, so a timestamp of exactly -1 is ignored as well.
        if (ts == -1) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Fields are split in the default time zone. Calendar months start at 0, hence the +1 for
        // setRtc: March gives 2 + 1 = 3.
        calendar.setTimeInMillis(ts);

        PeripheralManager peripheralManager = PeripheralManager.getInstance();
        peripheralManager.setRtc(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        // The hardware RTC is set before RtcClock, and both take the same calendar value.
        RtcClock.getInstance().setCurrentTimeMillis(this, calendar.getTimeInMillis());
    }
}
