package com.altetro.jlibs.utils;

public class MathUtil {

    /**
     * Number of rows needed to lay out count items in colCount columns.
     */
    public static int getRowCount(int count, int colCount){

        // Rounds up: 7 items in 3 columns is 2 plus 1, so 3 rows; colCount 0 throws
        // ArithmeticException.
        int rowCount = count/colCount;
        if(count%colCount!=0)       rowCount++;
        return rowCount;
    }
}
