// Stand-in of the CAD host program's class (not part of the plate module): a texture of one colour.
package brinetro.texture;

import brinetro.math.RGBColor;

public class UniformTexture extends Texture {
	public RGBColor diffuseColor;
}
