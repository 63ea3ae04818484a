/*
 * Runs real commands through CommandRunner in a temporary home and checks the captured output, the
 * exit code and the JSON that CommandResult.toString produces. The commands use bash and seq, so
 * both must be on the path.
 */
package com.sydanor.discoveryclient.CommandRunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryclient.TestHome;

import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandRunnerTest {

	@TempDir
	Path home;

	@Test
	void bothStreamsAreCaptured() {
		TestHome.use(home);
		// The script writes to both streams and prints a double quote, so the JSON parse below
		// also shows that the quote survives escaping in toString.
		CommandResult result = CommandRunner.runCommandAndGetOutput(
				new String[] { "bash", "-c", "echo out; echo err >&2; echo \"quote\\\"d\"" }, null, null, 500);

		assertEquals(0, result.getExitCode());
		assertTrue(result.getOutput().contains("out\n"), result.getOutput());
		assertTrue(result.getOutput().contains("err\n"), result.getOutput());
		JSONObject json = (JSONObject) JSONValue.parse(result.toString());
		assertEquals(true, json.get("status"));
		assertEquals(result.getOutput(), json.get("output"));
	}

	@Test
	void theWholeOutputIsReadWithoutADelayAndItsFileRemoved() {
		TestHome.use(home);
		// With 0 as the last argument, all 20000 lines must still come back, and the temp folder
		// under home must be empty afterwards.
		CommandResult result = CommandRunner.runCommandAndGetOutput(new String[] { "seq", "20000" }, null, null, 0);

		assertEquals(20000, result.getOutput().split("\n").length);
		assertEquals(0, home.resolve("temp").toFile().list().length, "the output file is deleted");
	}

	@Test
	void aFailingCommandHasNoOutput() {
		TestHome.use(home);
		// A non-zero exit keeps its code but leaves output null and status false.
		CommandResult failed = CommandRunner.runCommandAndGetOutput(new String[] { "bash", "-c", "exit 3" }, null, null, 0);
		assertEquals(3, failed.getExitCode());
		assertNull(failed.getOutput());
		assertEquals(false, ((JSONObject) JSONValue.parse(failed.toString())).get("status"));

		// A program that cannot be started gives exit code -1 through the three-argument overload,
		// with status false.
		CommandResult missing = CommandRunner.runCommandAndGetOutput("no-such-program-here", null, 0);
		assertEquals(-1, missing.getExitCode());
		assertFalse((Boolean) ((JSONObject) JSONValue.parse(missing.toString())).get("status"));
	}
}
