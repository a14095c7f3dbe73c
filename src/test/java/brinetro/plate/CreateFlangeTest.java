package brinetro.plate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brinetro.ADSWindow;
import brinetro.PlateExample;
import brinetro.math.CoordinateSystem;
import brinetro.math.Vec3;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.object.ObjectType;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CreateFlangeTest {

	static final Vec3 JOINT = new Vec3(1, 2, 3);
	/** Tube A's direction away from the joint, off every axis. */
	static final Vec3 INTO_A = unit(new Vec3(-0.5, -0.6, -0.62));

	static Vec3 unit(Vec3 v) {
		v.normalize();
		return v;
	}

	/** Tube A comes in at a slant, tube B runs along x. */
	static ADSWindow angledJoint() {
		ADSWindow window = new ADSWindow();
		Vec3 end = INTO_A.times(6);
		end.add(JOINT);
		PlateExample.add(window, PlateExample.tube(JOINT, end), new CoordinateSystem(), "Tube A");
		PlateExample.add(window, PlateExample.tube(JOINT, new Vec3(6, 2, 3)), new CoordinateSystem(), "Tube B");
		window.getScene().setSelection(0, 1);
		return window;
	}

	/** Runs the command as the host does and answers its dialog. */
	static void flange(ADSWindow window, String second, String shape, String bolts, String button) throws Exception {
		HostMenu.Running running = HostMenu.run(() -> CreateFlange.createPlateTubeFlange(window));
		JDialog dialog = HostMenu.dialog("Create Flange");
		Vector<JTextField> fields = HostMenu.find(dialog, JTextField.class);
		fields.get(1).setText(second);
		fields.get(2).setText(bolts);
		SwingUtilities.invokeAndWait(() -> HostMenu.find(dialog, JComboBox.class).firstElement().setSelectedItem(shape));
		HostMenu.click(dialog, button);
		running.await();
	}

	static ObjectInfo named(ADSWindow window, String name) {
		for (ObjectInfo info : window.getScene().getObjects()) {
			if (info.getName().equals(name)) return info;
		}
		return null;
	}

	/** Every hole, slot and plate is its own curve: plate B's holes share none with plate A. */
	static void assertOwnCurves(ADSWindow window) {
		Vector<ObjectInfo> objects = window.getScene().getObjects();
		for (int i = 0; i < objects.size(); i++) {
			for (int j = 0; j < i; j++) {
				assertNotSame(objects.get(j).getObject(), objects.get(i).getObject());
			}
		}
	}

	static Vector<String> childNames(ObjectInfo parent) {
		Vector<String> names = new Vector<String>();
		for (ObjectInfo child : parent.getDescendantChildren(parent)) {
			names.addElement(child.getName());
			assertEquals(ObjectType.PLATE_BOLT_HOLE, child.getType());
		}
		return names;
	}

	static double along(Vec3 p) {
		Vec3 q = p.minus(JOINT);
		return q.dot(INTO_A);
	}

	/** The plate lies across tube A, offset from the joint, and holds its holes in its plane. */
	static void assertAcross(ObjectInfo plate, double offset, double thickness) {
		assertEquals(ObjectType.PLATE_BOLT_TO_ARC, plate.getType());
		Curve curve = (Curve) plate.getObject();
		assertEquals(thickness, curve.getPlateMaterialThickness(), 1e-12);
		for (Vec3 p : curve.getVertexPositions()) {
			assertEquals(offset, along(p), 1e-9);
		}
		for (ObjectInfo hole : plate.getDescendantChildren(plate)) {
			Vec3 center = hole.getTranslatedBounds().getCenter();
			assertEquals(offset, along(center), 1e-9);
			assertTrue(plate.getTranslatedBounds().contains(center));
		}
	}

	@Test
	@Timeout(60)
	void flangeBoltsTwoMeetingTubesTogether() throws Exception {
		ADSWindow window = angledJoint();
		flange(window, "0.2", "Square", "4", "Ok");
		assertEquals(22, window.getScene().getObjects().size());
		assertOwnCurves(window);
		ObjectInfo plateA = named(window, "Flange 1");
		ObjectInfo plateB = named(window, "Flange 2");
		assertAcross(plateA, 0.05, 0.1);
		assertAcross(plateB, -0.1, 0.2);
		assertEquals("[Slot 4, Slot 3, Slot 2, Slot 1, Bolt 4, Bolt 3, Bolt 2, Bolt 1]", childNames(plateA).toString());
		assertEquals("[Slot 8, Slot 7, Slot 6, Slot 5, Bolt 4, Bolt 3, Bolt 2, Bolt 1]", childNames(plateB).toString());
		assertEquals("[Notch A]", childNames(named(window, "Tube A")).toString());
		assertEquals("[Notch B]", childNames(named(window, "Tube B")).toString());
		// The notch circles lie on tube A's surface at the plates' outer faces.
		Vec3[] notch = PlateExample.layoutPoints(named(window, "Notch A"));
		assertEquals(48, notch.length);
		assertEquals(0.1, along(notch[6]), 1e-9);
		assertEquals(1, notch[6].minus(JOINT).minus(INTO_A.times(0.1)).distance(new Vec3()), 1e-9);
		assertEquals(-0.2, along(PlateExample.layoutPoints(named(window, "Notch B"))[6]), 1e-9);
	}

	@Test
	@Timeout(60)
	void shapeBoltCountThicknessAndCancelRules() throws Exception {
		// Diamond always takes two bolts, on its wide axis.
		ADSWindow window = angledJoint();
		flange(window, "", "Diamond", "6", "Ok");
		assertEquals(10, ((Curve) named(window, "Flange 1").getObject()).getVertices().length);
		assertEquals("[Slot 4, Slot 3, Slot 2, Slot 1, Bolt 2, Bolt 1]", childNames(named(window, "Flange 1")).toString());
		assertOwnCurves(window);
		// A blank second thickness is the first.
		assertAcross(named(window, "Flange 2"), -0.05, 0.1);

		// One bolt: a circle flange with a centre hole, and an access port in tube A.
		window = angledJoint();
		flange(window, "", "Square", "1", "Ok");
		ObjectInfo plateA = named(window, "Flange 1");
		assertEquals(48, ((Curve) plateA.getObject()).getVertices().length);
		assertEquals("[Slot 4, Slot 3, Slot 2, Slot 1, Bolt 1]", childNames(plateA).toString());
		Vec3 plateCenter = plateA.getTranslatedBounds().getCenter();
		assertEquals(0, named(window, "Bolt 1").getTranslatedBounds().getCenter().distance(plateCenter), 1e-9);
		assertEquals("[Access Port, Notch A]", childNames(named(window, "Tube A")).toString());
		assertOwnCurves(window);

		window = angledJoint();
		flange(window, "", "Square", "4", "Cancel");
		assertEquals(2, window.getScene().getObjects().size());

		// A tube and a plate: no flange, and no failure.
		window = angledJoint();
		PlateExample.add(window, PlateExample.plate(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 0, 1)), new CoordinateSystem(), "Plate");
		window.getScene().setSelection(0, 2);
		flange(window, "", "Square", "4", "Ok");
		assertEquals(3, window.getScene().getObjects().size());
	}

	@Test
	@Timeout(60)
	void metricDefaultsAreConvertedOnceWhenTheDialogOpensAgain() throws Exception {
		// The bolt diameter and weld clearance that each opening shows, in mm.
		double[][] shown = new double[2][];
		String[] buttons = {"Ok", "Cancel"};
		for (int i = 0; i < 2; i++) {
			HostMenu.Running running = HostMenu.run(() -> CreateFlange.prompt("mm", 1, 25.4));
			JDialog dialog = HostMenu.dialog("Create Flange");
			Vector<JTextField> fields = HostMenu.find(dialog, JTextField.class);
			shown[i] = new double[] {Double.parseDouble(fields.get(3).getText()), Double.parseDouble(fields.get(4).getText())};
			HostMenu.click(dialog, buttons[i]);
			running.await();
		}
		assertArrayEquals(shown[0], shown[1], 1e-9);
	}
}
