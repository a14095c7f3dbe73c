// Stand-in of the CAD host program's class (not part of the plate module): a bolt whose shaft is
// its local y axis, its origin halfway along the shaft, the head at +y and the nut end at -y.
package brinetro.object;

import brinetro.math.Mat4;
import brinetro.math.Vec3;

public class Bolt extends Object3D {
	public double majorDiameter;
	public double headDiameter;
	private final double length;

	public Bolt(double majorDiameter, double headDiameter, double length) {
		this.majorDiameter = majorDiameter;
		this.headDiameter = headDiameter;
		this.length = length;
	}

	/** World offset from the bolt's origin to the middle of a plate lying under the head. */
	public Vec3 getHeadFlangePoint(ObjectInfo boltInfo, double plateThickness) {
		return alongShaft(boltInfo, length / 2 - plateThickness / 2);
	}

	/** World offset from the bolt's origin to the middle of a plate at the nut end of the shaft. */
	public Vec3 getBoltFlangePoint(ObjectInfo boltInfo, double plateThickness) {
		return alongShaft(boltInfo, -length / 2 + plateThickness / 2);
	}

	private static Vec3 alongShaft(ObjectInfo boltInfo, double y) {
		Vec3 offset = new Vec3(0, y, 0);
		Vec3 origin = new Vec3();
		Mat4 toWorld = boltInfo.getCoords().fromLocal();
		toWorld.transform(offset);
		toWorld.transform(origin);
		offset.subtract(origin);
		return offset;
	}
}
