/*
 * Builds flat plates that join a selected tube (ArcObject) to a selected Bolt. createPlate asks
 * for a thickness and lays a plane across the bolt shaft at the head flange offset. It finds where
 * the tube's segments cross that plane nearest the bolt origin and spans the bolt end and that
 * point with a five-point outline. addPlateToScene adds the outline, a 16-point circle from
 * getCircleShape becomes its bolt-hole child, and TrimPlate.trimArcObjectMulti runs on the result.
 * The same steps repeat at the bolt flange offset for "Plate 2", and createPlateMultiBolt drives
 * createPlate over every tube and bolt pair by rewriting and then restoring the scene selection.
 */
package brinetro.plate;

import brinetro.ADSWindow;
import brinetro.Intersect2;
import brinetro.Scene;
import brinetro.UndoRecord;
import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;
import brinetro.object.ArcObject;
import brinetro.object.Bolt;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.object.ObjectType;
import brinetro.ui.ProgressDialog;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class CreatePlate {

	/**
	 * Works only on a selection of exactly two objects, one ArcObject and one Bolt, in either
	 * order. Up to two plates are made, at the head flange and at the bolt flange. The error
	 * dialog at the end appears only when neither plate is made.
	 */
	public static void createPlate(ADSWindow window) {
		
		Scene scene = window.getScene();
		
		Vector<ObjectInfo> objects = scene.getObjects();
		
		boolean success = false;
		
		int[] selection = scene.getSelection();
		
		Vector<ObjectInfo> selectedObjects = new Vector<ObjectInfo>();

		for (int i = 0; i < selection.length; i++) {
			ObjectInfo info = objects.elementAt(selection[i]);
			selectedObjects.addElement(info);
		}
		
		if (selectedObjects.size() == 2) {
			
			ArcObject arc = null;
			Bolt bolt = null;
			ObjectInfo arcInfo = null;
			ObjectInfo boltInfo = null;
			
			if (selectedObjects.elementAt(0).getObject() instanceof ArcObject) {
				arc = (ArcObject) selectedObjects.elementAt(0).getObject();
				arcInfo = selectedObjects.elementAt(0);
			} else if (selectedObjects.elementAt(1).getObject() instanceof ArcObject) {
				arc = (ArcObject) selectedObjects.elementAt(1).getObject();
				arcInfo = selectedObjects.elementAt(1);
			}
			
			if (selectedObjects.elementAt(0).getObject() instanceof Bolt) {
				bolt = (Bolt) selectedObjects.elementAt(0).getObject();
				boltInfo = selectedObjects.elementAt(0);
			} else if (selectedObjects.elementAt(1).getObject() instanceof Bolt) {
				bolt = (Bolt) selectedObjects.elementAt(1).getObject();
				boltInfo = selectedObjects.elementAt(1);
			}

			// Two tubes or two bolts leave one of the pair null and fall through to the error. A
			// tube diameter of zero or less is also rejected, since the plate width comes from it.
			if (arc != null && bolt != null && arc.getTubeDiameter() > 0) {
	
				double plateThickness = 0.1;
				
				ImageIcon iconImage = new ImageIcon(CreatePlate.class.getResource("/brinetro/Icons/favicon-32x32.png"));
				// The dialog is prefilled with the current default, so pressing OK unchanged keeps
				// 0.1.
				String thicknessString = (String) JOptionPane.showInputDialog(null, "Enter plate thickness.", "Thickness", JOptionPane.QUESTION_MESSAGE, iconImage, null, "" + plateThickness);

				// Cancel (null) or empty input keeps the 0.1 default. Non-numeric text gets a
				// message and no plate.
				if (thicknessString != null && thicknessString.length() > 0) {
					try {
						plateThickness = Double.parseDouble(thicknessString);
					} catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(null, "Enter a number for the plate thickness.", "Error", JOptionPane.INFORMATION_MESSAGE, iconImage);
						return;
					}
				}

				CoordinateSystem boltCS = boltInfo.getCoords();
				Vec3 zDir = boltCS.getZDirection();
				Vec3 upDir = boltCS.getUpDirection();
				
				Vec3 boltLocation = boltCS.getOrigin();

				// Carries points given in the bolt's local frame into scene space, so the shaft
				// and the cutting plane below follow the bolt's placement and orientation.
				Mat4 orientBoltDirectionMat = boltCS.duplicate().fromLocal();
				
				// Get bolt shaft centerline.
				Vec3 boltA = new Vec3(0, 500, 0);  // Expand the bolt length so it is rather long.
				// The shaft lies along local y, so boltNormal becomes the unit scene direction of
				// the bolt's local +y axis. Taking the difference of the two transformed ends
				// cancels any translation.
				Vec3 boltB = new Vec3(0, -500, 0);

				orientBoltDirectionMat.transform(boltA);
				orientBoltDirectionMat.transform(boltB);
				
				Vec3 boltNormal = new Vec3(boltA);
				boltNormal.subtract(boltB);
				boltNormal.normalize();
				
				Vec3 cross = zDir.cross(upDir);
				
				CoordinateSystem arcCS = arcInfo.getCoords();
				Mat4 arcMat = arcCS.duplicate().fromLocal();

				Mat4 rotateMat4 = Mat4.axisRotation(cross, Math.toRadians(90));
				
				// A plane perpendicular to the bolt shaft.
				Vec3 planeA = new Vec3(-200, 0, -200);
				// All three points have local y = 0, are not collinear, and so define a plane
				// across the shaft.
				Vec3 planeB = new Vec3(200, 0, -200);
				Vec3 planeC = new Vec3(0, 0, 400);

				orientBoltDirectionMat.transform(planeA);
				orientBoltDirectionMat.transform(planeB);
				orientBoltDirectionMat.transform(planeC);
				
				// Move the plane out to the bolt head flange.
				Vec3 shift = bolt.getHeadFlangePoint(boltInfo, plateThickness);
				
				planeA.add(shift);
				planeB.add(shift);
				planeC.add(shift);
				
				// Locate the point where the arc crosses this plane that is closest to the bolt.
				double closestDist = 999999;
				Vec3 closestArcPoint = null;
				
				Vec3[] arcVerts = arc.getVertexPositions();
				// Consecutive vertex pairs form the tube's segments, moved into scene space by
				// arcMat. With fewer than two vertices there is no segment, and closestArcPoint
				// stays null.
				for (int i = 1; i < arcVerts.length; i++) {
					Vec3 a = new Vec3(arcVerts[i - 1]);
					Vec3 b = new Vec3(arcVerts[i]);
					arcMat.transform(a);
					arcMat.transform(b);
					
					// A null result means this segment does not reach the plane. Among the hits,
					// the one nearest the bolt origin wins.
					Vec3 currClosestPoint = Intersect2.getIntersection(a, b, planeA, planeB, planeC);
					if (currClosestPoint != null) {
						double currDist = currClosestPoint.distance(boltLocation);
						if (currDist < closestDist) {
							closestDist = currDist;
							closestArcPoint = currClosestPoint;
						}
					}
				}
				
				// A hit exactly at the scene origin is treated the same as no hit.
				if (closestArcPoint != null && closestArcPoint.x == 0 && closestArcPoint.y == 0 && closestArcPoint.z == 0) {
					closestArcPoint = null;
				}
				
				if (closestArcPoint != null) {

					Vector<Vec3> points = new Vector<Vec3>();
					
					// Add the outline points of the plate.
					Vec3 boltHeadLocation = new Vec3(boltLocation);
					boltHeadLocation.add(shift);
					
					// The unshifted head point is kept as the bolt-hole centre, because
					// boltHeadLocation is moved next.
					Vec3 boltHeadLocationCenter = new Vec3(boltHeadLocation);
					
					// Measure out from surface of the bolt toward the arc.
					Vec3 boltShift = new Vec3(boltHeadLocation);
					boltShift.subtract(closestArcPoint);
					boltShift.normalize();
					// This is a unit vector pointing from the tube point to the bolt end. For
					// example, with majorDiameter 0.5 it measures 0.55 units.
					boltShift = boltShift.times(bolt.majorDiameter * 1.1);
					boltHeadLocation.add(boltShift);   // Net, this moves the reference back away from the arc a bit.

					Vec3 mid = boltHeadLocation.midPoint(closestArcPoint);
					double spanLength = boltHeadLocation.distance(closestArcPoint);
					double arcDiameter = arc.getTubeDiameter();
					double arcSweepAngle = 14.0;
					double boltSweepAngle = 20.0;

					// The half-angle is set so the plate covers 1.25 tube radii at the tube end.
					// For a tube diameter of 2 and a span of 10 this gives atan(1.25/10), about
					// 7.1°. A span of zero gives atan of infinity, which is 90°.
					arcSweepAngle = Math.atan((arcDiameter / 2) * 1.25 / spanLength);
					arcSweepAngle = Math.toDegrees(arcSweepAngle);

					// For a headDiameter of 0.75 and a span of 10 this gives atan(1.125/10), about
					// 6.4°.
					boltSweepAngle = Math.atan(bolt.headDiameter * 1.5 / spanLength);
					boltSweepAngle = Math.toDegrees(boltSweepAngle);
					
					// Add points rotated about the span midpoint around the bolt end.
					Vec3 corner4 = new Vec3(boltHeadLocation);
					corner4.subtract(mid);
					// The corners swing about an axis along the shaft, so the outline stays in
					// planes across the bolt. The bolt-end corners rotate the bolt end point about
					// the span midpoint by minus and plus boltSweepAngle.
					rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(-boltSweepAngle));
					rotateMat4.transform(corner4);
					corner4.add(mid);
					points.addElement(corner4);
					
					points.addElement(boltHeadLocation);

					Vec3 corner = new Vec3(boltHeadLocation);
					corner.subtract(mid);
					rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(boltSweepAngle));
					rotateMat4.transform(corner);
					corner.add(mid);
					points.addElement(corner);
					
					// The tube-end corners instead rotate the tube point about the bolt end point
					// by minus and plus arcSweepAngle. The resulting point order is corner4, bolt
					// end, corner, corner2, corner3.
					Vec3 corner2 = new Vec3(closestArcPoint);
					corner2.subtract(boltHeadLocation);
					rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(-arcSweepAngle));
					rotateMat4.transform(corner2);
					corner2.add(boltHeadLocation);
					points.addElement(corner2);
					
					Vec3 corner3 = new Vec3(closestArcPoint);
					corner3.subtract(boltHeadLocation);
					rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(arcSweepAngle));
					rotateMat4.transform(corner3);
					corner3.add(boltHeadLocation);
					points.addElement(corner3);
					
					ObjectInfo plateInfo = addPlateToScene(window, points, plateThickness, "Plate");

					// The circle lies in its local xz plane. Oriented with the bolt's z and up
					// directions, it sits across the shaft, centred on the unshifted head point.
					Curve boltHole = getCircleShape(bolt.majorDiameter);
					boltHole.setClosed(true);

					CoordinateSystem coords = new CoordinateSystem();
					coords.setOrigin(boltHeadLocationCenter);
					coords.setOrientation(boltCS.getZDirection(), boltCS.getUpDirection());
					ObjectInfo boltHoleInfo = new ObjectInfo(boltHole, coords, "Bolt");
					boltHoleInfo.setType(ObjectType.PLATE_BOLT_HOLE);

    				UndoRecord undo = new UndoRecord(window, false);
    				window.addObject(boltHoleInfo, undo);
					
					// The link is set from both sides so the plate and the hole each refer to the
					// other.
					plateInfo.addChild(boltHoleInfo, 0);
					boltHoleInfo.setParent(plateInfo);
					
					// A new, empty bounds map and progress dialog are created for each trim call.
					final HashMap<ObjectInfo, BoundingBox> objectBoundsMap = new HashMap<ObjectInfo, BoundingBox>();
					final ProgressDialog progressDialog = new ProgressDialog("Calculating");
					TrimPlate.trimArcObjectMulti(window, plateInfo, objectBoundsMap, progressDialog);
					
					// Either plate alone is enough to suppress the error dialog.
					success = true;
					
					window.updateImage();
					window.rebuildItemList();
				}
				
				// Bolt to flange joint.
				Vec3 nutShift = bolt.getBoltFlangePoint(boltInfo, plateThickness);
				
				// This repeats the head-plate steps at the bolt flange offset, reusing
				// orientBoltDirectionMat, arcMat and boltNormal from above. It runs even when no
				// head plate was made.
				if (nutShift != null) {
					Vec3 planeD = new Vec3(-200, 0, -200);
					Vec3 planeE = new Vec3(200, 0, -200);
					Vec3 planeF = new Vec3(0, 0, 400);

					orientBoltDirectionMat.transform(planeD);
					orientBoltDirectionMat.transform(planeE);
					orientBoltDirectionMat.transform(planeF);
					
					planeD.add(nutShift);
					planeE.add(nutShift);
					planeF.add(nutShift);

					// Both values are reset because the head-plate search left its result in them.
					closestDist = 999999;
					closestArcPoint = null;
					
					arcVerts = arc.getVertexPositions();
					for (int i = 1; i < arcVerts.length; i++) {
						Vec3 a = new Vec3(arcVerts[i - 1]);
						Vec3 b = new Vec3(arcVerts[i]);
						arcMat.transform(a);
						arcMat.transform(b);
						
						Vec3 currClosestPoint = Intersect2.getIntersection(a, b, planeD, planeE, planeF);
						if (currClosestPoint != null) {
							double currDist = currClosestPoint.distance(boltLocation);
							if (currDist < closestDist) {
								closestDist = currDist;
								closestArcPoint = currClosestPoint;
							}
						}
					}
					
					if (closestArcPoint != null && closestArcPoint.x == 0 && closestArcPoint.y == 0 && closestArcPoint.z == 0) {
						closestArcPoint = null;
					}
					
					if (closestArcPoint != null) {

						Vector<Vec3> points = new Vector<Vec3>();
						
						// Add the outline points of the plate.
						Vec3 boltHeadLocation = new Vec3(boltLocation);
						boltHeadLocation.add(nutShift);
						
						Vec3 boltHeadLocationCenter = new Vec3(boltHeadLocation);
						
						// Measure out from surface of the bolt toward the arc.
						Vec3 boltShift = new Vec3(boltHeadLocation);
						boltShift.subtract(closestArcPoint);
						boltShift.normalize();
						boltShift = boltShift.times(bolt.majorDiameter * 1.1);
						boltHeadLocation.add(boltShift);   // Net, this moves the reference back away from the arc a bit.

						Vec3 mid = boltHeadLocation.midPoint(closestArcPoint);
						double spanLength = boltHeadLocation.distance(closestArcPoint);
						double arcDiameter = arc.getTubeDiameter();
						double arcSweepAngle = 14.0;
						double boltSweepAngle = 20.0;

						arcSweepAngle = Math.atan((arcDiameter / 2) * 1.25 / spanLength);
						arcSweepAngle = Math.toDegrees(arcSweepAngle);

						boltSweepAngle = Math.atan(bolt.headDiameter * 1.5 / spanLength);
						boltSweepAngle = Math.toDegrees(boltSweepAngle);
						
						// Add points rotated about the span midpoint around the bolt end.
						Vec3 corner4 = new Vec3(boltHeadLocation);
						corner4.subtract(mid);
						rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(-boltSweepAngle));
						rotateMat4.transform(corner4);
						corner4.add(mid);
						points.addElement(corner4);
						
						points.addElement(boltHeadLocation);

						Vec3 corner = new Vec3(boltHeadLocation);
						corner.subtract(mid);
						rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(boltSweepAngle));
						rotateMat4.transform(corner);
						corner.add(mid);
						points.addElement(corner);
						
						Vec3 corner2 = new Vec3(closestArcPoint);
						corner2.subtract(boltHeadLocation);
						rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(-arcSweepAngle));
						rotateMat4.transform(corner2);
						corner2.add(boltHeadLocation);
						points.addElement(corner2);
						
						Vec3 corner3 = new Vec3(closestArcPoint);
						corner3.subtract(boltHeadLocation);
						rotateMat4 = Mat4.axisRotation(boltNormal, Math.toRadians(arcSweepAngle));
						rotateMat4.transform(corner3);
						corner3.add(boltHeadLocation);
						points.addElement(corner3);
						
						// The name differs from the first plate's, so the two plates can be told
						// apart.
						ObjectInfo plateInfo = addPlateToScene(window, points, plateThickness, "Plate 2");

						Curve boltHole = getCircleShape(bolt.majorDiameter);
						boltHole.setClosed(true);

						CoordinateSystem coords = new CoordinateSystem();
						coords.setOrigin(boltHeadLocationCenter);
						coords.setOrientation(boltCS.getZDirection(), boltCS.getUpDirection());
						ObjectInfo boltHoleInfo = new ObjectInfo(boltHole, coords, "Bolt");
						boltHoleInfo.setType(ObjectType.PLATE_BOLT_HOLE);
						
	    				UndoRecord undo = new UndoRecord(window, false);
	    				window.addObject(boltHoleInfo, undo);
						
						plateInfo.addChild(boltHoleInfo, 0);
						boltHoleInfo.setParent(plateInfo);
						
						final HashMap<ObjectInfo, BoundingBox> objectBoundsMap = new HashMap<ObjectInfo, BoundingBox>();
						final ProgressDialog progressDialog = new ProgressDialog("Calculating");
						TrimPlate.trimArcObjectMulti(window, plateInfo, objectBoundsMap, progressDialog);

						success = true;
						
						window.updateImage();
						window.rebuildItemList();
					}
				}
							
			}
			
		}
		
		if (!success) {
			System.out.println("Error: Unable to create plate between selected objects.");

			ImageIcon iconImage = new ImageIcon(TrimPlate.class.getResource("/brinetro/Icons/favicon-32x32.png"));
			// An OptionPane default set through UIManager also applies to option panes shown
			// later.
			UIManager.put("OptionPane.minimumSize", new Dimension(400,80));
			JOptionPane.showMessageDialog(null, "Unable to create a plate between this selection.", "Error", JOptionPane.INFORMATION_MESSAGE, iconImage);
		}
		
	}

	
	/**
	 * Needs more than one selected object. The nested loops visit every ordered pair, and the
	 * instanceof test keeps only tube-first, bolt-second pairs. Each createPlate call shows its
	 * own thickness prompt, and its own error dialog on failure.
	 */
	public static void createPlateMultiBolt(ADSWindow window) {
		
		Scene scene = window.getScene();
		
		Vector<ObjectInfo> objects = scene.getObjects();
		
		int[] selection = scene.getSelection();
		
		Vector<ObjectInfo> selectedObjects = new Vector<ObjectInfo>();

		for (int i = 0; i < selection.length; i++) {
			ObjectInfo info = objects.elementAt(selection[i]);
			selectedObjects.addElement(info);
		}
		
		if (selectedObjects.size() > 1) {
			// Each tube and bolt pair in turn gets its plates from createPlate.
			for (ObjectInfo arcInfo : selectedObjects) {
				for (ObjectInfo boltInfo : selectedObjects) {
					if (arcInfo.getObject() instanceof ArcObject && boltInfo.getObject() instanceof Bolt) {
						// createPlate reads the scene selection, so each pair is made the
						// selection by its scene indices before the call.
						scene.setSelection(objects.indexOf(arcInfo), objects.indexOf(boltInfo));
						createPlate(window);
					}
				}
			}
			// Restores the user's original selection after all pairs are done.
			scene.setSelection(selection);
		}
	}	
	
	/**
	 * The points are already scene positions, so the outline gets a new CoordinateSystem and is
	 * added to the window under its own UndoRecord. The result is returned so callers can attach
	 * children to it.
	 */
	public static ObjectInfo addPlateToScene(ADSWindow window, Vector<Vec3> points, double thickness, String name) {
		float[] sValues = new float[points.size()];
		for (int i = 0; i < points.size(); i++) {
			sValues[i] = 0;
		}
	
		Vec3[] vertex = new Vec3[points.size()];
		for (int i = 0; i < points.size(); i++) {
			vertex[i] = points.elementAt(i);
		}
		
		// Uses smoothing 0 with zero s values, then closes the curve so the last point joins the
		// first. The thickness is stored on the curve itself.
		Curve theCurve = new Curve(vertex, sValues, 0, false);
		theCurve.setClosed(true);
		theCurve.setPlateMaterialThickness(thickness);
		
		CoordinateSystem coords = new CoordinateSystem();
		
		ObjectInfo info = new ObjectInfo(theCurve, coords, name);
		info.setType(ObjectType.PLATE_BOLT_TO_ARC);
		
		UndoRecord undo = new UndoRecord(window, false);
		window.addObject(info, undo);
		
		return info;
	}
	
	/**
	 * Places 16 points 22.5° apart in the local xz plane, starting at (radius, 0, 0). For example,
	 * a diameter of 1 puts point 4, at t = π/2, at (0, 0, 0.5). The returned curve is open, and
	 * callers close it.
	 */
	public static Curve getCircleShape(double diameter) {
		
		int points = 16;
		
		double radius = diameter / 2.0;
	
		Vec3[] vertex = new Vec3[points];
		float[] s = new float[points];
		
		for (int i = 0; i < points; i++) {
			double t = (2 * Math.PI * i) / points;
			double x = radius * Math.cos(t);
			double y = 0;
			double z = radius * Math.sin(t);
			vertex[i] = new Vec3(x, y, z);
			s[i] = 1.0F;
		}

		int smoothing = 0;
		Curve theCurve = new Curve(vertex, s, smoothing, false);

		return theCurve;
   }

}
