/*
 * One alias name with its list of scheduled programs, as parsed by Gson from the program-list
 * response.
 */
package com.letv.interactprogram.v1;

import java.util.List;

public class ProgramListDataEntry {
    public String   aliasName;
    public List<ProgramListEntry> programList;
}
