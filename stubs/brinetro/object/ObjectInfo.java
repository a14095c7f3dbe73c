// Stand-in of the CAD host program's class (not part of the plate module): an object placed in the
// scene, with its name, type, parent and children.
package brinetro.object;

import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;
import brinetro.texture.Texture;
import brinetro.texture.UniformMapping;

import java.util.Vector;

public class ObjectInfo {
	private static int nextId = 1;
	private final int id = nextId++;
	private final Object3D object;
	private final CoordinateSystem coords;
	private CoordinateSystem layoutCoords;
	private final String name;
	private int type;
	private ObjectInfo parent;
	private final Vector<ObjectInfo> children = new Vector<ObjectInfo>();
	private Texture texture;
	private UniformMapping mapping;

	public ObjectInfo(Object3D object, CoordinateSystem coords, String name) {
		this.object = object;
		this.coords = coords;
		this.name = name;
	}

	public Object3D getObject() {
		return object;
	}

	public CoordinateSystem getCoords() {
		return coords;
	}

	/** The placement of the layout view: the model coordinates until it is given its own. */
	public CoordinateSystem getLayoutCoords() {
		return layoutCoords != null ? layoutCoords : coords;
	}

	public void setLayoutCoords(CoordinateSystem layoutCoords) {
		this.layoutCoords = layoutCoords;
	}

	/** The stand-in shows the model, not the layout view. */
	public boolean getLayoutView() {
		return false;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** World box of the object's points (of its origin, for an object without points). */
	public BoundingBox getTranslatedBounds() {
		Vec3[] points = {new Vec3()};
		if (object instanceof Curve && ((Curve) object).getVertices().length > 0) {
			points = ((Curve) object).getVertexPositions();
		} else if (object instanceof TriangleMesh) {
			MeshVertex[] vertices = ((TriangleMesh) object).getVertices();
			points = new Vec3[vertices.length];
			for (int i = 0; i < vertices.length; i++) {
				points[i] = new Vec3(vertices[i].r);
			}
		}
		Mat4 toWorld = coords.fromLocal();
		BoundingBox bounds = null;
		for (Vec3 p : points) {
			toWorld.transform(p);
			bounds = bounds == null ? new BoundingBox(p, p) : bounds.merge(new BoundingBox(p, p));
		}
		return bounds;
	}

	public void addChild(ObjectInfo child, int position) {
		children.insertElementAt(child, position);
	}

	public void setParent(ObjectInfo parent) {
		this.parent = parent;
	}

	/** Children, grandchildren and so on of info. */
	public Vector<ObjectInfo> getDescendantChildren(ObjectInfo info) {
		Vector<ObjectInfo> descendants = new Vector<ObjectInfo>();
		for (ObjectInfo child : info.children) {
			descendants.addElement(child);
			descendants.addAll(getDescendantChildren(child));
		}
		return descendants;
	}

	/** The stand-in keeps no meshes for drawing. */
	public void clearCachedMeshes() {
	}

	public void setTexture(Texture texture, UniformMapping mapping) {
		this.texture = texture;
		this.mapping = mapping;
	}
}
