/*
 * Checks DirectionF's vector rules: setLength rescales dx and dy together, and bounceOnBounds
 * negates only the components whose axis position lies beyond its bound.
 */
package ca.milario.SynergisticImageExplorer;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectionFTest {

	@Test
	public void setLengthKeepsTheDirection() {
		// (-3, 4) has length 5, so a length of 10 doubles each part to (-6, 8).
		DirectionF dir = new DirectionF(-3, 4);
		dir.setLength(10);
		assertEquals(-6, dir.dx, 1e-6f);
		assertEquals(8, dir.dy, 1e-6f);
	}

	@Test
	public void bounceOnBoundsFlipsEachAxisOutsideItsBound() {
		DirectionF dir = new DirectionF(1, 1);
		dir.bounceOnBounds(new PointF(2.5f, 1.5f), 2, 2);
		assertEquals(-1, dir.dx, 0);
		assertEquals(1, dir.dy, 0);
		dir.bounceOnBounds(new PointF(1.5f, -1.5f), 2, 1);
		assertEquals(-1, dir.dx, 0);
		assertEquals(-1, dir.dy, 0);
		// The one-bound form uses 2 for both axes, and -3 and 3 both lie beyond it, so each sign
		// flips whichever side it is on.
		dir.bounceOnBounds(new PointF(-3, 3), 2);
		assertEquals(1, dir.dx, 0);
		assertEquals(1, dir.dy, 0);
	}
}
