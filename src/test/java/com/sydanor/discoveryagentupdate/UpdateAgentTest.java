/*
 * Runs UpdateAgent.beginAgentUpdate against a fresh install home in a temporary folder. Each test
 * puts update-<version>.zip packages under temp/DiscoveryAgentUpdate, each holding an
 * update_prototype.xml and optional files to copy. It then checks the home: files and folders
 * deleted, properties keys and XML tags removed and added, packaged files copied and the applied
 * package removed. Other tests check that versions are applied in numeric order, that <folder>
 * entries unmarshal, and that a package that is not a zip stops the versions after it.
 */
package com.sydanor.discoveryagentupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryagentupdate.pojo.Add;
import com.sydanor.discoveryagentupdate.pojo.Delete;
import com.sydanor.discoveryclient.TestHome;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateAgentTest {

	/**
	 * One package that makes every kind of change. It deletes two files, one of them reaching
	 * outside the home through ../, and one folder. It deletes a properties key and overwrites
	 * another from 10 to 20. It deletes one XML tag and adds another.
	 */
	static final String PROTOTYPE = "<update>"
			+ "<updateFiles><deleteFiles><filePojo name=\"obsolete.txt\"/><filePojo name=\"../outside.txt\"/>"
			+ "<folderPojo name=\"old-folder\"/></deleteFiles></updateFiles>"
			+ "<propertyFiles><propertiesPojo filePath=\"config/config.properties\">"
			+ "<deleteProperties><property name=\"removed\"/></deleteProperties>"
			+ "<addProperties><property name=\"heartBeatInterval\" value=\"20\"/></addProperties>"
			+ "</propertiesPojo></propertyFiles>"
			+ "<configurationFiles><configurations filePath=\"config/settings.xml\">"
			+ "<deleteConfiguration><configuration tagname=\"old\"/></deleteConfiguration>"
			+ "<addConfiguration><configuration tagname=\"fresh\" value=\"yes\"/></addConfiguration>"
			+ "</configurations></configurationFiles></update>";

	@TempDir
	Path dir;
	Path home;

	@BeforeEach
	void home() throws IOException {
		home = Files.createDirectories(dir.resolve("home"));
		Files.createDirectories(home.resolve("config"));
		Files.createDirectories(home.resolve("old-folder"));
		Files.writeString(home.resolve("old-folder/a.txt"), "a");
		Files.writeString(home.resolve("obsolete.txt"), "old");
		// Written in dir, the home's parent, which is where ../outside.txt resolves from the home.
		Files.writeString(dir.resolve("outside.txt"), "not the home's");
		Files.writeString(home.resolve("config/config.properties"), "heartBeatInterval=10\nremoved=1\nkept=2\n");
		Files.writeString(home.resolve("config/settings.xml"), "<settings><old>1</old><other>2</other></settings>");
		Files.createDirectories(home.resolve("temp/DiscoveryAgentUpdate"));
		// Both statics are pointed at this test's folder, so the update code finds the home
		// whichever one it reads.
		UpdateMainProgram.home = home.toString();
		UpdateConstant.installedHome = home.toString();
	}

	Path packageFor(String version) {
		return home.resolve("temp/DiscoveryAgentUpdate/update-" + version + ".zip");
	}

	@Test
	void appliesAPackageInsideTheHome() throws IOException {
		TestHome.zip(packageFor("1.0.1"), Map.of("update_prototype.xml", PROTOTYPE, "scripts/extra/hello.txt", "new helper"));

		UpdateAgent.beginAgentUpdate(new String[] { "1.0.1" }, "Linux");

		assertFalse(Files.exists(home.resolve("obsolete.txt")));
		assertFalse(Files.exists(home.resolve("old-folder")));
		assertTrue(Files.exists(dir.resolve("outside.txt")), "only files inside the home are deleted");
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(home.resolve("config/config.properties").toFile())) {
			config.load(in);
		}
		assertEquals("20", config.getProperty("heartBeatInterval"));
		assertEquals(null, config.getProperty("removed"));
		assertEquals("2", config.getProperty("kept"));
		String settings = Files.readString(home.resolve("config/settings.xml"));
		assertFalse(settings.contains("<old>"));
		assertTrue(settings.contains("<other>2</other>") && settings.contains("<fresh>yes</fresh>"), settings);
		assertEquals("new helper", Files.readString(home.resolve("scripts/extra/hello.txt")));
		assertFalse(Files.exists(packageFor("1.0.1")), "the package is deleted once applied");
	}

	@Test
	void versionsAreAppliedInNumericOrder() throws IOException {
		for (String version : List.of("1.0.9", "1.0.10")) {
			// Each package sets updatedTo to its own version, so the last one applied wins. As
			// strings 1.0.10 sorts before 1.0.9, but numerically its last part 10 is above 9. Only
			// numeric ordering therefore leaves updatedTo=1.0.10, and the versions are passed in
			// reverse as well.
			TestHome.zip(packageFor(version), Map.of("update_prototype.xml", "<update><propertyFiles><propertiesPojo filePath=\"config/config.properties\">"
					+ "<addProperties><property name=\"updatedTo\" value=\"" + version + "\"/></addProperties></propertiesPojo></propertyFiles></update>"));
		}

		UpdateAgent.beginAgentUpdate(new String[] { "1.0.10", "1.0.9" }, "Linux");

		assertTrue(Files.readString(home.resolve("config/config.properties")).contains("updatedTo=1.0.10"));
	}

	@Test
	void folderEntriesReadTheirFolder() throws Exception {
		// One context covers both root types; the check is that <folder> fills getFolder in each
		// of them.
		Unmarshaller reader = JAXBContext.newInstance(Add.class, Delete.class).createUnmarshaller();
		assertEquals("logs", ((Add) reader.unmarshal(new StringReader("<add><folder name=\"logs\"/></add>"))).getFolder().getName());
		assertEquals("old", ((Delete) reader.unmarshal(new StringReader("<delete><folder name=\"old\"/></delete>"))).getFolder().getName());
	}

	@Test
	void aCorruptPackageStopsTheUpdates() throws IOException {
		// 1.0.1 comes first in numeric order and cannot be opened, so 1.0.2 is never reached: the
		// home keeps its files and the 1.0.2 package stays.
		Files.writeString(packageFor("1.0.1"), "not a zip");
		TestHome.zip(packageFor("1.0.2"), Map.of("update_prototype.xml", PROTOTYPE, "scripts/extra/hello.txt", "new helper"));

		UpdateAgent.beginAgentUpdate(new String[] { "1.0.2", "1.0.1" }, "Linux");

		assertTrue(Files.exists(home.resolve("obsolete.txt")));
		assertTrue(Files.exists(home.resolve("old-folder/a.txt")));
		assertFalse(Files.exists(home.resolve("scripts/extra/hello.txt")), "later versions are not applied");
		assertTrue(Files.exists(packageFor("1.0.2")));
	}
}
