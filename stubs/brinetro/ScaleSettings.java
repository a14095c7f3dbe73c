// Stand-in of the CAD host program's class (not part of the plate module): export units, which
// are inches in the stand-in.
package brinetro;

public class ScaleSettings {
	public ScaleSettings(ADSWindow window) {
	}

	/** Export units per inch. */
	public double getExportInchScaleValue() {
		return 1;
	}

	public String getExportLabel() {
		return "in";
	}
}
