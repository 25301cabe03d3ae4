/*
 * Classification for Build IDs containing "V440R270". An SD card is any volume whose last mount
 * point segment is "sdcard" plus digits, such as "/storage/sdcard1". U disk detection comes from
 * DefaultStrategy.
 */
package com.altetro.alibs.storage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UI 2.3 实现
 * 
 * 挂载点：sdcard[0-9]+ 为 SD 卡
 */
class LetvUI2x3Strategy extends DefaultStrategy {
    /*
     * SDCARD挂载点：sdcard[0-9]+
     */
    @Override
    public boolean isSDCard(VolumeInfo volumeInfo) {
        if (volumeInfo.getDevice() != null) {
            File dirName = new File(volumeInfo.getMountPoint());
            Pattern pdisk = Pattern.compile("sdcard[0-9]+");
            Matcher mdisk = pdisk.matcher(dirName.getName());
            if (mdisk.matches()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isExternal(VolumeInfo volumeInfo) {
        // Delegates unchanged, so it keeps the default "vold" rule.
        return super.isExternal(volumeInfo);
    }
}
