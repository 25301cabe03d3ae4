/*
 * Turns one space-separated mount table line into a device, a mount point and a filesystem. Its
 * type questions are answered by the strategy from StorageStrategyFactory. parseLine returns null
 * when the line has fewer than three tokens.
 */
package com.altetro.alibs.storage;

import java.util.StringTokenizer;

public class VolumeInfo {

    private String mountPoint;
    private String device;
    String fileSystem;

    VolumeInfo(String device, String mountPoint, String fileSystem) {
        this.device = device;
        setMountPoint(mountPoint);
        this.fileSystem = fileSystem;
    }

    public static VolumeInfo parseLine(String line) {
        VolumeInfo mi = null;
        StringTokenizer st = new StringTokenizer(line, " ");
        String device = null;
        String mountPoint = null;
        String fileSystem = null;

        /**
         * 格式： /dev/block/vold/179:97 /mnt/usb/sda1 vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1000, fmask=0002,dmask=0002,allow_utime=0020,codepage=cp936, iocharset=utf8,shortname=mixed,utf8,errors=remount-ro 0 0
         */

        device = st.nextToken();
        // The unguarded nextToken above throws NoSuchElementException on an empty or all-space
        // line. The following tokens are fetched only if present.
        if (st.hasMoreElements()) {
            mountPoint = st.nextToken();
        }
        if (st.hasMoreElements()) {
            fileSystem = st.nextToken();
        }

        // Example: "/dev/block/vold/179:97 /mnt/usb/sda1 vfat rw,... 0 0" gives the device
        // "/dev/block/vold/179:97", the mount point "/mnt/usb/sda1" and the filesystem "vfat".
        // Mount options and the trailing fields are ignored.
        if (device != null && mountPoint != null && fileSystem != null) {
            mi = new VolumeInfo(device, mountPoint, fileSystem);
        }
        return mi;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nMountInfo:{\r\n").append("device: " + getDevice() + "\r\n").append("mountPoint: " + getMountPoint() + "\r\n")
                .append("fileSystem: " + fileSystem + "\r\n");
        String desc = null;
        if (isUDisk()) {
            desc = "U disk";
        }
        // This check runs after the U disk check, so "SD card" wins if both are true. If neither
        // is true, the type prints as "null".
        if (isSDCard()) {
            desc = "SD card";
        }
        sb.append("type: " + desc + "\r\n").append("}\r\n");
        return sb.toString();
    }

    /**
     * 是否是外部设备
     */
    public boolean isExternal() {
        return StorageStrategyFactory.getInstance().isExternal(this);
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    /**
     * 是否是 U 盘
     */
    public boolean isUDisk() {
        return StorageStrategyFactory.getInstance().isUDisk(this);
    }

    /**
     * 是否是SD卡
     */
    public boolean isSDCard() {
        return StorageStrategyFactory.getInstance().isSDCard(this);
    }

    public String getDevice() {
        return device;
    }
}
