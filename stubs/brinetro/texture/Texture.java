// Stand-in of the CAD host program's class (not part of the plate module): a named texture.
package brinetro.texture;

public class Texture {
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
