package com.sydanor.discoveryclient.CommandRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Copies a process stream into a file, line by line. CommandRunner starts one for standard output
 * and one for standard error on the same file, so each line is appended under a shared lock.
 */
public class StreamConsumer extends Thread {

	private static final Object FILE_LOCK = new Object();

	private final InputStream inputStream;
	private final File outputFile;

	public StreamConsumer(InputStream inputStream, File outputFile) {
		this.inputStream = inputStream;
		this.outputFile = outputFile;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				synchronized (FILE_LOCK) {
					try (FileWriter writer = new FileWriter(outputFile, true)) {
						writer.write(line + System.lineSeparator());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
