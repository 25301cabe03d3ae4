/*
 * Checks that a list is non-null and that an index lies within its bounds.
 */
package com.altetro.jlibs.utils;

import java.util.List;

public class DataUtil{

    public static boolean isValidIndex(List aList, int index){
        return aList!=null&&index>=0&&index<aList.size();
    }
}
