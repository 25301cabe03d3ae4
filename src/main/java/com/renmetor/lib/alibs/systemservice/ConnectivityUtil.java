package com.renmetor.lib.alibs.systemservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network state and identity of this box; the MAC is read from the kernel's interface files.
 */
public class ConnectivityUtil {

    private static final String SYS_NET = "/sys/class/net/";
    private static final String[] MAC_INTERFACES = {"eth0", "wlan0"};

    /**
     * True when there is an active network and it is connected (not merely connecting).
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager type of the active network (9 is Ethernet), or -1 when none is active.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * First non-loopback IPv4 address of eth0 or wlan0, or "" when there is none.
     */
    public static String getIpAddress() {
        for (String name : MAC_INTERFACES) {
            try {
                NetworkInterface intf = NetworkInterface.getByName(name);
                Enumeration<InetAddress> addrs = intf == null ? null : intf.getInetAddresses();
                while (addrs != null && addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && !addr.getHostAddress().contains(":")) {
                        return addr.getHostAddress();
                    }
                }
            } catch (SocketException e) {
                // next interface
            }
        }
        return "";
    }

    /**
     * MAC of eth0, else wlan0, else of the first other interface that has one; lower case without
     * colons, e.g. "001a2b3c4d5e". Returns "" when no MAC can be read.
     */
    public static String getMac() {
        for (String name : MAC_INTERFACES) {
            String mac = readSysMac(name);
            if (mac == null) {
                mac = macOf(name);
            }
            if (mac != null) {
                return mac;
            }
        }
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface intf = all.nextElement();
                if (!intf.isLoopback()) {
                    String mac = format(intf.getHardwareAddress());
                    if (mac != null) {
                        return mac;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Reads /sys/class/net/NAME/address; null when missing, unreadable or all zero. */
    private static String readSysMac(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(SYS_NET + name + "/address"));
            String line = reader.readLine();
            return line == null ? null : normalize(line);
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    private static String macOf(String name) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(name);
            return intf == null ? null : format(intf.getHardwareAddress());
        } catch (SocketException e) {
            return null;
        }
    }

    private static String format(byte[] addr) {
        if (addr == null || addr.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : addr) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return normalize(sb.toString());
    }

    /** "AA:BB:..." becomes "aabb..."; anything but 12 hex digits, or all zeros, gives null. */
    private static String normalize(String mac) {
        String s = mac.trim().replace(":", "").replace("-", "").toLowerCase();
        if (!s.matches("[0-9a-f]{12}") || "000000000000".equals(s)) {
            return null;
        }
        return s;
    }
}
