/*
 * Exercises the graffiti stroke data: adding strokes, undoing past empty, clearing, and checking
 * that a clone and a JSON round trip each keep their own strokes after the original changes.
 */
package com.jalvodor.active.graffiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraffitiDataTest {

	@Test
	public void strokesUndoClearAndJsonRoundTrip() throws Exception {
		GraffitiData d = new GraffitiData();
		// Each addAction opens a stroke with a colour and a width, and getPaint without an index
		// gives the latest stroke's paint.
		d.addAction(Color.RED, 5);
		d.startPoint(1.7f, 2);
		d.addPoint(3, 4);
		d.addAction(Color.BLUE, 2);
		d.startPoint(5, 6);
		assertEquals(2, d.actionCount());
		assertEquals(Color.BLUE, d.getPaint().getColor());
		// the saved copy and the JSON copy keep both strokes whatever happens to the original
		GraffitiData copy = d.clone(), json = new GraffitiData();
		json.jsonDecompose(d.jsonCompose());
		assertEquals(d.jsonCompose(), json.jsonCompose());
		assertEquals(2, json.actionCount());
		assertEquals(5f, json.getPaint(0).getStrokeWidth(), 0);
		assertEquals(Color.RED, json.getPaint(0).getColor());
		// The decoded copy's current draw path is the blue stroke's single point.
		assertEquals("[Point(5, 6)]", json.getDrawPath().toString());
		d.undo();
		assertEquals(1, d.actionCount());
		assertEquals(Color.RED, d.getPaint().getColor());
		d.undo();
		// A third undo with no strokes left is allowed; the count stays at 0 and getPaint returns
		// null.
		d.undo();
		assertEquals(0, d.actionCount());
		assertNull(d.getPaint());
		assertEquals(2, copy.actionCount());
		json.clear();
		assertEquals(0, json.actionCount() + json.paintCount());
		// a stroke after clear, copied mid-stroke: the copy keeps it while the original draws on
		json.addAction(Color.GREEN, 4);
		json.startPoint(1, 1);
		GraffitiData mid = json.clone(), again = new GraffitiData();
		String saved = mid.jsonCompose();
		json.addPoint(2, 2);
		json.clear();
		// Points added and a clear on the original after cloning leave the clone's JSON unchanged.
		assertEquals(saved, mid.jsonCompose());
		again.jsonDecompose(saved);
		assertEquals(1, again.actionCount());
		assertEquals(Color.GREEN, again.getPaint(0).getColor());
	}
}
