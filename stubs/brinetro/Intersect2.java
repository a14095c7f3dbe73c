// Stand-in of the CAD host program's class (not part of the plate module): segment, plane and line
// intersections.
package brinetro;

import brinetro.math.Vec3;

public class Intersect2 {
	/**
	 * The point where segment a-b crosses the plane through p1, p2, p3; null when the segment does
	 * not reach the plane or lies parallel to it.
	 */
	public static Vec3 getIntersection(Vec3 a, Vec3 b, Vec3 p1, Vec3 p2, Vec3 p3) {
		Vec3 normal = p2.minus(p1).cross(p3.minus(p1));
		double da = normal.dot(a.minus(p1));
		double db = normal.dot(b.minus(p1));
		if (da == db || (da > 0 && db > 0) || (da < 0 && db < 0)) return null;
		Vec3 point = b.minus(a).times(da / (da - db));
		point.add(a);
		return point;
	}

	/** The point of segment a1-a2 nearest to the line through b1-b2. */
	public static Vec3 closestPoint(Vec3 a1, Vec3 a2, Vec3 b1, Vec3 b2) {
		Vec3 d1 = a2.minus(a1);
		Vec3 d2 = b2.minus(b1);
		Vec3 r = a1.minus(b1);
		double aa = d1.dot(d1), bb = d1.dot(d2), ee = d2.dot(d2), c = d1.dot(r), f = d2.dot(r);
		double denominator = aa * ee - bb * bb;
		double s = 0;
		if (ee == 0 && aa > 0) s = -c / aa;
		else if (denominator > 1e-12 * aa * ee) s = (bb * f - c * ee) / denominator;
		Vec3 point = d1.times(Math.max(0, Math.min(1, s)));
		point.add(a1);
		return point;
	}
}
