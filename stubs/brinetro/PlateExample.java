// The plate module's short example, beside the stand-in of the CAD host program: it does what the
// host's menu does. Run as PlateExample <command>, command plate, multibolt, flange, flatten or
// trim: it builds a small scene, selects the objects the command needs, runs the command on the
// Swing event thread, then prints every scene object with its points in world space.
package brinetro;

import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;
import brinetro.object.ArcObject;
import brinetro.object.Bolt;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.object.ObjectType;
import brinetro.plate.CreateFlange;
import brinetro.plate.CreatePlate;
import brinetro.plate.FlattenPlate;
import brinetro.plate.TrimPlate;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class PlateExample {

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "";
		ADSWindow window = buildScene(command);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		SwingUtilities.invokeAndWait(() -> runCommand(command, window));
		joinThreadsSince(before);
		for (ObjectInfo info : window.getScene().getObjects()) {
			StringBuilder line = new StringBuilder(info.getName() + "  " + typeName(info) + " ");
			for (Vec3 p : layoutPoints(info)) {
				line.append(" (" + round(p.x) + ", " + round(p.y) + ", " + round(p.z) + ")");
			}
			System.out.println(line);
		}
		System.exit(0);
	}

	/** Waits for the threads started since before: trimSelectedObjects trims on one of its own. */
	public static void joinThreadsSince(Set<Thread> before) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon() && thread.getName().startsWith("Thread-")) thread.join();
		}
	}

	/** The object's points (its origin, for an object without points) placed with its layout coordinates. */
	public static Vec3[] layoutPoints(ObjectInfo info) {
		Vec3[] points = {new Vec3()};
		if (info.getObject() instanceof Curve) points = ((Curve) info.getObject()).getVertexPositions();
		Mat4 toWorld = new LayoutModeling().getCoords(info).fromLocal();
		for (Vec3 p : points) {
			toWorld.transform(p);
		}
		return points;
	}

	/** The scene for the command, with the objects that it needs selected. */
	public static ADSWindow buildScene(String command) {
		ADSWindow window = new ADSWindow();
		Scene scene = window.getScene();
		if (command.equals("plate") || command.equals("multibolt") || command.equals("trim")) {
			add(window, tube(new Vec3(0, -10, 0), new Vec3(0, 10, 0)), new CoordinateSystem(), "Tube");
		}
		if (command.equals("plate") || command.equals("multibolt")) {
			add(window, new Bolt(0.5, 0.75, 1), at(new Vec3(5, 0, 0)), "Bolt");
			scene.setSelection(0, 1);
		}
		if (command.equals("multibolt")) {
			add(window, new Bolt(0.5, 0.75, 1), at(new Vec3(0, 4, 5)), "Bolt 2");
			scene.setSelection(0, 1, 2);
		}
		if (command.equals("flange")) {
			add(window, tube(new Vec3(-6, 1, 1), new Vec3(1, 1, 1)), new CoordinateSystem(), "Tube A");
			add(window, tube(new Vec3(1, 1, 1), new Vec3(8, 1, 1)), new CoordinateSystem(), "Tube B");
			scene.setSelection(0, 1);
		}
		if (command.equals("flatten")) {
			// Local points in the x-z plane, turned 30 degrees about x.
			CoordinateSystem tilted = at(new Vec3(1, 2, 3));
			tilted.setOrientation(new Vec3(0, -Math.sin(Math.PI / 6), Math.cos(Math.PI / 6)), new Vec3(0, Math.cos(Math.PI / 6), Math.sin(Math.PI / 6)));
			ObjectInfo plate = add(window, plate(new Vec3(-1, 0, -1), new Vec3(1, 0, -1), new Vec3(1.5, 0, 0), new Vec3(1, 0, 1), new Vec3(-1, 0, 1)), tilted, "Plate");
			plate.setType(ObjectType.PLATE_BOLT_TO_ARC);
			Curve hole = CreatePlate.getCircleShape(0.5);
			hole.setClosed(true);
			ObjectInfo holeInfo = add(window, hole, tilted.duplicate(), "Bolt");
			holeInfo.setType(ObjectType.PLATE_BOLT_HOLE);
			plate.addChild(holeInfo, 0);
			holeInfo.setParent(plate);
			scene.setSelection(0);
		}
		if (command.equals("trim")) {
			// One end reaches past the tube's axis.
			add(window, plate(new Vec3(4, 0.5, -0.5), new Vec3(-0.5, 0.5, -0.5), new Vec3(-0.5, 0.5, 0.5), new Vec3(4, 0.5, 0.5)), new CoordinateSystem(), "Plate");
			scene.setSelection(1);
		}
		return window;
	}

	/** What the host's menu item for the command calls. */
	public static void runCommand(String command, ADSWindow window) {
		if (command.equals("plate")) CreatePlate.createPlate(window);
		else if (command.equals("multibolt")) CreatePlate.createPlateMultiBolt(window);
		else if (command.equals("flange")) CreateFlange.createPlateTubeFlange(window);
		else if (command.equals("flatten")) FlattenPlate.flatten(window);
		else if (command.equals("trim")) TrimPlate.trimSelectedObjects(window);
		else System.out.println("Usage: PlateExample plate|multibolt|flange|flatten|trim");
	}

	public static ArcObject tube(Vec3... points) {
		return new ArcObject(points, 2, 0.1);
	}

	/** A closed plate outline of thickness 0.1. */
	public static Curve plate(Vec3... points) {
		Curve plate = new Curve(points, new float[points.length], 0, true);
		plate.setPlateMaterialThickness(0.1);
		return plate;
	}

	public static CoordinateSystem at(Vec3 origin) {
		CoordinateSystem coords = new CoordinateSystem();
		coords.setOrigin(origin);
		return coords;
	}

	public static ObjectInfo add(ADSWindow window, brinetro.object.Object3D object, CoordinateSystem coords, String name) {
		ObjectInfo info = new ObjectInfo(object, coords, name);
		window.addObject(info, new UndoRecord(window, false));
		return info;
	}

	private static String typeName(ObjectInfo info) {
		if (info.getType() == ObjectType.PLATE_BOLT_TO_ARC) return "plate";
		if (info.getType() == ObjectType.PLATE_BOLT_HOLE) return "hole";
		return info.getObject().getClass().getSimpleName();
	}

	private static String round(double v) {
		return "" + (Math.round(v * 1000) / 1000.0 + 0.0);
	}
}
