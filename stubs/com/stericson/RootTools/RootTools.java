/*
 * Stand-in for com.stericson.RootTools.RootTools: a small working replacement, not the vendor's
 * code. Root counts as available when an executable `su` is found on the PATH.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;

public final class RootTools {
    private RootTools() {
    }

    /** True when some PATH directory holds an executable `su`. */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.length() > 0) {
                File su = new File(dir, "su");
                if (su.isFile() && su.canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a shell. Asking for root fails with RootDeniedException when no `su` is found;
     * commands always run through the plain system shell (see Shell).
     */
    public static Shell getShell(boolean root) throws IOException, RootDeniedException {
        if (root && !isRootAvailable()) {
            throw new RootDeniedException("no su binary on PATH");
        }
        return Shell.open();
    }
}
