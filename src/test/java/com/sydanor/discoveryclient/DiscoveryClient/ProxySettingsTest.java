/*
 * Writes small config files and checks that checkKeyInProperties reports each key's state as a
 * string: COMMENTED, EMPTY, FOUND with the value, NOT_FOUND, or ERROR with detail when the file
 * cannot be read. The second file checks that an uncommented line wins over a commented line for
 * the same key, in both the agent's reader and the update program's reader.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sydanor.discoveryagentupdate.Utils;
import com.sydanor.discoveryclient.TestHome;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxySettingsTest {

	@TempDir
	Path home;

	@Test
	void proxyKeysAreAnsweredByTheirState() throws Exception {
		TestHome.use(home);
		Path config = home.resolve("config.properties");
		Files.writeString(config, "#ProxyHost=proxy\nProxyPort=\nProxyUserName=agent\n");
		assertEquals("COMMENTED", DiscoveryUtils.checkKeyInProperties(config.toString(), "ProxyHost"));
		assertEquals("EMPTY", DiscoveryUtils.checkKeyInProperties(config.toString(), "ProxyPort"));
		assertEquals("FOUND:agent", DiscoveryUtils.checkKeyInProperties(config.toString(), "ProxyUserName"));
		assertEquals("NOT_FOUND", DiscoveryUtils.checkKeyInProperties(config.toString(), "ProxyPassWord"));
		// Only the first six characters are compared, because the text after ERROR: is not fixed.
		assertEquals("ERROR:", DiscoveryUtils.checkKeyInProperties(config + ".missing", "ProxyHost").substring(0, 6));

		Files.writeString(config, "#ProxyHost=proxy.example\nProxyHost=proxy\n");
		assertEquals("FOUND:proxy", DiscoveryUtils.checkKeyInProperties(config.toString(), "ProxyHost"));
		assertEquals("FOUND:proxy", Utils.checkKeyInProperties(config.toString(), "ProxyHost"), "the update program's reading");
	}
}
