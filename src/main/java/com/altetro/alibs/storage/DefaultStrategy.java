/*
 * Fallback classification of mount volumes. A volume is a U disk when its device is set and the
 * last segment of its mount point looks like "sda1". It is never an SD card, and it is external
 * when the device path contains "vold".
 */
package com.altetro.alibs.storage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 默认实现
 */
public class DefaultStrategy implements StorageStrategy {

    @Override
    public boolean isUDisk(VolumeInfo volumeInfo) {
        String device = volumeInfo.getDevice();
        if (device != null) {
            File dirName = new File(volumeInfo.getMountPoint());
            // Exactly one letter after "sd", then at least one digit: "sda1" and "sdb12" match,
            // but "sda" and "sdcard0" do not.
            Pattern pdisk = Pattern.compile("sd[a-z]{1,1}[0-9]+");
            Matcher mdisk = pdisk.matcher(dirName.getName());
            if (mdisk.matches()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSDCard(VolumeInfo volumeInfo) {
        return false;
    }

    @Override
    public boolean isExternal(VolumeInfo volumeInfo) {
        return volumeInfo.getDevice().contains("vold");
    }

}
