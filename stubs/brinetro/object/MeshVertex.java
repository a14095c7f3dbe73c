// Stand-in of the CAD host program's class (not part of the plate module): a vertex of a curve or mesh.
package brinetro.object;

import brinetro.math.Vec3;

public class MeshVertex {
	public Vec3 r;

	public MeshVertex(Vec3 r) {
		this.r = r;
	}
}
