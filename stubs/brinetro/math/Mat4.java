// Stand-in of the CAD host program's class (not part of the plate module): an affine 4x4 matrix.
package brinetro.math;

public class Mat4 {
	final double[][] m;

	Mat4(double[][] m) {
		this.m = m;
	}

	/** Right-handed turn by angle radians about axis (Rodrigues' formula). */
	public static Mat4 axisRotation(Vec3 axis, double angle) {
		double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		double x = axis.x, y = axis.y, z = axis.z;
		return new Mat4(new double[][] {
			{t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0},
			{t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0},
			{t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0},
			{0, 0, 0, 1}});
	}

	/** Changes v in place. */
	public void transform(Vec3 v) {
		double x = m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z + m[0][3];
		double y = m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z + m[1][3];
		double z = m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z + m[2][3];
		v.x = x;
		v.y = y;
		v.z = z;
	}
}
