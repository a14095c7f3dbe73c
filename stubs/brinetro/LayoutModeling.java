// Stand-in of the CAD host program's class (not part of the plate module): the layout view's
// placement of objects, kept on each ObjectInfo.
package brinetro;

import brinetro.math.CoordinateSystem;
import brinetro.object.ObjectInfo;

public class LayoutModeling {
	public CoordinateSystem getCoords(ObjectInfo info) {
		return info.getLayoutCoords();
	}

	public void setCoords(ObjectInfo info, CoordinateSystem coords) {
		info.setLayoutCoords(coords);
	}
}
