/*
 * Checks Path parsing, segment walking, relative paths, containment and equality.
 */
package com.a.cache.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.client.cache.FirebaseException;

import org.junit.Test;

public class PathTest {

	@Test
	public void parsesAndWalksSegments() {
		// Empty segments are dropped, so "/a//b/" has the two segments a and b.
		Path path = new Path("/a//b/");
		assertEquals("/a/b", path.toString());
		assertEquals("/a/b/c/d", path.child("c/d").toString());
		assertEquals("/a", path.parent().toString());
		// The empty path has no parent.
		assertNull(new Path("").parent());
		assertEquals("a", path.getFront());
		assertEquals("b", path.getBack());
		assertEquals("/b", path.popFront().toString());
		assertTrue(path.popFront().popFront().isEmpty());
		// Popping past the last segment is allowed, and the result prints as "/".
		assertEquals("/", path.popFront().popFront().popFront().toString());
		assertEquals("/b/c", path.popFront().child("c").toString());
		assertEquals("/c/d", Path.getRelative(new Path("/a/b"), new Path("/a/b/c")).child("d").toString());
	}

	@Test
	public void relativePathsAndContainment() {
		assertEquals("/c", Path.getRelative(new Path("/a/b"), new Path("/a/b/c")).toString());
		assertEquals("/a", Path.getRelative(new Path(""), new Path("/a")).toString());
		assertTrue(new Path("/a").contains(new Path("/a/b")));
		assertTrue(new Path("/a").contains(new Path("/a")));
		assertFalse(new Path("/a/b").contains(new Path("/a")));
		assertFalse(new Path("/a").contains(new Path("/b")));
		// Containment is judged on the segments left after popFront: "/x/a" becomes "/a", which
		// contains "/a/b".
		assertTrue(new Path("/x/a").popFront().contains(new Path("/a/b")));
		// "/a/b" pops to "/b", which does not contain "/a/b".
		assertFalse(new Path("/a/b").popFront().contains(new Path("/a/b")));
	}

	/**
	 * getRelative needs the second path inside the first; "/a/c/d" is not under "/a/b", so it
	 * throws.
	 */
	@Test(expected = FirebaseException.class)
	public void relativePathOfAPathNotContainedFails() {
		Path.getRelative(new Path("/a/b"), new Path("/a/c/d"));
	}

	@Test
	public void equalityGoesByTheSegmentsLeft() {
		assertEquals(new Path("/a/b"), new Path("a/b/"));
		assertEquals(new Path("/a/b").hashCode(), new Path("a/b/").hashCode());
		// A popped path equals a freshly parsed one with the same remaining segments.
		assertEquals(new Path("/b"), new Path("/a/b").popFront());
		assertNotEquals(new Path("/a"), new Path("/b"));
	}
}
