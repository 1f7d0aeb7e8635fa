/*
 * Checks what the application sets up when Robolectric creates it: the linked chain of flow steps,
 * the database reference for the events path and its EventBus registration.
 */
package com.caltatia.tptd.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltatia.tptd.lite.data.PathSegment;
import com.caltatia.tptd.lite.model.EventFlowStep;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void onCreateBuildsTheFlowOpensTheDatabaseAndRegisters() {
		CaltaTiaApplication app = CaltaTiaApplication.getInstance();
		// Steps link both ways: the grouping step has a child session step with its own child, and
		// the filter step's grandparent is the grouping step.
		EventFlowStep first = app.getEventFlowStep(EventFlowStep.DATE_GROUPING);
		assertEquals("Wybierz datę", first.getTitle());
		assertEquals("Wybierz sesję", first.getChild().getTitle());
		assertEquals("Wybierz wyścig", first.getChild().getChild().getTitle());
		assertEquals(first, app.getEventFlowStep(EventFlowStep.DATE_AND_SESSION_FILTER).getParent().getParent());
		assertEquals("http://localhost:5005/events", app.getFirebaseRef(PathSegment.EVENTS).toString());
		assertTrue(EventBus.getDefault().isRegistered(app));
	}
}
