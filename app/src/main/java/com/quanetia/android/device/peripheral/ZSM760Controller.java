/*
 * Drives GPIO power lines by writing a level into a gpioctl file under a matching directory in
 * sys/devices. setGpioHigh() and setGpioLow() hold a single permit, so their writes never
 * interleave. setGpioLow() also refuses to drive the same line low again within five seconds of
 * its last low write, tracked per line in a map that setGpioHigh() never touches.
 */
package com.quanetia.android.device.peripheral;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.Semaphore;

public class ZSM760Controller {
    private static final String TAG = "ZSM760Controller";

    private static volatile ZSM760Controller sInstance = null;
    /**
     * Maps a line number to the wall-clock millis of its last low write; read and written only
     * while holding mLock.
     */
    private ArrayMap<Integer, Long> mGpioLowLongMap = new ArrayMap<>();
    private Semaphore mLock = new Semaphore(1);

    private static final int GPIO_SET_INTERVAL = 5 * 1000;

    public static final int LEVEL_HIGH = 1;
    public static final int LEVEL_LOW = 0;

    private ZSM760Controller() {
    }

    public static ZSM760Controller getInstance() {
        if (sInstance == null) {
            synchronized (ZSM760Controller.class) {
                if (sInstance == null) {
                    sInstance = new ZSM760Controller();
                }
            }
        }

        return sInstance;
    }

    /**
     * Scans only the direct children of dir and returns the first directory whose lowercased path
     * contains "tech_gpiopower" plus the number, not followed by another digit, so gpio 1 does not
     * match a name for 12. Returns null when dir is not a directory or is empty.
     */
    private String getGpioFilePath(File dir, int gpio) {
        if (!dir.isDirectory()) {
            return null;
        }


        File[] files = dir.listFiles();

        if (files == null
                || files.length <= 0) {
            return null;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                String filepath = file.getAbsolutePath().toLowerCase();
                // matches() must cover the whole path, so the name may appear anywhere before the
                // number but only a non-digit may follow it.
                if (filepath.matches(".*tech_gpiopower" + gpio + "(\\D.*)?")) {
                    return filepath;
                }
            }
        }

        return null;
    }

    private void setGpio(int gpio, int level) {
        // Relative path, resolved against the process working directory.
        File file = new File("sys/devices");
        String path = getGpioFilePath(file, gpio);

        if (TextUtils.isEmpty(path)) {
            return;
        }

        Log.i(TAG, "Gpio path to set:" + path);

        OutputStreamWriter writer = null;

        try {
            // Writes the level as the text 1 or 0; write errors are only logged, so callers cannot
            // tell whether it took effect.
            writer = new OutputStreamWriter(new FileOutputStream(path + "/gpioctl"));
            writer.write(String.valueOf(level));
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "Set gpio failed for " + path + ":" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public boolean setGpioHigh(int gpio) {
        try {
            // Waits without reacting to interruption, so the permit is held when finally releases
            // it.
            mLock.acquireUninterruptibly();
            setGpio(gpio, LEVEL_HIGH);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }

        return true;
    }

    public boolean setGpioLow(int gpio) {
        try {
            mLock.acquireUninterruptibly();
            if (mGpioLowLongMap.containsKey(gpio)) {
                long lasttime = mGpioLowLongMap.get(gpio);
                // Example: last low at 10000 ms and a call at 13000 gives 3000 < 5000, so it
                // returns false without writing; at 15000 the gap equals the limit and the write
                // goes ahead. abs() also counts a backward clock jump as elapsed time.
                if (Math.abs(System.currentTimeMillis() - lasttime) < GPIO_SET_INTERVAL) {
                    return false;
                }
            }

            setGpio(gpio, LEVEL_LOW);
            // The timestamp is recorded even if the write failed, since setGpio reports nothing.
            mGpioLowLongMap.put(gpio, System.currentTimeMillis());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }

        return true;
    }

}
