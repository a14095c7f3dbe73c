// Stand-in of the CAD host program's class (not part of the plate module): an object's placement.
package brinetro.math;

public class CoordinateSystem {
	private Vec3 origin = new Vec3();
	private Vec3 zDir = new Vec3(0, 0, 1);
	private Vec3 upDir = new Vec3(0, 1, 0);

	public CoordinateSystem duplicate() {
		CoordinateSystem copy = new CoordinateSystem();
		copy.origin = new Vec3(origin);
		copy.zDir = new Vec3(zDir);
		copy.upDir = new Vec3(upDir);
		return copy;
	}

	public Vec3 getOrigin() {
		return new Vec3(origin);
	}

	public void setOrigin(Vec3 origin) {
		this.origin = new Vec3(origin);
	}

	public Vec3 getZDirection() {
		return new Vec3(zDir);
	}

	public Vec3 getUpDirection() {
		return new Vec3(upDir);
	}

	/** Keeps z, and makes up perpendicular to it in the plane of the two. */
	public void setOrientation(Vec3 zDir, Vec3 upDir) {
		this.zDir = new Vec3(zDir);
		this.zDir.normalize();
		Vec3 xDir = upDir.cross(this.zDir);
		xDir.normalize();
		this.upDir = this.zDir.cross(xDir);
	}

	/** Local x goes to up x z, local y to up, local z to the z direction, then the origin is added. */
	public Mat4 fromLocal() {
		Vec3 xDir = upDir.cross(zDir);
		return new Mat4(new double[][] {
			{xDir.x, upDir.x, zDir.x, origin.x},
			{xDir.y, upDir.y, zDir.y, origin.y},
			{xDir.z, upDir.z, zDir.z, origin.z},
			{0, 0, 0, 1}});
	}

	public Mat4 toLocal() {
		Vec3 xDir = upDir.cross(zDir);
		return new Mat4(new double[][] {
			{xDir.x, xDir.y, xDir.z, -xDir.dot(origin)},
			{upDir.x, upDir.y, upDir.z, -upDir.dot(origin)},
			{zDir.x, zDir.y, zDir.z, -zDir.dot(origin)},
			{0, 0, 0, 1}});
	}
}
