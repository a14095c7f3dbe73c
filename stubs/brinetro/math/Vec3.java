// Stand-in of the CAD host program's class (not part of the plate module): a 3D vector.
package brinetro.math;

public class Vec3 {
	public double x, y, z;

	public Vec3() {
	}

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3(Vec3 v) {
		this(v.x, v.y, v.z);
	}

	public void add(Vec3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void subtract(Vec3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void divideBy(double d) {
		x /= d;
		y /= d;
		z /= d;
	}

	/** A zero vector stays zero. */
	public void normalize() {
		double length = Math.sqrt(dot(this));
		if (length > 0) divideBy(length);
	}

	public double dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vec3 minus(Vec3 v) {
		return new Vec3(x - v.x, y - v.y, z - v.z);
	}

	public Vec3 times(double d) {
		return new Vec3(x * d, y * d, z * d);
	}

	public Vec3 cross(Vec3 v) {
		return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Vec3 midPoint(Vec3 v) {
		return new Vec3((x + v.x) / 2, (y + v.y) / 2, (z + v.z) / 2);
	}

	public double distance(Vec3 v) {
		Vec3 d = minus(v);
		return Math.sqrt(d.dot(d));
	}

	/** The angle between the two vectors, in radians. */
	public double getAngle(Vec3 v) {
		double cos = dot(v) / Math.sqrt(dot(this) * v.dot(v));
		return Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	/** The angle at b between b->a and b->c, in degrees. */
	public static double getAngle(Vec3 a, Vec3 b, Vec3 c) {
		return Math.toDegrees(a.minus(b).getAngle(c.minus(b)));
	}
}
