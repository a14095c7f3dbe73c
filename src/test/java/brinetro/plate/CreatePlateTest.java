/*
 * Drives the plate commands the way the host menu does, types a thickness into each Thickness
 * dialog, then checks the plates they add. Each plate must lie flat at its height, be trimmed
 * round a vertical tube of radius 1 on the bolt's side, and carry exactly one hole at the bolt.
 * The plate heights follow 0.5 minus half the thickness from the bolt: thickness 0.2 gives ±0.4
 * and 0.1 gives ±0.45, and a bolt at y 4 gives 4.45 and 3.55.
 */
package brinetro.plate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brinetro.ADSWindow;
import brinetro.PlateExample;
import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Vec3;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.object.ObjectType;

import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CreatePlateTest {

	/** Runs the command as the host does, entering each thickness in turn. */
	static void run(Runnable command, String... thicknesses) throws Exception {
		HostMenu.Running running = HostMenu.run(command);
		for (String thickness : thicknesses) {
			JDialog dialog = HostMenu.dialog("Thickness");
			HostMenu.find(dialog, JTextField.class).firstElement().setText(thickness);
			HostMenu.click(dialog, "OK");
		}
		// Awaited last so the command and any threads it started are done before the scene is
		// read.
		running.await();
	}

	static ObjectInfo named(ADSWindow window, String name, int skip) {
		for (ObjectInfo info : window.getScene().getObjects()) {
			// Post-decrement tests skip before lowering it: with skip 1 the first match fails (1
			// == 0) and leaves skip at 0, so the second match is returned; null when there are too
			// few matches.
			if (info.getName().equals(name) && skip-- == 0) return info;
		}
		return null;
	}

	/**
	 * The plate lies across the shaft at height y, is trimmed round the vertical tube through the
	 * origin on the bolt's side and holds one hole on the shaft.
	 */
	static void assertPlate(ObjectInfo plate, double thickness, double y, Vec3 bolt) {
		assertEquals(ObjectType.PLATE_BOLT_TO_ARC, plate.getType());
		Curve curve = (Curve) plate.getObject();
		assertEquals(thickness, curve.getPlateMaterialThickness(), 1e-12);
		// The bolt's horizontal direction from the tube axis, e.g. (1, 0, 0) for a bolt at (5, 0,
		// 0).
		Vec3 side = new Vec3(bolt.x, 0, bolt.z);
		side.normalize();
		int onTube = 0;
		for (Vec3 p : curve.getVertexPositions()) {
			assertEquals(y, p.y, 1e-9);
			// Within 0.006 of radius 1 counts as on the tube; a dot product above -0.2 keeps those
			// points on the bolt's half.
			if (Math.abs(Math.hypot(p.x, p.z) - 1) < 0.006) {
				onTube++;
				assertTrue(p.x * side.x + p.z * side.z > -0.2);
			}
		}
		// More than ten points on the tube means the edge follows the arc instead of one straight
		// cut.
		assertTrue(onTube > 10);
		Vector<ObjectInfo> holes = plate.getDescendantChildren(plate);
		assertEquals(1, holes.size());
		ObjectInfo hole = holes.firstElement();
		assertEquals("Bolt", hole.getName());
		assertEquals(ObjectType.PLATE_BOLT_HOLE, hole.getType());
		assertEquals(16, ((Curve) hole.getObject()).getVertices().length);
		BoundingBox holeBounds = hole.getTranslatedBounds();
		assertEquals(0, holeBounds.getCenter().distance(new Vec3(bolt.x, y, bolt.z)), 1e-9);
		// The hole must reach at least 0.25 along x from its centre.
		assertTrue(holeBounds.contains(new Vec3(bolt.x + 0.25, y, bolt.z)));
	}

	@Test
	@Timeout(60)
	void createPlateJoinsTheBoltToTheTubeAtItsHeadAndNutEnd() throws Exception {
		ADSWindow window = PlateExample.buildScene("plate");
		// The bolt is listed before the tube, so the command must accept either order.
		window.getScene().setSelection(1, 0);
		run(() -> CreatePlate.createPlate(window), "0.2");
		// Tube, bolt, two plates and their two holes.
		assertEquals(6, window.getScene().getObjects().size());
		assertPlate(named(window, "Plate", 0), 0.2, 0.4, new Vec3(5, 0, 0));
		assertPlate(named(window, "Plate 2", 0), 0.2, -0.4, new Vec3(5, 0, 0));
	}

	@Test
	@Timeout(60)
	void multiBoltGivesEachBoltItsPlates() throws Exception {
		ADSWindow window = PlateExample.buildScene("multibolt");
		run(() -> CreatePlate.createPlateMultiBolt(window), "0.1", "0.1");
		// One tube, two bolts, four plates and four holes; the selection is restored afterwards.
		assertEquals(11, window.getScene().getObjects().size());
		assertPlate(named(window, "Plate", 0), 0.1, 0.45, new Vec3(5, 0, 0));
		assertPlate(named(window, "Plate 2", 0), 0.1, -0.45, new Vec3(5, 0, 0));
		assertPlate(named(window, "Plate", 1), 0.1, 4.45, new Vec3(0, 4, 5));
		assertPlate(named(window, "Plate 2", 1), 0.1, 3.55, new Vec3(0, 4, 5));
		assertArrayEquals(new int[] {0, 1, 2}, window.getScene().getSelection());
	}

	@Test
	@Timeout(60)
	void emptyEntryKeepsTheDefaultAndASelectionWithoutABoltIsRefused() throws Exception {
		ADSWindow example = PlateExample.buildScene("plate");
		// The blank entry leaves the default thickness of 0.1.
		run(() -> CreatePlate.createPlate(example), "");
		assertPlate(named(example, "Plate", 0), 0.1, 0.45, new Vec3(5, 0, 0));

		ADSWindow window = new ADSWindow();
		PlateExample.add(window, PlateExample.tube(new Vec3(0, -10, 0), new Vec3(0, 10, 0)), new CoordinateSystem(), "Tube");
		PlateExample.add(window, PlateExample.tube(new Vec3(5, -10, 0), new Vec3(5, 10, 0)), new CoordinateSystem(), "Tube 2");
		window.getScene().setSelection(0, 1);
		// Two tubes and no bolt: the error message appears and nothing is added.
		HostMenu.Running running = HostMenu.run(() -> CreatePlate.createPlate(window));
		HostMenu.closeMessage("Error", "Unable to create a plate between this selection.");
		running.await();
		assertEquals(2, window.getScene().getObjects().size());
	}
}
