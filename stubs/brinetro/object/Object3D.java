// Stand-in of the CAD host program's class (not part of the plate module): base of the scene objects.
package brinetro.object;

public abstract class Object3D {
	/** 0: this object cannot be converted. */
	public int canConvertToTriangleMesh() {
		return 0;
	}

	public TriangleMesh convertToTriangleMesh(double tolerance) {
		return null;
	}
}
