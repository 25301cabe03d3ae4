/*
 * Gson target pairing a channel tvId with the program now on air.
 */
package com.altetro.live.channels.json;

import com.google.gson.annotations.Expose;

/**
 * 
 * Json data entry
 *
 */
public class CaboxCurrentProgramDataEntry {

    @Expose
    private int tvId;

    /**
     *
     * @return
     *     The tvId
     */
    public int getTvId() {
        return tvId;
    }

    @Expose
    private CaboxCurrentProgramEntry current;

    /**
     * 
     * @return
     *     The current program
     */
    public CaboxCurrentProgramEntry getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Requires current to be non-null; a response entry without a current object makes this
        // throw NullPointerException.
        String str = String.format("[%s]{%s}", getClass().getSimpleName(), current.toString());
        return str;
    }
}
