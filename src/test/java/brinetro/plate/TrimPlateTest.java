/*
 * Tests plate trimming against tubes. Two cases go through the menu command, which runs on the
 * event thread and may start its own thread, so HostMenu.await joins both. Another calls
 * trimArcObject directly on a plate with a moved placement and a slanted tube. Each trimmed
 * outline keeps its far end points, and every point between them must lie on the tube's surface on
 * the plate's side. Also covered: a plate no tube reaches stays unchanged, the note for an empty
 * selection, and the public line, colour, range, rounding and subdivision helpers.
 */
package brinetro.plate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brinetro.ADSWindow;
import brinetro.PlateExample;
import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Vec3;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.ui.ProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class TrimPlateTest {

	/** Distance from p to the line through c along the unit direction d. */
	static double axisDistance(Vec3 p, Vec3 c, Vec3 d) {
		// Subtracting q's projection on d leaves the perpendicular part, so d must be unit length.
		Vec3 q = p.minus(c);
		return q.distance(d.times(q.dot(d)));
	}

	static Vec3[] outline(ObjectInfo info) {
		return ((Curve) info.getObject()).getVertexPositions();
	}

	@Test
	@Timeout(60)
	void menuCommandWrapsThePlateEndRoundTheTube() throws Exception {
		// Vertical tube of radius 1 through the origin; the plate runs from x 4 to -0.5 at y 0.5.
		ADSWindow window = PlateExample.buildScene("trim");
		HostMenu.run(() -> TrimPlate.trimSelectedObjects(window)).await();
		Vec3[] points = outline(window.getScene().getObjects().get(1));
		// The far side is kept; every other point is on the tube's surface, on the plate's side.
		assertEquals(new Vec3(4, 0.5, -0.5).distance(points[0]), 0, 1e-9);
		assertEquals(new Vec3(4, 0.5, 0.5).distance(points[points.length - 1]), 0, 1e-9);
		assertTrue(points.length > 5);
		for (int i = 1; i < points.length - 1; i++) {
			assertEquals(1, axisDistance(points[i], new Vec3(), new Vec3(0, 1, 0)), 0.006);
			assertTrue(points[i].x > 0.8);
		}
		// The middle point is the tube face nearest the plate, on the x axis.
		assertEquals(1, points[points.length / 2].x, 0.006);
	}

	@Test
	void trimArcObjectFollowsATubeCrossingTheCarriedPlateAtASlant() {
		ADSWindow window = new ADSWindow();
		// Unit axis (0.3, 1, 0.2) / 1.063, about 20 degrees off y, the plate's normal.
		Vec3 d = new Vec3(0.3, 1, 0.2);
		d.normalize();
		Vec3 c = new Vec3(0, 0.5, 0);
		Vec3 a = d.times(-10);
		a.add(c);
		Vec3 b = d.times(10);
		b.add(c);
		PlateExample.add(window, PlateExample.tube(a, b), new CoordinateSystem(), "Tube");
		// A tube round the plate's other end, farther from its origin: this trim leaves it alone.
		PlateExample.add(window, PlateExample.tube(new Vec3(3, -10, 0), new Vec3(3, 10, 0)), new CoordinateSystem(), "Far tube");
		// The plate's points are local to a placement moved by (-1, 0, 0).
		ObjectInfo plate = PlateExample.add(window, PlateExample.plate(new Vec3(5, 0.5, -0.5), new Vec3(-1.5, 0.5, -0.5), new Vec3(-1.5, 0.5, 0.5), new Vec3(5, 0.5, 0.5)), PlateExample.at(new Vec3(-1, 0, 0)), "Plate");
		// Called directly, off the event thread, with an empty bounds map.
		TrimPlate.trimArcObject(window, plate, new HashMap<ObjectInfo, BoundingBox>(), new ProgressDialog("Calculating"));
		Vec3[] points = outline(plate);
		// Points stay in the plate's local frame, so the kept end is still local (5, 0.5, -0.5).
		assertArrayEquals(new double[] {5, 0.5, -0.5}, new double[] {points[0].x, points[0].y, points[0].z}, 1e-9);
		assertTrue(points.length > 5);
		// The hits are moved along the plate's normal, not the tube's axis: t/2 tan(angle) off.
		double tilt = Math.tan(Math.acos(d.y)) * 0.05;
		for (int i = 1; i < points.length - 1; i++) {
			// Adding the placement's x shift of -1 is enough, since that placement is not rotated.
			Vec3 world = new Vec3(points[i].x - 1, points[i].y, points[i].z);
			assertEquals(1, axisDistance(world, c, d), 0.006 + tilt);
			assertTrue(world.x < 2);
		}
		assertEquals(5, points[points.length - 1].x, 1e-9);
	}

	@Test
	void publicHelpers() {
		ADSWindow window = new ADSWindow();
		TrimPlate.addLine(window, new Vec3(), new Vec3(1, 0, 0));
		TrimPlate.addLine(window, new Vec3(), new Vec3(0, 1, 0), "a");
		// A list of points makes one line object holding all three points.
		ObjectInfo line = TrimPlate.addLine(window, new Vector<Vec3>(Arrays.asList(new Vec3(), new Vec3(1, 1, 0), new Vec3(2, 0, 0))), "b");
		Vector<ObjectInfo> objects = window.getScene().getObjects();
		// With no suffix the name keeps a trailing space.
		assertEquals("Line |Line a|Line b", objects.get(0).getName() + "|" + objects.get(1).getName() + "|" + objects.get(2).getName());
		assertSame(objects.get(2), line);
		assertEquals(3, outline(line).length);

		// Four colour calls create only two textures: each colour's texture is made once and
		// reused.
		TrimPlate.setObjectGreenColor(window.getScene(), objects.get(0));
		TrimPlate.setObjectGreenColor(window.getScene(), objects.get(1));
		TrimPlate.setObjectRedColor(window.getScene(), objects.get(2));
		TrimPlate.setObjectRedColor(window.getScene(), objects.get(0));
		assertEquals(2, window.getScene().getNumTextures());
		assertEquals("Light Green", window.getScene().getTexture(0).getName());
		assertEquals("Red", window.getScene().getTexture(1).getName());

		// 1.5 matches (25 - 10) / (20 - 10), a value past the top of the range.
		assertEquals(1.5, TrimPlate.rangeValue(25, 10, 20), 1e-12);
		// A decimal comma is turned into a point so the result does not depend on the locale.
		assertEquals("3.1416", TrimPlate.roundThree(3.14159).replace(',', '.'));
		// A midpoint goes into each segment: (0,0,0), (1,0,0), (2,0,0), (2,2,0), (2,4,0).
		Vector<Vec3> path = TrimPlate.subdivide(new Vector<Vec3>(Arrays.asList(new Vec3(), new Vec3(2, 0, 0), new Vec3(2, 4, 0))));
		assertEquals(5, path.size());
		assertEquals(0, path.get(1).distance(new Vec3(1, 0, 0)), 1e-12);
		assertEquals(0, path.get(3).distance(new Vec3(2, 2, 0)), 1e-12);
	}

	@Test
	@Timeout(60)
	void plateThatNoTubeCrossesStaysAndAnEmptySelectionGetsTheNote() throws Exception {
		ADSWindow window = PlateExample.buildScene("trim");
		// At y 3 with x from 2 to 5, this plate lies beyond the radius-1 tube.
		ObjectInfo plate = PlateExample.add(window, PlateExample.plate(new Vec3(2, 3, 0), new Vec3(5, 3, 0), new Vec3(5, 3, 2), new Vec3(2, 3, 2)), new CoordinateSystem(), "Apart");
		window.getScene().setSelection(2);
		Vec3[] before = outline(plate);
		HostMenu.run(() -> TrimPlate.trimSelectedObjects(window)).await();
		// Compared as exact text of every coordinate, so any shift at all fails.
		assertEquals(Arrays.toString(coordinates(before)), Arrays.toString(coordinates(outline(plate))));

		window.getScene().setSelection();
		HostMenu.Running trim = HostMenu.run(() -> TrimPlate.trimSelectedObjects(window));
		// An empty selection gets a Note, not an Error.
		HostMenu.closeMessage("Note", "Select one or more mesh objects to trim.");
		trim.await();
	}

	static double[] coordinates(Vec3[] points) {
		// Three slots per point in x, y, z order, for the exact comparison above.
		double[] values = new double[points.length * 3];
		for (int i = 0; i < points.length; i++) {
			values[3 * i] = points[i].x;
			values[3 * i + 1] = points[i].y;
			values[3 * i + 2] = points[i].z;
		}
		return values;
	}
}
