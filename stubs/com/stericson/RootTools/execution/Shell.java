/*
 * Stand-in for com.stericson.RootTools.execution.Shell: a small working replacement, not the
 * vendor's code. Each added command runs through /system/bin/sh (or /bin/sh) via ProcessBuilder.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Shell {
    /** How long one command may run before it is killed. */
    private static final long TIMEOUT_MS = 20000;

    private final String mShellPath;

    private Shell(String shellPath) {
        mShellPath = shellPath;
    }

    /** Finds the system shell. */
    public static Shell open() throws IOException {
        for (String p : new String[] {"/system/bin/sh", "/bin/sh"}) {
            if (new File(p).canExecute()) {
                return new Shell(p);
            }
        }
        throw new IOException("no shell found");
    }

    /**
     * Runs the command's lines in one shell, in order, and waits for it; stdout and stderr go to
     * the command's output, and its exit code to commandCompleted. Kills the shell, calls
     * commandTerminated and throws TimeoutException after TIMEOUT_MS.
     */
    public CommandCapture add(final CommandCapture command) throws IOException, TimeoutException {
        StringBuilder script = new StringBuilder();
        for (String line : command.getCommands()) {
            script.append(line).append('\n');
        }
        final Process process = new ProcessBuilder(mShellPath, "-c", script.toString())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        command.output(line);
                    }
                } catch (IOException e) {
                    // stream closed when the process was killed
                }
            }
        }, "Shell-" + command.getId());
        reader.start();
        try {
            if (!process.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroy();
                command.commandTerminated(command.getId(), "timed out");
                throw new TimeoutException("command " + command.getId() + " timed out");
            }
            reader.join(TIMEOUT_MS);
            command.commandCompleted(command.getId(), process.exitValue());
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        return command;
    }
}
