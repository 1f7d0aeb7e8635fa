/*
 * Runs CacheExample in a separate JVM and checks its standard output, line by line, against the
 * expected event sequence.
 */
package com.a.cache.query;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CacheExampleTest {

	/** The example on a plain JVM, as the README runs it: JVM logger and event thread. */
	@Test
	public void exampleRaisesInitialAndChangeEventsAndNoneToARemovedListener() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child JVM uses only target/classes, so the classes must be built first, and no
		// Android classes are on that path.
		Process example = new ProcessBuilder(java, "-cp", "target/classes", CacheExample.class.getName()).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reading all output before waitFor keeps a full pipe from blocking the child.
		example.getInputStream().transferTo(out);
		assertEquals(0, example.waitFor());
		// Order matters: the child-added event comes before the value event, and the last write
		// raises only a value event.
		assertEquals(Arrays.asList(
				"-- initial events",
				"VALUE /items = {a=1}",
				"CHILD_ADDED /items/a = 1 after null",
				"-- write /items/b = 2",
				"CHILD_ADDED /items/b = 2 after a",
				"VALUE /items = {a=1, b=2}",
				"-- write /items/a = 3",
				"CHILD_CHANGED /items/a = 3 after null",
				"VALUE /items = {a=3, b=2}",
				"-- remove /items/b",
				"CHILD_REMOVED /items/b = 2",
				"VALUE /items = {a=3}",
				"-- child listener removed; write /items/c = 4",
				"VALUE /items = {a=3, c=4}"), Arrays.asList(out.toString("UTF-8").split("\n")));
	}
}
