/*
 * Stand-in for the TV platform API com.tvos.common.vo.TvOsType: a plain replacement, not the
 * vendor's code. It holds only the value types the launcher uses.
 */
package com.tvos.common.vo;

/** Value types of the TV platform. */
public class TvOsType {
    private TvOsType() {
    }

    /** Output aspect ratio. */
    public enum EnumVideoArcType {
        E_16x9,
        E_AUTO
    }
}
