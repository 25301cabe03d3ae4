package com.altetro.alibs.runtime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands and collects what they print.
 */
public class RtUtils {

	/**
	 * Runs the command (split on white space, no shell) and returns its standard output, one
	 * entry per line. Error output is read on its own thread, so that a full error pipe cannot
	 * stall the command, and dropped.
	 *
	 * @throws IOException when the command cannot be started or its output read
	 */
	public static List<String> execResultWithLines(String command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		List<String> lines = new ArrayList<String>();
		try {
			process.getOutputStream().close();
			final InputStream error = process.getErrorStream();
			Thread errorReader = new Thread() {
				@Override
				public void run() {
					try {
						drain(error);
					} catch (IOException e) {
						// the error output is dropped either way
					}
				}
			};
			errorReader.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			errorReader.join();
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			process.destroy();
		}
		return lines;
	}

	private static void drain(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		while (in.read(buf) != -1) {
			// discard
		}
		in.close();
	}
}
