package com.sydanor.discoveryclient;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An agent home for a test: the files of src/main/dist copied into a folder, which becomes the
 * home of the classes the test calls.
 */
public class TestHome {

	public static Path create(Path dir) throws IOException {
		Path dist = Paths.get("src/main/dist");
		try (Stream<Path> files = Files.walk(dist)) {
			for (Path source : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(dist.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		use(dir);
		return dir;
	}

	/**
	 * Makes dir the home of this JVM's agent classes and loads its config.properties.
	 */
	public static void use(Path dir) {
		DiscoveryClient.DISCOVERY_CLIENT_HOME = dir.toString();
		DiscoveryClient.properties = DiscoveryUtils.loadConfigFile();
	}

	/**
	 * Sets key=value in config/config.properties, replacing the key's line, commented or not, or
	 * adding one; a null value removes the key.
	 */
	public static void setConfig(Path home, String key, String value) throws IOException {
		Path config = home.resolve("config/config.properties");
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(config)) {
			if (!line.startsWith(key + "=") && !line.startsWith("#" + key + "=")) {
				lines.add(line);
			}
		}
		if (value != null) {
			lines.add(key + "=" + value);
		}
		Files.write(config, lines);
		if (home.toString().equals(DiscoveryClient.DISCOVERY_CLIENT_HOME)) {
			DiscoveryClient.properties = DiscoveryUtils.loadConfigFile();
		}
	}

	public static void zip(Path zip, Map<String, String> entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue().getBytes());
				out.closeEntry();
			}
		}
	}

	public static String javaCommand() {
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	public static boolean waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (System.nanoTime() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(200);
		}
		return condition.getAsBoolean();
	}

	public static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			return "";
		}
	}
}
