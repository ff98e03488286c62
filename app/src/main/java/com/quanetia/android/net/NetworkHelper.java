/*
 * Static helpers for network state, Wi-Fi switching and the device's own IPv4 and hardware
 * addresses. Methods that take a Context look up system services through its application context
 * and return false or null when the context is null. toggleWiFiSync blocks its thread while
 * polling, for up to about ten seconds, so it should not run on the main thread. The address
 * helpers read NetworkInterface directly and catch their own failures, returning null.
 */
package com.quanetia.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Network state, Wi-Fi switching and the device's own addresses.
 */
public class NetworkHelper {

    /** How long toggleWiFiSync waits for Wi-Fi to reach the asked state. */
    private static final long WIFI_TOGGLE_TIMEOUT_MS = 10 * 1000;
    /**
     * With the ten-second timeout this gives roughly 100 checks of the Wi-Fi state at most.
     */
    private static final long WIFI_POLL_INTERVAL_MS = 100;

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private NetworkHelper() {
        throw new AssertionError();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        // Null comes back for a null context, a missing ConnectivityManager or no default network,
        // and each gives false.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network that is available (connected or connecting).
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Switches Wi-Fi on or off and waits until it is in that state, at most ten seconds. Returns
     * true when Wi-Fi reached the state.
     */
    public static boolean toggleWiFiSync(Context context, boolean enabled) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        // Already in the asked state: nothing is toggled and nothing is awaited.
        if (wifiManager.isWifiEnabled() == enabled) {
            return true;
        }
        // A false return means the system refused the request, which Android 10 and later do for
        // most apps, so the method gives up without polling.
        if (!wifiManager.setWifiEnabled(enabled)) {
            return false;
        }
        // Only the final ENABLED or DISABLED state counts; the ENABLING and DISABLING states keep
        // the loop going.
        int target = enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        // uptimeMillis is monotonic, so a wall-clock change cannot shorten or stretch the wait.
        long deadline = SystemClock.uptimeMillis() + WIFI_TOGGLE_TIMEOUT_MS;
        while (wifiManager.getWifiState() != target) {
            // Checked before each sleep, so a failure is reported at most one interval late, about
            // 10.1 s after the start.
            if (SystemClock.uptimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(WIFI_POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * The first IPv4 address of an interface that is up and is not loopback, or null.
     */
    public static String getLocalIPv4Address() {
        try {
            // A null enumeration makes Collections.list throw NullPointerException, which is
            // caught below and yields null.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; "first" follows the system's enumeration order,
                    // which can differ between calls.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The hardware address of wlan0, else eth0, else the first interface that has one, as
     * "aa:bb:cc:dd:ee:ff"; null when none has one.
     */
    public static String getMacAddress() {
        try {
            String[] preferred = {"wlan0", "eth0"};
            for (String name : preferred) {
                // getByName gives null for an absent interface, and formatMac turns that into null
                // so the next name is tried.
                String mac = formatMac(NetworkInterface.getByName(name));
                if (mac != null) {
                    return mac;
                }
            }
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                String mac = formatMac(networkInterface);
                if (mac != null) {
                    return mac;
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String formatMac(NetworkInterface networkInterface) throws SocketException {
        if (networkInterface == null) {
            return null;
        }
        byte[] address = networkInterface.getHardwareAddress();
        // Interfaces without a hardware address, such as some virtual ones, yield null and are
        // passed over.
        if (address == null || address.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 prints "ff"; %02x
            // pads 0x0A to "0a".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager getWifiManager(Context context) {
        if (context == null) {
            return null;
        }
        // Looking the service up from the application context keeps WifiManager from holding an
        // Activity, which it leaks on older Android versions.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
