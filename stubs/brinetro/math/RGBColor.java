// Stand-in of the CAD host program's class (not part of the plate module): a colour.
package brinetro.math;

public class RGBColor {
	private final float red, green, blue;

	public RGBColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
