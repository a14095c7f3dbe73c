// Stand-in of the CAD host program's class (not part of the plate module): maps a uniform texture
// onto an object.
package brinetro.texture;

import brinetro.object.Object3D;

public class UniformMapping {
	private final Object3D object;
	private final Texture texture;

	public UniformMapping(Object3D object, Texture texture) {
		this.object = object;
		this.texture = texture;
	}
}
