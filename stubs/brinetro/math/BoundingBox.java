// Stand-in of the CAD host program's class (not part of the plate module): an axis-aligned box.
package brinetro.math;

public class BoundingBox {
	private static final double TOLERANCE = 1e-6;
	private final Vec3 min, max;

	/** Spans the two corners, given in any order. */
	public BoundingBox(Vec3 p, Vec3 q) {
		min = new Vec3(Math.min(p.x, q.x), Math.min(p.y, q.y), Math.min(p.z, q.z));
		max = new Vec3(Math.max(p.x, q.x), Math.max(p.y, q.y), Math.max(p.z, q.z));
	}

	public BoundingBox merge(BoundingBox box) {
		return new BoundingBox(new Vec3(Math.min(min.x, box.min.x), Math.min(min.y, box.min.y), Math.min(min.z, box.min.z)),
				new Vec3(Math.max(max.x, box.max.x), Math.max(max.y, box.max.y), Math.max(max.z, box.max.z)));
	}

	public boolean intersects(BoundingBox box) {
		return min.x <= box.max.x + TOLERANCE && box.min.x <= max.x + TOLERANCE
				&& min.y <= box.max.y + TOLERANCE && box.min.y <= max.y + TOLERANCE
				&& min.z <= box.max.z + TOLERANCE && box.min.z <= max.z + TOLERANCE;
	}

	/** Faces count, within a small tolerance, so a point on a flat box is inside it. */
	public boolean contains(Vec3 p) {
		return p.x >= min.x - TOLERANCE && p.x <= max.x + TOLERANCE
				&& p.y >= min.y - TOLERANCE && p.y <= max.y + TOLERANCE
				&& p.z >= min.z - TOLERANCE && p.z <= max.z + TOLERANCE;
	}

	public Vec3 getCenter() {
		return min.midPoint(max);
	}
}
