// Stand-in of the CAD host program's class (not part of the plate module): a tube along the
// polyline of its vertices.
package brinetro.object;

import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;

import java.util.Vector;

public class ArcObject extends Curve {
	/** Sides of the mesh round the tube. */
	private static final int SIDES = 32;
	private final double tubeDiameter;
	private final double tubeWall;

	public ArcObject(Vec3[] vertices, double tubeDiameter, double tubeWall) {
		super(vertices, new float[vertices.length], 0, false);
		this.tubeDiameter = tubeDiameter;
		this.tubeWall = tubeWall;
	}

	public double getTubeDiameter() {
		return tubeDiameter;
	}

	public double getTubeWall() {
		return tubeWall;
	}

	/**
	 * The tube's outer surface, one open cylinder mesh a polyline segment, in world space under a
	 * default coordinate system. Each side's lengthwise edge is followed by its diagonal, so the
	 * edges run round the tube in order; the two end rings come last.
	 */
	public Vector<ObjectInfo> getTubeGeometry(ObjectInfo arcInfo) {
		Vector<ObjectInfo> geometry = new Vector<ObjectInfo>();
		Vec3[] points = getVertexPositions();
		Mat4 toWorld = arcInfo.getCoords().fromLocal();
		for (Vec3 p : points) {
			toWorld.transform(p);
		}
		for (int s = 1; s < points.length; s++) {
			Vec3 axis = points[s].minus(points[s - 1]);
			axis.normalize();
			Vec3 u = axis.cross(Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
			u.normalize();
			Vec3 v = axis.cross(u);
			Vec3[] vertices = new Vec3[SIDES * 2];
			int[][] edges = new int[SIDES * 4][];
			for (int i = 0; i < SIDES; i++) {
				double t = 2 * Math.PI * i / SIDES;
				Vec3 offset = u.times(tubeDiameter / 2 * Math.cos(t));
				offset.add(v.times(tubeDiameter / 2 * Math.sin(t)));
				vertices[i] = new Vec3(points[s - 1]);
				vertices[i].add(offset);
				vertices[SIDES + i] = new Vec3(points[s]);
				vertices[SIDES + i].add(offset);
				int next = (i + 1) % SIDES;
				edges[2 * i] = new int[] {i, SIDES + i};
				edges[2 * i + 1] = new int[] {i, SIDES + next};
				edges[2 * SIDES + i] = new int[] {i, next};
				edges[3 * SIDES + i] = new int[] {SIDES + i, SIDES + next};
			}
			geometry.addElement(new ObjectInfo(new TriangleMesh(vertices, edges), new CoordinateSystem(), "Tube " + s));
		}
		return geometry;
	}
}
