// Stand-in of the CAD host program's class (not part of the plate module): a polyline curve, or a
// plate outline when it has a material thickness.
package brinetro.object;

import brinetro.math.Vec3;

import java.util.Vector;

public class Curve extends Object3D {
	private MeshVertex[] vertices;
	private boolean closed;
	private double plateMaterialThickness;

	public Curve(Vec3[] vertices, float[] smoothness, int smoothingMethod, boolean closed) {
		setVertexPositions(new Vector<Vec3>(java.util.Arrays.asList(vertices)));
		this.closed = closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/** New copies of the vertex positions. */
	public Vec3[] getVertexPositions() {
		Vec3[] positions = new Vec3[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			positions[i] = new Vec3(vertices[i].r);
		}
		return positions;
	}

	public void setVertexPositions(Vector<Vec3> positions) {
		vertices = new MeshVertex[positions.size()];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new MeshVertex(new Vec3(positions.elementAt(i)));
		}
	}

	public MeshVertex[] getVertices() {
		return vertices;
	}

	public void setPlateMaterialThickness(double thickness) {
		plateMaterialThickness = thickness;
	}

	public double getPlateMaterialThickness() {
		return plateMaterialThickness;
	}

	/**
	 * Copies of the outline moved half the thickness off its plane: the front against the winding
	 * normal (v1 - v0) x (v2 - v0) of the first three vertices, the back along it.
	 */
	public Vector<Vec3> getFrontBackFaceVertexPositions(boolean front) {
		Vec3[] positions = getVertexPositions();
		Vec3 shift = new Vec3();
		if (positions.length > 2) {
			shift = positions[1].minus(positions[0]).cross(positions[2].minus(positions[0]));
			shift.normalize();
			shift = shift.times(front ? -plateMaterialThickness / 2 : plateMaterialThickness / 2);
		}
		Vector<Vec3> face = new Vector<Vec3>();
		for (Vec3 p : positions) {
			p.add(shift);
			face.addElement(p);
		}
		return face;
	}
}
