/*
 * Checks that flattening turns a plate's outline and its holes into one horizontal plane through
 * the plate's old centre, with the centre and the hole's distance from it unchanged. Points are
 * read through the layout placement while the model coordinates are compared exactly, so only the
 * layout may change. Further cases cover a plate facing down, an outline whose first three points
 * are collinear, and the message for an empty selection.
 */
package brinetro.plate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brinetro.ADSWindow;
import brinetro.PlateExample;
import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Vec3;
import brinetro.object.ObjectInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class FlattenPlateTest {

	static BoundingBox bounds(Vec3[] points) {
		// Seeded with the first point, so the array must not be empty.
		BoundingBox box = new BoundingBox(points[0], points[0]);
		for (Vec3 p : points) {
			box = box.merge(new BoundingBox(p, p));
		}
		return box;
	}

	/** The outline's winding normal, as FlattenPlate measures it. */
	static Vec3 normal(Vec3[] p) {
		// Uses only the first three points, so it is meaningful only when they are not collinear;
		// the collinear case below does not call it.
		Vec3 n = p[1].minus(p[0]).cross(p[2].minus(p[0]));
		n.normalize();
		return n;
	}

	@Test
	@Timeout(60)
	void flattenTurnsATiltedPlateAndItsHoleFlat() throws Exception {
		ADSWindow window = PlateExample.buildScene("flatten");
		ObjectInfo plate = window.getScene().getObjects().get(0);
		ObjectInfo hole = window.getScene().getObjects().get(1);
		// Captured before the command, since flattening moves the layout points.
		Vec3 center = bounds(PlateExample.layoutPoints(plate)).getCenter();
		Vec3 holeCenter = bounds(PlateExample.layoutPoints(hole)).getCenter();
		Vec3 modelOrigin = plate.getCoords().getOrigin();
		Vec3 modelUp = plate.getCoords().getUpDirection();
		HostMenu.run(() -> FlattenPlate.flatten(window)).await();
		Vec3[] flat = PlateExample.layoutPoints(plate);
		for (Vec3 p : flat) {
			assertEquals(center.y, p.y, 1e-9);
		}
		for (Vec3 p : PlateExample.layoutPoints(hole)) {
			assertEquals(center.y, p.y, 1e-9);
		}
		assertEquals(0, bounds(flat).getCenter().distance(center), 1e-9);
		// The hole keeps its place on the plate: its distance from the centre is unchanged.
		Vec3 flatHoleCenter = bounds(PlateExample.layoutPoints(hole)).getCenter();
		assertEquals(holeCenter.distance(center), flatHoleCenter.distance(center), 1e-9);
		assertTrue(bounds(flat).contains(flatHoleCenter));
		// The model coordinates stay as they were.
		assertEquals(0, plate.getCoords().getOrigin().distance(modelOrigin), 0);
		assertEquals(0, plate.getCoords().getUpDirection().distance(modelUp), 0);
	}

	@Test
	@Timeout(60)
	void upsideDownPlateTurnsToMinusYACollinearStartIsPassedAndAnEmptySelectionGetsTheMessage() throws Exception {
		ADSWindow window = new ADSWindow();
		// Turned 150 degrees about z: the winding normal starts nearer -Y than +Y.
		CoordinateSystem turned = PlateExample.at(new Vec3(2, 1, -1));
		double angle = Math.toRadians(150);
		turned.setOrientation(new Vec3(0, 0, 1), new Vec3(-Math.sin(angle), Math.cos(angle), 0));
		ObjectInfo plate = PlateExample.add(window, PlateExample.plate(new Vec3(-1, 0, -1), new Vec3(-1, 0, 1), new Vec3(1, 0, 1), new Vec3(1, 0, -1)), turned, "Plate");
		window.getScene().setSelection(0);
		Vec3 center = bounds(PlateExample.layoutPoints(plate)).getCenter();
		HostMenu.run(() -> FlattenPlate.flatten(window)).await();
		// The result is -Y exactly, not +Y.
		assertEquals(0, normal(PlateExample.layoutPoints(plate)).distance(new Vec3(0, -1, 0)), 1e-9);
		assertEquals(0, bounds(PlateExample.layoutPoints(plate)).getCenter().distance(center), 1e-9);

		// The first three points lie on one edge: the face is taken from the next point off it.
		CoordinateSystem tilted = PlateExample.at(new Vec3(2, 1, -1));
		// Turned 30 degrees about z; the first three points all lie on the edge z = -1.
		tilted.setOrientation(new Vec3(0, 0, 1), new Vec3(-0.5, Math.sqrt(0.75), 0));
		plate = PlateExample.add(window, PlateExample.plate(new Vec3(-1, 0, -1), new Vec3(0, 0, -1), new Vec3(1, 0, -1), new Vec3(1, 0, 1), new Vec3(-1, 0, 1)), tilted, "Plate");
		window.getScene().setSelection(1);
		center = bounds(PlateExample.layoutPoints(plate)).getCenter();
		HostMenu.run(() -> FlattenPlate.flatten(window)).await();
		for (Vec3 p : PlateExample.layoutPoints(plate)) {
			assertEquals(center.y, p.y, 1e-9);
		}

		// No argument clears the selection.
		window.getScene().setSelection();
		HostMenu.Running running = HostMenu.run(() -> FlattenPlate.flatten(window));
		HostMenu.closeMessage("Error", "Select a curve plate first.");
		running.await();
	}
}
