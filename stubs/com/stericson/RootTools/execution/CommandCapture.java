/*
 * Stand-in for com.stericson.RootTools.execution.CommandCapture: a small working replacement, not
 * the vendor's code. Collects the output of the shell lines it carries.
 */
package com.stericson.RootTools.execution;

public class CommandCapture {
    private final int mId;
    private final String[] mCommands;
    private final StringBuilder mOutput = new StringBuilder();

    public CommandCapture(int id, String... commands) {
        mId = id;
        mCommands = commands.clone();
    }

    int getId() {
        return mId;
    }

    String[] getCommands() {
        return mCommands;
    }

    synchronized void output(String line) {
        mOutput.append(line).append('\n');
    }

    /** Everything the command printed (stdout and stderr), one line per line. */
    @Override
    public synchronized String toString() {
        return mOutput.toString();
    }
}
