package com.sydanor.discoveryclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP proxy for the proxy tests: CONNECT opens a tunnel, any other request is passed on
 * to the host of its absolute URL. It keeps the request lines it saw.
 */
public class TunnelProxy implements AutoCloseable {

	public final List<String> requestLines = new ArrayList<>();
	private final ServerSocket server = new ServerSocket(0);

	public TunnelProxy() throws IOException {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			String requestLine = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0];
			synchronized (requestLines) {
				requestLines.add(requestLine);
			}
			String target = requestLine.split(" ")[1];
			boolean connect = requestLine.startsWith("CONNECT ");
			String hostPort = connect ? target : target.replaceFirst("^http://", "").split("/")[0];
			try (Socket upstream = new Socket(hostPort.split(":")[0], Integer.parseInt(hostPort.split(":")[1]))) {
				if (connect) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					upstream.getOutputStream().write(head.toByteArray());
				}
				Thread back = new Thread(() -> pump(upstream, client));
				back.start();
				pump(client, upstream);
				back.join();
			}
		} catch (Exception e) {
			// the connection ended
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	public boolean saw(String text) {
		synchronized (requestLines) {
			return requestLines.stream().anyMatch(line -> line.contains(text));
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
