/*
 * Stand-in for the Baidu CyberPlayer helper com.baidu.cyberplayer.utils.VersionManager: a small
 * working replacement, not the vendor's code. It tells the CPU type from the device ABI list and
 * answers the download URL of the decoder libraries for a CPU type on the stand-in web server
 * (stubs/stubserver), which serves them as a zip; an unknown type has no URL.
 */
package com.baidu.cyberplayer.utils;

import android.os.Build;

import java.util.Locale;

/** Answers on a background thread, as the vendor's network calls do. */
public class VersionManager {
    /** Status passed with a successful answer. */
    public static final int STATUS_OK = 0;
    /** Status passed when no download URL can be given. */
    public static final int STATUS_NO_URL = -1;

    /** The host that serves the decoder libraries. */
    private static final String DOWNLOAD_HOST = "http://sdk.cyberplayer.example";

    private static VersionManager sInstance;

    public enum CPU_TYPE {
        ARMV5_NORMAL, ARMV6_NORMAL, ARMV7_VFP, ARMV7_NEON, ARM64, X86_NORMAL, X86_64, MIPS_NORMAL, UNKNOWN
    }

    public interface RequestCpuTypeAndFeatureCallback {
        void onComplete(CPU_TYPE cpuType, int statusCode);
    }

    public interface RequestDownloadUrlForCurrentVersionCallback {
        void onComplete(String downloadUrl, int statusCode);
    }

    private VersionManager() {
    }

    public static synchronized VersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new VersionManager();
        }
        return sInstance;
    }

    /** timeoutMs, ak and sk are accepted for the call shape; the answer is local. */
    public void getCurrentSystemCpuTypeAndFeature(int timeoutMs, String ak, String sk,
            final RequestCpuTypeAndFeatureCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CPU_TYPE type = detectCpuType();
                callback.onComplete(type, type == CPU_TYPE.UNKNOWN ? STATUS_NO_URL : STATUS_OK);
            }
        }, "VersionManager-cpu").start();
    }

    public void getDownloadUrlForCurrentVersion(int timeoutMs, CPU_TYPE cpuType, String ak, String sk,
            final RequestDownloadUrlForCurrentVersionCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cpuType == null || cpuType == CPU_TYPE.UNKNOWN) {
                    callback.onComplete(null, STATUS_NO_URL);
                } else {
                    callback.onComplete(DOWNLOAD_HOST + "/cyberplayer/" + cpuType.name() + ".zip", STATUS_OK);
                }
            }
        }, "VersionManager-url").start();
    }

    static CPU_TYPE detectCpuType() {
        String abi = null;
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0) {
            abi = abis[0];
        }
        if (abi == null) {
            abi = System.getProperty("os.arch", "");
        }
        abi = abi.toLowerCase(Locale.US);
        if (abi.startsWith("arm64") || abi.startsWith("aarch64")) {
            return CPU_TYPE.ARM64;
        } else if (abi.startsWith("armeabi-v7a") || abi.startsWith("armv7")) {
            return CPU_TYPE.ARMV7_NEON;
        } else if (abi.startsWith("armv6")) {
            return CPU_TYPE.ARMV6_NORMAL;
        } else if (abi.startsWith("armeabi") || abi.startsWith("arm")) {
            return CPU_TYPE.ARMV5_NORMAL;
        } else if (abi.equals("x86_64") || abi.equals("amd64")) {
            return CPU_TYPE.X86_64;
        } else if (abi.startsWith("x86") || abi.matches("i[3-6]86")) {
            return CPU_TYPE.X86_NORMAL;
        } else if (abi.startsWith("mips")) {
            return CPU_TYPE.MIPS_NORMAL;
        }
        return CPU_TYPE.UNKNOWN;
    }
}
