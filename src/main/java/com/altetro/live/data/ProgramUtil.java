/*
 * Three lookups on a schedule sorted by begin time, all against the current clock. Each one checks
 * the middle entry first. If now is after that entry's begin time, it scans forward; if before, it
 * scans backward. If now equals it exactly, it answers from the middle entry directly. An empty or
 * null list gives null or -1.
 */
package com.altetro.live.data;

import com.altetro.jlibs.utils.DataUtil;

import java.util.Calendar;
import java.util.List;

public class ProgramUtil {
    /**
     * Example: programs 8–9, 9–10 and 10–11, with the middle at index 1. At 9:30, now is after 9,
     * so the forward scan finds 9–10, which ends after 9:30. At 8:30, now is before 9, so the
     * backward scan stops at 8–9, which began before 8:30. After every end time, or before every
     * begin time, the result is null.
     */
    public static ProgramData getCurrentProgram(List<ProgramData> programList) {
        ProgramData res = null;
        if(programList == null || programList.size() == 0) {
            return res;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis() ;
        int middle = programList.size() / 2;
        ProgramData p = programList.get(middle);
        if (currentTime > p.getBeginTimeMs()) {
            // after
            for (int i = middle; i < programList.size(); i++) {
                ProgramData program = programList.get(i);

                if(program.getEndTimeMs() > currentTime
                        ) {
                    res = programList.get(i);
                    break;
                }else if(program.getBeginTimeMs() > currentTime) {
                    // Reached when the schedule has a gap and the next program has not started, so
                    // the earlier entry is returned. This can't fire at i == middle, because that
                    // entry begins before now, so i - 1 stays in range.
                    res = programList.get(i - 1);
                    break;
                }
            }
        } else if (currentTime < p.getBeginTimeMs()) {
            // before
            for (int i = middle; i >= 0; i--) {
                ProgramData program = programList.get(i);

                if(program.getBeginTimeMs() < currentTime) {
                    res = program ;
                    break;
                }
            }
        }else {
            res = p;
        }
        return res;
    }

    /**
     * Same search as getCurrentProgram, with two differences. The forward scan has no gap case, so
     * it returns the first entry that ends after now even if that entry starts later. The backward
     * scan starts at middle - 1, because the middle entry is already known to begin after now.
     * Returns -1 when nothing is found.
     */
    public static int getCurrentProgramIndex(List<ProgramData> programList) {
        int res =  -1;
        if(programList == null || programList.size() == 0) {
            return res;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis() ;
        int middle = programList.size() / 2;
        ProgramData p = programList.get(middle);
        if (currentTime > p.getBeginTimeMs()) {
            // after
            for (int i = middle; i < programList.size(); i++) {
                ProgramData program = programList.get(i);

                if(program.getEndTimeMs() > currentTime
                        ) {
                    res = i;
                    break;
                }
            }
        } else if (currentTime < p.getBeginTimeMs()) {
            // before
            for (int i = middle - 1; i >= 0; i--) {
                ProgramData program = programList.get(i);
                if(program.getBeginTimeMs() < currentTime) {
                    res = i ;
                    break;
                }
            }
        }else {
            res = middle;
        }
        return res;
    }

    /**
     * Example: programs 8–9, 9–10 and 10–11. At 9:30 the forward scan finds 9–10 still running and
     * returns 10–11. At 8:30 the backward scan stops at 8–9 and returns the entry after it. When
     * the running program is the last one, the scan passes it and the result is null. Before every
     * begin time, the result is also null.
     */
    public static ProgramData getNextProgram(List<ProgramData> programList) {
        ProgramData res = null;
        if(programList == null || programList.size() == 0) {
            return res;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis() ;
        int middle = programList.size() / 2;
        ProgramData p = programList.get(middle);
        if (currentTime > p.getBeginTimeMs()) {
            // after
            for (int i = middle; i < programList.size(); i++) {
                ProgramData program = programList.get(i);

                if(program.getEndTimeMs() > currentTime
                        && DataUtil.isValidIndex(programList, i + 1)) {
                    res = programList.get(i + 1);
                    break;
                }else if(program.getBeginTimeMs() > currentTime) {
                    res = programList.get(i);
                    break;
                }
            }
        } else if (currentTime < p.getBeginTimeMs()) {
            // before
            for (int i = middle; i >= 0; i--) {
                ProgramData program = programList.get(i);

                if(program.getBeginTimeMs() < currentTime) {
                    // i + 1 is at most middle here, so the index stays in range.
                    res = programList.get(i + 1);
                    break;
                }
            }
        }else {
            if (DataUtil.isValidIndex(programList, middle + 1)) {
                res = programList.get(middle + 1) ;
            }
        }
        return res;
    }
}
