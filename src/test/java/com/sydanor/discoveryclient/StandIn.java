package com.sydanor.discoveryclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in Discovery Application of stubs/, run as a child process on free ports.
 */
public class StandIn implements AutoCloseable {

	public final int port;
	public final int livePort;
	public final Path data;
	private final Process process;
	/**
	 * Holds every line printed so far. It is shared between the reader thread and test threads, so
	 * it is touched only inside synchronized (lines).
	 */
	private final List<String> lines = new ArrayList<>();

	public StandIn(Path data, String... options) throws Exception {
		// Uses two ports that were free at the moment of the call.
		this(data, freePort(), freePort(), options);
	}

	public StandIn(Path data, int port, int livePort, String... options) throws Exception {
		this.port = port;
		this.livePort = livePort;
		this.data = data;
		// The java launcher runs the source file directly, and the path is relative, so it
		// resolves against the test JVM's working directory.
		List<String> command = new ArrayList<>(List.of(TestHome.javaCommand(), "stubs/DiscoveryApplicationStandIn.java",
				"--port", String.valueOf(port), "--live-port", String.valueOf(livePort), "--data", data.toString()));
		command.addAll(List.of(options));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reads until the end of the stream. An IOException means the child's output closed, and
		// the thread simply ends.
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = out.readLine()) != null) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (IOException e) {
				// the stand-in ended
			}
		});
		// As a daemon, a leftover reader never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Waits up to 60 seconds for the startup line; otherwise the exception carries everything
		// printed so far.
		if (!awaitLine("stand-in:", 60)) {
			throw new IllegalStateException("stand-in did not start: " + output());
		}
	}

	/**
	 * Points the config of the given home at this stand-in.
	 */
	public void configure(Path home) throws IOException {
		TestHome.setConfig(home, "daServicePort", String.valueOf(port));
		TestHome.setConfig(home, "liveConnectionServerPort", String.valueOf(livePort));
	}

	public boolean awaitLine(String text, long seconds) throws InterruptedException {
		// Polls through TestHome.waitFor until some line contains the text or the seconds run out.
		return TestHome.waitFor(() -> count(text) > 0, seconds);
	}

	public int count(String text) {
		synchronized (lines) {
			// Counts lines containing the text anywhere, so a short fragment can match more than
			// one kind of line.
			return (int) lines.stream().filter(line -> line.contains(text)).count();
		}
	}

	public String output() {
		synchronized (lines) {
			return String.join("\n", lines);
		}
	}

	public static int freePort() throws IOException {
		// Port 0 asks the OS for any free port. The socket closes at once, so the port is released
		// for the child to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
