// Stand-in of the CAD host program's class (not part of the plate module): the scene's objects,
// selection and textures.
package brinetro;

import brinetro.object.ObjectInfo;
import brinetro.texture.Texture;

import java.util.Vector;

public class Scene {
	private final Vector<ObjectInfo> objects = new Vector<ObjectInfo>();
	private final Vector<Texture> textures = new Vector<Texture>();
	private int[] selection = new int[0];

	public Vector<ObjectInfo> getObjects() {
		return objects;
	}

	public int[] getSelection() {
		return selection.clone();
	}

	public void setSelection(int... selection) {
		this.selection = selection.clone();
	}

	public double getScale() {
		return 1.0;
	}

	public ObjectInfo getObjectById(int id) {
		for (ObjectInfo info : objects) {
			if (info.getId() == id) return info;
		}
		return null;
	}

	public int getNumTextures() {
		return textures.size();
	}

	public Texture getTexture(int index) {
		return textures.elementAt(index);
	}

	public void addTexture(Texture texture) {
		textures.addElement(texture);
	}
}
