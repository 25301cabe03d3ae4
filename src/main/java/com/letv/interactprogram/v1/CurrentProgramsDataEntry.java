/*
 * Pairs an alias name with its current program, as one item of the current-programs response data
 * list.
 */
package com.letv.interactprogram.v1;

public class CurrentProgramsDataEntry {
    public String aliasName;

    public CurrentProgramEntry current;

    public String toString() {
        return String.format("%s, %s", aliasName, current.toString());
    }
}
