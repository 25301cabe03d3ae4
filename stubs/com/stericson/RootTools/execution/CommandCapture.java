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

    /** Called once the command's shell has ended, with its exit code. */
    public void commandCompleted(int id, int exitCode) {
    }

    /** Called when the command's shell was killed before it ended. */
    public void commandTerminated(int id, String reason) {
    }

    /** Everything the command printed (stdout and stderr), one line per line. */
    @Override
    public synchronized String toString() {
        return mOutput.toString();
    }
}
