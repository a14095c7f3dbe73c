/*
 * Rotates the selected plate curve in layout coordinates so its face lies flat, with its normal
 * along +y or −y. flatten takes three non-collinear vertices, moves them by the plate's layout
 * coordinates and gets the face normal from calcNormal. It builds one rotation that carries that
 * normal to the nearer of ±y and applies it to the plate's axes, keeping the plate's bounds centre
 * in place. Every descendant then gets the same rotation about the plate's bounds centre.
 */
package brinetro.plate;

import brinetro.ADSWindow;
import brinetro.LayoutModeling;
import brinetro.Scene;
import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;
import brinetro.object.Curve;
import brinetro.object.MeshVertex;
import brinetro.object.ObjectInfo;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class FlattenPlate {

	public static void flatten(ADSWindow window) {
		
		LayoutModeling layout = new LayoutModeling();
		
		Scene scene = window.getScene();
		
		int[] sel = window.getSelectedIndices();

		// Only the first selected index is used after this check.
		if (sel.length < 1) {
			ImageIcon iconImage = new ImageIcon(TrimPlate.class.getResource("/brinetro/Icons/favicon-32x32.png"));
			UIManager.put("OptionPane.minimumSize", new Dimension(400,80));
			JOptionPane.showMessageDialog(null, "Select a curve plate first.", "Error", JOptionPane.INFORMATION_MESSAGE, iconImage);
			return;
		}
		
		Vector<ObjectInfo> sceneObjects = scene.getObjects();
		ObjectInfo objInfo = sceneObjects.elementAt(sel[0]);
		
		if (objInfo.getObject() instanceof Curve) {
			
			Curve mesh = (Curve) objInfo.getObject();
			
			MeshVertex[] vert = mesh.getVertices();
			
			boolean layoutMode = objInfo.getLayoutView();
			
			CoordinateSystem editObjectCS = objInfo.getCoords().duplicate();
    		if (!layoutMode) editObjectCS = objInfo.getLayoutCoords().duplicate();

			ObjectInfo sceneSelectedObject = window.getScene().getObjectById(objInfo.getId());
			editObjectCS = sceneSelectedObject.getCoords().duplicate();
			
			Mat4 transform4 = editObjectCS.duplicate().fromLocal();
			
    		Vector<Vec3> selectedPoints = new Vector<Vec3>();

			if (vert.length > 2) {
				// The first two vertices and the first later one off their line define the face.
				for (int i = 0; i < vert.length && selectedPoints.size() < 3; i++) {
					MeshVertex mv = vert[i];
			
					Vec3 vec = new Vec3(mv.r);
					
					// Collinear or repeated points give a zero cross product, and 0/0 gives NaN.
					// For example, (0,0,0), (1,0,0) and (2,0,0) give NaN, so such a third point is
					// skipped.
					if (selectedPoints.size() == 2 && Double.isNaN(calcNormal(selectedPoints.elementAt(0), selectedPoints.elementAt(1), vec).x)) continue;
					selectedPoints.addElement(vec);
				}
			}
			
			// Reached with fewer than three vertices or with all vertices on one line. It only
			// prints, with no dialog.
			if (selectedPoints.size() < 3) {
				System.out.println("Error: No points selected.");
				return;
			}
			
			// Take the three points as the plate face corners.
			Vec3 vecA = null;
		    Vec3 vecB = null;
		    Vec3 vecC = null;
			
			for (int i = 0; i < selectedPoints.size(); i++) {
				Vec3 point = selectedPoints.elementAt(i);
				if (i == 0) vecA = point;
				if (i == 1) vecB = point;
				if (i == 2) vecC = point;
			}
			
			// Calculate the normal.
			if (vecA != null && vecB != null && vecC != null) {
				CoordinateSystem arcCS = layout.getCoords(objInfo).duplicate();
				Mat4 rotateMat4 = arcCS.duplicate().fromLocal();
				// The vertices are local, so the layout transform puts them in scene space before
				// the normal is taken.
				rotateMat4.transform(vecA);
				rotateMat4.transform(vecB);
				rotateMat4.transform(vecC);

				Vec3 faceNormal = calcNormal(vecA, vecB, vecC);
				Vec3 targetNormal = new Vec3(0, 1, 0);

				double angleDelta = faceNormal.getAngle(targetNormal);
				// Folds obtuse angles so the face turns the shorter way to −y instead. For
				// example, 120° becomes −60°, which rotates the normal away from +y onto −y.
				if (angleDelta > (Math.PI / 2.0)) angleDelta = -(Math.PI - angleDelta);

				// Find the cross product of the current and desired normals.
				Vec3 deltaCross = new Vec3(faceNormal);
				deltaCross = deltaCross.cross(targetNormal);

				deltaCross.normalize();
				
				// The axis is perpendicular to both normals, so turning by angleDelta brings the
				// face normal onto ±y.
				Mat4 deltaRotateMat4 = Mat4.axisRotation(deltaCross, angleDelta);
				
				Vec3 plateUpDir = arcCS.getUpDirection();
				Vec3 plateZDir = arcCS.getZDirection();
				
				deltaRotateMat4.transform(plateUpDir);
				deltaRotateMat4.transform(plateZDir);

				plateUpDir.normalize();
				plateZDir.normalize();

				Vec3 originalCenter = sceneSelectedObject.getTranslatedBounds().getCenter();
				Vec3 originalOrigin = arcCS.getOrigin();
				
				Vec3 rotatedCenter = new Vec3(originalCenter);
				Vec3 rotatedOrigin = new Vec3(originalOrigin);
				
				deltaRotateMat4.transform(rotatedCenter);
				deltaRotateMat4.transform(rotatedOrigin);
				
				Vec3 displacement = new Vec3(originalCenter);
				displacement.subtract(rotatedCenter);
				
				// The rotation turns about the scene origin, so adding centre minus rotated centre
				// to the rotated origin keeps the bounds centre fixed. For example, centre
				// (10,0,0) turned 90° about z becomes (0,10,0), giving a displacement of
				// (10,−10,0).
				rotatedOrigin.add(displacement);
				
				arcCS.setOrigin(rotatedOrigin);
				arcCS.setOrientation(plateZDir, plateUpDir);
				
				// Only the layout coordinates change, not the plate's main coordinates.
				layout.setCoords(objInfo, arcCS);
				
				// Update main view.
				sceneSelectedObject.clearCachedMeshes();
				
				// Update Children.
				Vector<ObjectInfo> allChildren = objInfo.getDescendantChildren(objInfo);
				Vec3 parentCenter = objInfo.getTranslatedBounds().getCenter();

				for (ObjectInfo childInfo : allChildren) {
					CoordinateSystem childCS = layout.getCoords(childInfo).duplicate();
					
					Vec3 childUpDir = childCS.getUpDirection();
					Vec3 childZDir = childCS.getZDirection();
					
					deltaRotateMat4.transform(childUpDir);
					deltaRotateMat4.transform(childZDir);

					childUpDir.normalize();
					childZDir.normalize();

					Vec3 childOrigin = new Vec3(childCS.getOrigin());
					// Each child origin is rotated about the plate's bounds centre, so children
					// keep their place relative to the plate.
					childOrigin.subtract(parentCenter);
					deltaRotateMat4.transform(childOrigin);
					childOrigin.add(parentCenter);					
					
					childCS.setOrigin(childOrigin);
					childCS.setOrientation(childZDir, childUpDir);
					
					layout.setCoords(childInfo, childCS);
					childInfo.clearCachedMeshes();
				}
				
				window.updateImage();
				window.updateProperties();
			}
		}
	}
	
	/**
	 * Returns the unit normal of (v1−v0) × (v2−v0). The length is taken as a float, and a zero
	 * length makes every component NaN, which the vertex search relies on.
	 */
	private static Vec3 calcNormal(Vec3 v0, Vec3 v1, Vec3 v2) {
	    Vec3 s1 = new Vec3(v1.x - v0.x, v1.y - v0.y, v1.z - v0.z);
	    Vec3 s2 = new Vec3(v2.x - v0.x, v2.y - v0.y, v2.z - v0.z);
	    Vec3 nv = new Vec3((s1.y * s2.z - s1.z * s2.y), (s1.z * s2.x - s1.x * s2.z), (s1.x * s2.y - s1.y * s2.x));
	    float length = (float) Math.sqrt(nv.x * nv.x + nv.y * nv.y + nv.z * nv.z);
	    nv.x /= length;
	    nv.y /= length;
	    nv.z /= length;
	    return nv;
	}
}
