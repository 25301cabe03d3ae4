/*
 * Classification for Build IDs containing "V420R270". U disk detection repeats the default
 * pattern. An SD card is a volume whose mount point ends in the segment "external_sdcard", and the
 * external check adds two excluded mount points.
 */
package com.altetro.alibs.storage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * letv ui1.5 实现
 * 
 * 挂载点：external_sdcard 为 sd 卡
 */
class LetvUI1x5Strategy extends DefaultStrategy {

    @Override
    public boolean isUDisk(VolumeInfo volumeInfo) {
        String device = volumeInfo.getDevice();
        if (device != null) {
            File dirName = new File(volumeInfo.getMountPoint());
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
        String device = volumeInfo.getDevice();
        if (device != null) {
            File dirName = new File(volumeInfo.getMountPoint());
            // Only the last path segment is compared, so "/mnt/external_sdcard" and
            // "/storage/external_sdcard" both count.
            if (dirName.getName().equals("external_sdcard")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isExternal(VolumeInfo volumeInfo) {
        // Example: device "/dev/block/vold/179:97" mounted at "/storage/sdcard0" gives false
        // despite "vold". The same device at "/mnt/usb/sda1" gives true.
        return volumeInfo.getDevice().contains("vold") && !volumeInfo.getMountPoint().equals("/storage/sdcard0")
                && !volumeInfo.getMountPoint().equals("/mnt/secure/asec");
    }
}
