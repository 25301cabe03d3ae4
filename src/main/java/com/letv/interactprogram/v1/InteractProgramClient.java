/*
 * Contract for asynchronous program queries: each method sends a request for the given alias names
 * and reports the outcome through the supplied callback.
 */
package com.letv.interactprogram.v1;

import java.util.Date;
import java.util.List;

public interface InteractProgramClient {
    public void requestProgramList(List<String> aliasNames, Date date, final OnResponseInteractProgramList cb);

    public void requestCurrentPrograms(List<String> aliasNames, Long timestamp, boolean isSearch, final OnResponseCurrentPrograms cb);
}
