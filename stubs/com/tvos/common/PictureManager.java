/*
 * Stand-in for the TV platform API com.tvos.common.PictureManager: a plain replacement, not the
 * vendor's code. It keeps the picture settings it is given, as the device would, without a panel to
 * apply them to.
 */
package com.tvos.common;

import com.tvos.common.exception.TvCommonException;
import com.tvos.common.vo.TvOsType;

/** Picture settings of the TV output. */
public class PictureManager {
    private TvOsType.EnumVideoArcType mAspectRatio = TvOsType.EnumVideoArcType.E_AUTO;

    PictureManager() {
    }

    /** Sets the output aspect ratio; a null ratio is refused like an invalid device argument. */
    public synchronized void setAspectRatio(TvOsType.EnumVideoArcType ratio) throws TvCommonException {
        if (ratio == null) {
            throw new TvCommonException("aspect ratio is null");
        }
        mAspectRatio = ratio;
    }
}
