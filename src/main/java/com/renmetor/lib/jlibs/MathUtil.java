/*
 * Works out how many rows a grid needs for a given item count and column count.
 */
package com.renmetor.lib.jlibs;

public class MathUtil {

    /**
     * 得到矩阵的行数。
     */
    public static int getRowCount(int count, int colCount) {
        int rowCount = count / colCount;
        // Rounds up for a partial last row: 10 items in 3 columns give 10/3 = 3 with remainder 1,
        // so 4 rows; a colCount of 0 throws ArithmeticException.
        if (count % colCount != 0) {
            rowCount++;
        }
        return rowCount;
    }

}
