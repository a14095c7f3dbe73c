/*
 * Trims plate curves against the tube objects in the scene and rewrites each plate's outline to
 * follow the tube where they meet. Each plate's vertices and its front and back face points are
 * first moved into world space. A greatly enlarged plane is built from the first three points of
 * each face, and the world points where tube mesh edges cross that plane are collected. Those
 * crossings yield two merge points on the plate outline; a guide path then picks which crossings
 * are spliced between them in the curve's local space. The new vertex list replaces the old one
 * after an undo record is made. trimSelectedObjects runs trimArcObjectMulti, which repeats this
 * for every crossing tube, on a background thread; trimArcObject handles only the nearest tube,
 * and the rest are small helpers.
 */
package brinetro.plate;

import brinetro.ADSWindow;
import brinetro.Intersect2;
import brinetro.LayoutModeling;
import brinetro.Scene;
import brinetro.UndoRecord;
import brinetro.math.BoundingBox;
import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.RGBColor;
import brinetro.math.Vec3;
import brinetro.object.ArcObject;
import brinetro.object.Curve;
import brinetro.object.MeshVertex;
import brinetro.object.Object3D;
import brinetro.object.ObjectInfo;
import brinetro.object.TriangleMesh;
import brinetro.texture.Texture;
import brinetro.texture.UniformMapping;
import brinetro.texture.UniformTexture;
import brinetro.ui.ProgressDialog;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Holds only static methods and one nested value class, so calls share no state. Each trim call
 * builds its own LayoutModeling helper and works directly on the window's scene.
 */
public class TrimPlate {
/**
 * Trims the selected curve plates to the tube objects they intersect.
 * Runs in a background thread.
 */
public static void trimSelectedObjects(ADSWindow window) {
    // The dialog is created and set to 1 on the calling thread before the worker starts. The
    // worker closes it when it is done.
    ProgressDialog progressDialog = new ProgressDialog("Calculating");
    progressDialog.setProgress(1);
    // All trimming runs on this new thread, so the caller returns at once; the scene is read and
    // curves are changed from the worker thread.
    Thread t = new Thread() {
        @Override
        public void run() {
            Scene scene = window.getScene();
            int sel[] = window.getSelectedIndices();
            // With an empty selection the message is shown after the dialog closes. The loops
            // below then run zero times, and close is called once more at the end.
            if (sel.length < 1) {
                progressDialog.close();
                ImageIcon iconImage = new ImageIcon(TrimPlate.class.getResource("/brinetro/Icons/favicon-32x32.png"));
                UIManager.put("OptionPane.minimumSize",new Dimension(400, 80));
                JOptionPane.showMessageDialog(null, "Select one or more mesh objects to trim.", "Note", JOptionPane.INFORMATION_MESSAGE, iconImage);
            }
            
            
            
            
            // Only selected objects whose geometry is a Curve are kept. Every other selected
            // object, including tube objects, is ignored here.
            Vector<ObjectInfo> curveList = new Vector();
            HashMap<ObjectInfo, BoundingBox> objectBoundsMap = new HashMap();
            
            Vector<ObjectInfo> sceneObjects = scene.getObjects();
            
            
            for (int s=0; s<sel.length; s++) {
                // sel holds indices into the scene's object list, so elementAt maps each selection
                // back to its ObjectInfo.
                ObjectInfo info = sceneObjects.elementAt(sel[s]);
                Object3D obj = info.getObject();
                if (obj instanceof Curve) {
                    curveList.addElement(info);
                }
            }
            
            
            int changes = 0;
            // isRunning is checked before each curve, so cancelling the dialog stops at the next
            // curve boundary; a curve already being trimmed is finished first.
            for (int j=0; j<curveList.size() && progressDialog.isRunning(); j++) {
                ObjectInfo currInfo = curveList.elementAt(j);
                // Both trim methods return 0 on every path, so changes stays 0.
                changes += trimArcObjectMulti(window, currInfo, objectBoundsMap, progressDialog);
            }
            progressDialog.close();
        }
    };
    t.start();
}

/**
 * Trims one plate curve against the single tube object whose crossing lies nearest the curve's
 * coordinate origin. Each face is scanned twice: the first scan picks that tube and the second
 * collects its crossings. Two merge points are then found on the plate outline, the tube's
 * crossing profile is spliced between them in local space, and the curve's vertices are replaced
 * after an undo record is set. Non-curve input, a missing plane, no merge points, no snapped
 * crossings or NaN local points leave the curve unchanged. Every return path yields 0.
 */
public static int trimArcObject(ADSWindow window, ObjectInfo info, HashMap<ObjectInfo, BoundingBox> objectBoundsMap, ProgressDialog progressDialog) {
    LayoutModeling layout = new LayoutModeling();
    Scene scene = window.getScene();
    Object3D obj = info.getObject();
    // plateCenter comes from the world-space bounds of the whole plate. It is used later to score
    // merge points and to aim the guide path, and is not recomputed after the trim.
    BoundingBox plateBounds = info.getTranslatedBounds();
    Vec3 plateCenter = plateBounds.getCenter();
    if (obj instanceof Curve) {
        Curve curve = (Curve) obj;
        // curveCs maps the curve's local vertex coordinates to world space. The matrices below are
        // taken from duplicates, so the curve's own coordinate system is left as it is.
        CoordinateSystem curveCs = layout.getCoords(info);
        Vec3 curveCenter = curveCs.getOrigin();
        
        // mat4 moves all plate geometry from local to world space. mat4To moves the final merge
        // and profile points back to local space, because the curve stores its vertices locally.
        Mat4 mat4 = curveCs.duplicate().fromLocal();
        Mat4 mat4To = curveCs.duplicate().toLocal();
        
        
        
        
        // vertexPositions is the local list that is later copied and spliced. plateWorldVerts is
        // built from getVertices in the same order, so index i in both is taken as the same plate
        // vertex, and segment i runs from vertex i to vertex i+1.
        Vec3[] vertexPositions = curve.getVertexPositions();
        Vector<Vec3> frontPoints = curve.getFrontBackFaceVertexPositions(true);
        Vector<Vec3> backPoints = curve.getFrontBackFaceVertexPositions(false);
        MeshVertex[] verts = curve.getVertices();
        Vector<Vec3> plateWorldVerts = new Vector();


        
        
        /**
         * Plate in world coordinates!!!
         */
        for (int v=0; v<verts.length; v++) {
            // A new Vec3 is made before transform because transform changes its argument in place,
            // and the mesh vertex must keep its local position.
            Vec3 vert = new Vec3(verts[v].r);
            mat4.transform(vert);
            plateWorldVerts.addElement(vert);
        }
        
        /**
         * Add the matrix to get front and back face vertices in 
         * world coordinates.
         */
        for (int v=0; v<frontPoints.size(); v++) {
            // These points are transformed in place without a copy, so frontPoints and backPoints
            // hold world coordinates from here on.
            Vec3 p = frontPoints.elementAt(v);
            mat4.transform(p);
        }
        for (int v=0; v<backPoints.size(); v++) {
            Vec3 p = backPoints.elementAt(v);
            mat4.transform(p);
        }
        
        // Thickness is used only to push the front and back crossings apart, by half of it each,
        // along the plate normal.
        double plateThickness = curve.getPlateMaterialThickness();
        
        Vec3 plateNormal = null;
        
        /**
         * Record extracted world space intersections of tube objects
         * with the plate.
         */
        Vector<Vec3> frontIntersectPoints = new Vector();
        Vector<Vec3> backIntersectPoints = new Vector();
        
        Vec3 plateFaceA = null;
        Vec3 plateFaceB = null;
        Vec3 plateFaceC = null;
        
        // With fewer than three front points no plane is built and plateNormal stays null. The
        // method then stops at the null check after both face blocks.
        if (frontPoints.size() > 2) {
            //Assumes first 3 points in ordered array are sufficient to
            //define plane normal of the plate. They should be. 
            
            plateFaceA = new Vec3(frontPoints.elementAt(0));
            plateFaceB = new Vec3(frontPoints.elementAt(1));
            plateFaceC = new Vec3(frontPoints.elementAt(2));
            // The normal is (B−A)×(C−A); for A=(0,0,0), B=(1,0,0) and C=(0,1,0) it is (0,0,1). Its
            // length depends on the triangle's size, which does not matter because it is
            // normalized before use. Collinear points give a zero vector.
            plateNormal = plateFaceB.minus(plateFaceA).cross(plateFaceC.minus(plateFaceA));
            
            // This is the centroid of the three points. The triangle is scaled about it so that
            // the enlarged triangle stays in the same plane.
            Vec3 centerPoint = new Vec3();
            centerPoint.add(plateFaceA);
            centerPoint.add(plateFaceB);
            centerPoint.add(plateFaceC);
            centerPoint.divideBy(3.0);
            
            // Each corner becomes an offset from the centroid, is scaled by 1000 and is moved
            // back. With A=(0,0,0), B=(1,0,0) and C=(0,1,0) the centroid is (1/3,1/3,0), and A
            // ends at about (−333,−333,0), so the test triangle covers far more than the plate.
            plateFaceA.subtract(centerPoint);
            plateFaceB.subtract(centerPoint);
            plateFaceC.subtract(centerPoint);
            
            /**
             * Expand face to very large.
             */
            plateFaceA = plateFaceA.times(1000);
            plateFaceB = plateFaceB.times(1000);
            plateFaceC = plateFaceC.times(1000);
            
            plateFaceA.add(centerPoint);
            plateFaceB.add(centerPoint);
            plateFaceC.add(centerPoint);

            // This box around the three enlarged corners is built from two two-point boxes merged
            // together. It is a cheap filter: only tube segments whose world bounds touch it are
            // triangulated and tested edge by edge.
            BoundingBox plateSectionBounds = new BoundingBox(plateFaceA, plateFaceB);
            BoundingBox plateSectionBounds2 = new BoundingBox(plateFaceB, plateFaceC);
            plateSectionBounds = plateSectionBounds.merge(plateSectionBounds2);
            
            /**
             * Find front face intersectiones with the plate
             */
            Vector<ObjectInfo> sceneObjects = scene.getObjects();
            
            // The first scan only records which ArcObject has the crossing nearest curveCenter.
            // Because the starting distance is 9999999, any closer real crossing wins.
            ObjectInfo closestIntersectingArcInfo = null;
            double closestDistance = 9999999;
            for (int i=0; i<sceneObjects.size(); i++) {
                ObjectInfo sceneInfo = sceneObjects.elementAt(i);
                if (sceneInfo.getObject() instanceof ArcObject) {
                    // Comparing ids keeps the plate from being tested against itself.
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        // getTubeGeometry yields one ObjectInfo per tube segment, each with its
                        // own coordinate system. Each segment's vertices are therefore moved to
                        // world space with that segment's own matrix.
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {
                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    // A segment that is already a TriangleMesh is used as it is.
                                    // Otherwise it is converted with a 0.05 tolerance when
                                    // canConvertToTriangleMesh is nonzero; segments that cannot be
                                    // converted are skipped.
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            // The edge endpoints are copied before transform so
                                            // the segment's mesh vertices stay in local space.
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            // Each tube mesh edge is tested against the enlarged
                                            // front triangle. A non-null result is the world point
                                            // where the edge meets it.
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA, plateFaceB, plateFaceC);
                                            
                                            if (intersect != null) {
                                                // Null results and crossings lying exactly at the
                                                // world origin are both dropped.
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    double currDist = intersect.distance(curveCenter);
                                                    // The test is strict less-than, so on equal
                                                    // distances the tube met first in scene order is
                                                    // kept.
                                                    if (currDist < closestDistance) {
                                                        closestIntersectingArcInfo = sceneInfo;
                                                        closestDistance = currDist;
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }
                        }
                    }
                }
            }
            // The second scan repeats the same segment and edge tests, but only for the chosen
            // tube, and keeps every crossing. This gives that tube's outline where it passes the
            // front plane. If no tube crossed, the list stays empty.
            if (closestIntersectingArcInfo != null) {
                ObjectInfo sceneInfo = closestIntersectingArcInfo;
                if (sceneInfo.getObject() instanceof ArcObject) {
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {
                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA, plateFaceB, plateFaceC);

                                            if (intersect != null) {
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    frontIntersectPoints.addElement(intersect);
                                                }
                                            }
                                        }
                                    }


                                }
                        }
                    }
                }                  
            }
        }
        
        
        
        
        
        Vec3 plateFaceA1 = null;
        Vec3 plateFaceB1 = null;
        Vec3 plateFaceC1 = null;
        
        // The back face gets the same plane build and two scans, filling backIntersectPoints. The
        // guard tests the front list, so this block relies on the back list also holding at least
        // three points.
        if (frontPoints.size() > 2) {
            //Assumes first 3 points in ordered array are sufficient to
            //define plane normal of the plate. They should be. 
            
            plateFaceA1 = new Vec3(backPoints.elementAt(0));
            plateFaceB1 = new Vec3(backPoints.elementAt(1));
            plateFaceC1 = new Vec3(backPoints.elementAt(2));
            
            Vec3 centerPoint = new Vec3();
            centerPoint.add(plateFaceA1);
            centerPoint.add(plateFaceB1);
            centerPoint.add(plateFaceC1);
            centerPoint.divideBy(3.0);
            
            plateFaceA1.subtract(centerPoint);
            plateFaceB1.subtract(centerPoint);
            plateFaceC1.subtract(centerPoint);
            
            /**
             * Expand face to very large.
             */
            plateFaceA1 = plateFaceA1.times(1000);
            plateFaceB1 = plateFaceB1.times(1000);
            plateFaceC1 = plateFaceC1.times(1000);
            
            plateFaceA1.add(centerPoint);
            plateFaceB1.add(centerPoint);
            plateFaceC1.add(centerPoint);
            
            BoundingBox plateSectionBounds = new BoundingBox(plateFaceA1, plateFaceB1);
            BoundingBox plateSectionBounds2 = new BoundingBox(plateFaceB1, plateFaceC1);
            plateSectionBounds = plateSectionBounds.merge(plateSectionBounds2);
            
            /**
             * Find back face intersectiones with the plate
             */
            Vector<ObjectInfo> sceneObjects = scene.getObjects();
            // The nearest tube is chosen again here, independently of the front scan and by
            // distance from the same curveCenter, so the two faces can settle on different tubes.
            ObjectInfo closestIntersectingArcInfo = null;
            double closestDistance = 9999999;
            for (int i=0; i<sceneObjects.size(); i++) {
                ObjectInfo sceneInfo = sceneObjects.elementAt(i);
                if (sceneInfo.getObject() instanceof ArcObject) {
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {
                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA1, plateFaceB1, plateFaceC1);
                                            
                                            if (intersect != null) {
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    double currDist = intersect.distance(curveCenter);
                                                    if (currDist < closestDistance) {
                                                        closestIntersectingArcInfo = sceneInfo;
                                                        closestDistance = currDist;
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }
                        }
                    }
                }
            }
            if (closestIntersectingArcInfo != null) {
                ObjectInfo sceneInfo = closestIntersectingArcInfo;
                if (sceneInfo.getObject() instanceof ArcObject) {
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {
                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA1, plateFaceB1, plateFaceC1);
                                            
                                            if (intersect != null) {
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    backIntersectPoints.addElement(intersect);
                                                }
                                            }
                                        }
                                    }


                                }
                        }
                    }                    
                }
            }
        }
        
        
        //Extracting intersection with tube axis from mesh triangle intersections.
        if (plateNormal == null) {
            // This is reached only when the front list had fewer than three points; the curve is
            // left unchanged.
            System.out.println("Error: Unable to extract intersection.");
            return 0;
        }

        // tubeCenter is the plain average of every front and back crossing. With no crossings at
        // all, the divisor below is zero.
        Vec3 tubeCenter = new Vec3();
        for (int e=frontIntersectPoints.size()-1; e>=0; e--) {
            Vec3 p = frontIntersectPoints.elementAt(e);
            tubeCenter.add(p);
        }
        
        for (int e=backIntersectPoints.size()-1; e>=0; e--) {
            Vec3 p = backIntersectPoints.elementAt(e);
            tubeCenter.add(p);
        }
        // Example: a front crossing at (2,0,0) and a back crossing at (0,2,0) sum to (2,2,0),
        // which divided by 2 gives (1,1,0).
        tubeCenter.divideBy(frontIntersectPoints.size()+backIntersectPoints.size());
        
        // shiftFrontVec is the unit plate normal scaled to half the thickness, so a thickness of 4
        // gives a length of 2. Front crossings move 2 along the normal and back crossings move 2
        // against it.
        Vec3 shiftFrontVec = new Vec3(plateNormal);
        shiftFrontVec.normalize();
        shiftFrontVec = shiftFrontVec.times(plateThickness/2.0);
        
        // The crossing vectors are changed in place, so the shifted positions carry into the merge
        // search and the snapping step.
        for (int e=0; e<frontIntersectPoints.size(); e++) {
            Vec3 p = frontIntersectPoints.elementAt(e);
            p.add(shiftFrontVec);
        }
        for (int e=0; e<backIntersectPoints.size(); e++) {
            Vec3 p = backIntersectPoints.elementAt(e);
            p.subtract(shiftFrontVec);
        }

        
        
        // Back hits are appended after the front hits, so the pair loop below also joins the last
        // front hit to the first back hit.
        frontIntersectPoints.addAll(backIntersectPoints);

        /**
         Find the first edge of the plate the line from an extracted intersection to
         an extracted intersection intersects, and the second.
        */
        Vector<MergePointContainer> mergePointContainers = new Vector();
        // Each plate outline segment is paired with each consecutive pair in the joined crossing
        // list. The point Intersect2.closestPoint returns is kept only if it lies inside both
        // segments' bounding boxes, so results outside either segment are rejected.
        for (int i=1; i<plateWorldVerts.size(); i++) {
            Vec3 plateA = plateWorldVerts.elementAt(i-1);
            Vec3 plateB = plateWorldVerts.elementAt(i);

            BoundingBox plateEdgeBounds = new BoundingBox(plateA, plateB);
                    
            for (int j=1; j<frontIntersectPoints.size(); j++) {
                Vec3 cutA = frontIntersectPoints.elementAt(j-1);
                Vec3 cutB = frontIntersectPoints.elementAt(j);
                BoundingBox intersectEdgeBounds = new BoundingBox(cutA, cutB);
                
                Vec3 found = Intersect2.closestPoint(plateA, plateB, cutA, cutB);
                if (plateEdgeBounds.contains(found) && intersectEdgeBounds.contains(found)) {
                    MergePointContainer mpc = new MergePointContainer();
                    mpc.point = found;
                    // plateSegment records the index of the segment's start vertex, which is the
                    // splice position used later.
                    mpc.plateSegment = i-1;
                    
                    double tubeDistance = tubeCenter.distance(found);
                    double plateDistance = plateCenter.distance(found);
                    // The score is the distance from tubeCenter minus one hundredth of the
                    // distance from plateCenter. A point 5 from the tube center and 200 from the
                    // plate center scores 5 − 2 = 3, so larger scores favour points far from
                    // tubeCenter, with a small pull toward plateCenter.
                    plateDistance = -plateDistance/100.0;
                    mpc.score = tubeDistance + plateDistance;
                    
                    mergePointContainers.addElement(mpc);
                }
            }
        }
        
        /**
         Find the best two mergePointContainers;
        */
        MergePointContainer firstMpc = null;
        MergePointContainer secondMpc = null;
        
        // firstMpc is the candidate with the highest score; on ties the earlier one is kept. With
        // no candidates it stays null, and the loops below run zero times, so it is never
        // dereferenced before the null check.
        for (int i=0; i<mergePointContainers.size(); i++) {
            MergePointContainer currMPC = mergePointContainers.elementAt(i);
            if (firstMpc == null) {
                firstMpc = currMPC;
            } else {
                if (currMPC.score > firstMpc.score) {
                    firstMpc = currMPC;
                }
            }
        }
        for (int i=0; i<mergePointContainers.size(); i++) {
            MergePointContainer currMPC = mergePointContainers.elementAt(i);
            
            // secondMpc is the highest-scoring candidate on a different segment from firstMpc. The
            // first such candidate seeds it, and later ones replace it only with a higher score.
            if (secondMpc == null && currMPC.plateSegment != firstMpc.plateSegment) {
                secondMpc = currMPC;
            } 
            if (secondMpc != null && currMPC.plateSegment != firstMpc.plateSegment && currMPC.score > secondMpc.score) {
                secondMpc = currMPC;
            }
        }

        //Check for secondMpc not found condition.
        if (secondMpc==null) {
            double bestDistToFirstPoint = -1;
            //There might be a case where there are only two intersection points with
            //the plate and they fall on the same plate segment. In this case do a quick
            //search for the two intersecting points that are the farthest apart.
            //This code could potentially fail if there are more than one very distant 
            //pairs of intersection points on the plate.
            for (int i=0; i<mergePointContainers.size(); i++) {
                // This fallback runs when every candidate shares firstMpc's segment, and takes the
                // candidate farthest from firstMpc. With a single candidate it picks firstMpc
                // itself, at distance 0.
                MergePointContainer currMPC = mergePointContainers.elementAt(i);
                double currDist = currMPC.point.distance(firstMpc.point);
                if (secondMpc==null) {
                    secondMpc = currMPC;
                    bestDistToFirstPoint = currDist;
                } else {
                    if (currDist > bestDistToFirstPoint) {
                        secondMpc = currMPC;
                        bestDistToFirstPoint = currDist;
                    }
                }
            }
        }
        
        // Both are non-null whenever at least one candidate exists, because the fallback always
        // picks one. Otherwise the else branch logs the failure and nothing changes.
        if (firstMpc != null && secondMpc != null) {
            
            if (firstMpc.plateSegment == secondMpc.plateSegment) {
                // When both points lie on one segment they are ordered so that firstMpc is nearer
                // that segment's start vertex. Points 3 and 1 units from the start vertex are
                // swapped, making the point at 1 the first.
                double firstMpcToPlateIndexDist = firstMpc.point.distance(plateWorldVerts.elementAt(firstMpc.plateSegment));
                double second = secondMpc.point.distance(plateWorldVerts.elementAt(firstMpc.plateSegment));

                if (firstMpcToPlateIndexDist > second) {
                    // The fields of firstMpc are copied into a fresh container, and the two
                    // references are then exchanged.
                    MergePointContainer tempMpc = new MergePointContainer();
                    tempMpc.point = firstMpc.point;
                    tempMpc.plateSegment = firstMpc.plateSegment;
                    tempMpc.score = firstMpc.score;
                    firstMpc = secondMpc;
                    secondMpc = tempMpc;
                    
                }
                
                
            }
            
            
            //The first mergePoint in cut plate is closest to the edge vertex of the plate 
            if (firstMpc.plateSegment > secondMpc.plateSegment) {
                // This makes firstMpc hold the lower segment index, so the splice walks forward
                // through the vertex list from firstMpc to secondMpc.
                MergePointContainer tempMpc = new MergePointContainer();
                tempMpc.point = firstMpc.point;
                tempMpc.plateSegment = firstMpc.plateSegment;
                tempMpc.score = firstMpc.score;
                firstMpc = secondMpc;
                secondMpc = tempMpc;
            }

            // Each far point extends a direction 20 times past its base. With firstMpc at (0,0,0)
            // and secondMpc at (1,0,0), farRight is (−20,0,0) and farLeft is (21,0,0).
            double expandFactor = 20;
            //build 4 directional point that will be used to snap the end
            //of raw curve data to the tube surface.
            Vec3 farRight = new Vec3(firstMpc.point);
            farRight.subtract(secondMpc.point);
            farRight = farRight.times(expandFactor);
            farRight.add(firstMpc.point);
            
            Vec3 farLeft = new Vec3(secondMpc.point);
            farLeft.subtract(firstMpc.point);
            farLeft = farLeft.times(expandFactor);
            farLeft.add(secondMpc.point);
            
            // farNorth lies far from plateCenter, on the side away from tubeCenter.
            Vec3 farNorth = new Vec3(plateCenter);
            farNorth.subtract(tubeCenter);
            farNorth = farNorth.times(expandFactor);
            farNorth.add(plateCenter);
            
            Vec3 farSouth = new Vec3(tubeCenter);
            farSouth.subtract(plateCenter);
            farSouth = farSouth.times(expandFactor);
            farSouth.add(tubeCenter);
            
            // farFirstPoint and farSecondPoint lie far out along the lines from tubeCenter through
            // each merge point, so the guide path starts and ends beyond the merge points.
            Vec3 farFirstPoint = new Vec3(firstMpc.point);
            farFirstPoint.subtract(tubeCenter);
            farFirstPoint = farFirstPoint.times(expandFactor);
            farFirstPoint.add(firstMpc.point);
            
            Vec3 farSecondPoint = new Vec3(secondMpc.point);
            farSecondPoint.subtract(tubeCenter);
            farSecondPoint = farSecondPoint.times(expandFactor);
            farSecondPoint.add(secondMpc.point);

            //add corners
            Vec3 rightBottomMarker = new Vec3(farRight);
            rightBottomMarker.add(farSouth);
            
            // In this method the top corners are vector sums of a side point and farNorth, not
            // midpoints.
            Vec3 rightTopMarker = new Vec3(farRight);
            rightTopMarker.add(farNorth);
            
            Vec3 leftTopMarker = new Vec3(farLeft);
            leftTopMarker.add(farNorth);
            
            Vec3 leftBottomMarker = new Vec3(farLeft);
            leftBottomMarker.add(farSouth);
            
            
            // The guide path runs from farFirstPoint through the right and left top corners to
            // farSecondPoint.
            Vector<Vec3> magnetPath = new Vector();
            
            magnetPath.addElement(farFirstPoint);
            magnetPath.addElement(rightTopMarker);
            magnetPath.addElement(leftTopMarker);
            magnetPath.addElement(farSecondPoint);        
            
            
            
            //Add layers of subdivision
            for (int i=0; i<5; i++) {
                // Each subdivide pass turns n points into 2n − 1, so five passes take the 4 points
                // to 7, 13, 25, 49 and finally 97.
                magnetPath = subdivide(magnetPath);
            }
            
            // usedPoints is ordered by the first guide point that picks each crossing. That order
            // is the order in which the profile is spliced into the plate.
            Vector<Vec3> usedPoints = new Vector();
            
            //For each point in the magnetPath, find the closest
            //front intersecting point.
            for (int i=0; i<magnetPath.size(); i++) {
                Vec3 currMagnetPoint = magnetPath.elementAt(i);
                
                // Only crossings closer than 999 to a guide point can be picked. A guide point
                // with no crossing that close adds nothing.
                double closestIntersectPointDistance = 999;
                Vec3 closestIntersectPoint = null;
                for (int j=0; j<frontIntersectPoints.size(); j++) {
                    Vec3 currIntersectPoint = frontIntersectPoints.elementAt(j);
                    double currDist = currIntersectPoint.distance(currMagnetPoint);
                    if (currDist < closestIntersectPointDistance) {
                        closestIntersectPointDistance = currDist;
                        closestIntersectPoint = currIntersectPoint;
                    }
                }
                if (closestIntersectPoint != null) {
                    // Vector.contains compares with equals, so a crossing picked by several
                    // consecutive guide points is added only once.
                    if (!usedPoints.contains(closestIntersectPoint)) {
                        usedPoints.addElement(closestIntersectPoint);
                    }
                }
                
            }
            
            // No crossing lay near any guide point, so the curve is left unchanged.
            if (usedPoints.size() == 0) {
                return 0;
            }
            
            // Copies are taken so that the merge point vectors themselves stay in world space.
            Vec3 localFirstPoint = new Vec3(firstMpc.point);
            Vec3 localSecondPoint = new Vec3(secondMpc.point);
            
            mat4To.transform(localFirstPoint);
            mat4To.transform(localSecondPoint);
            
            // A NaN in any coordinate of either local point ends the trim and leaves the curve
            // unchanged.
            if (Double.isNaN(localFirstPoint.x) || Double.isNaN(localFirstPoint.y) || Double.isNaN(localFirstPoint.z)
                    || Double.isNaN(localSecondPoint.x) || Double.isNaN(localSecondPoint.y) || Double.isNaN(localSecondPoint.z)) {
                System.out.println("Error, Unable to trim curve plate to tube. ");
                
                return 0;
                
            } else {
                
                //build a list from the original plate
                Vector<Vec3> updatedPlatePoints = new Vector();
                // The list holds the same Vec3 objects as vertexPositions; the cut only removes
                // and inserts entries in the list.
                for (int i=0; i<vertexPositions.length; i++) {
                    updatedPlatePoints.addElement(vertexPositions[i]);
                }

                // Example: with 10 vertices, firstMpc on segment 2 and secondMpc on segment 5, the
                // gap of 3 removes original vertices 3, 4 and 5, leaving 0, 1, 2, 6, 7, 8, 9. The
                // same index is reused because each removal shifts the next vertex into it.
                int gap = Math.abs(secondMpc.plateSegment - firstMpc.plateSegment);
                for (int r=0; r<gap; r++) {
                    updatedPlatePoints.removeElementAt(firstMpc.plateSegment+1);
                }

                // The second point is inserted before the first at the same index, so the first
                // ends up ahead of it: 0, 1, 2, F, S, 6, … in the example above.
                updatedPlatePoints.insertElementAt(localSecondPoint,  firstMpc.plateSegment+1);
                updatedPlatePoints.insertElementAt(localFirstPoint,  firstMpc.plateSegment+1);

                // Profile points are inserted from index plateSegment+2 upward, between F and S
                // and in usedPoints order, giving 0, 1, 2, F, u0, u1, …, S, 6, 7, 8, 9. Each is
                // copied and moved to local space first.
                for (int i=0; i<usedPoints.size(); i++) {
                    Vec3 insertPoint = new Vec3(usedPoints.elementAt(i));
                    mat4To.transform(insertPoint);
                    /**
                     Add +2 offset because above cut section handles two more points.
                    */
                    int index = firstMpc.plateSegment+2+i;
                    
                    updatedPlatePoints.insertElementAt(insertPoint, index);
                }

                /**
                 Cleanup any resulting sharp angles. 
                */
                double angleThreshold = 155.0;
                // The cleanup window starts at firstMpc's segment and ends at secondMpc's segment
                // plus the inserted count plus 2, so it covers the spliced section. clipEnd drops
                // by one per deletion to follow the shortened list.
                int clipStart = firstMpc.plateSegment;
                int clipEnd = secondMpc.plateSegment+usedPoints.size()+2;
                
                boolean done = false;
                while (!done) {
                    int delCount = 0;
                    // For each triple a, b, c the middle point b is removed when 180 minus
                    // getAngle(a, b, c) exceeds 155, that is when getAngle is below 25. After a
                    // removal the index still advances, so passes repeat until one deletes
                    // nothing. Each pass that continues removes at least one point, so the loop
                    // ends.
                    for (int i=clipStart; i<updatedPlatePoints.size()-2 && i<clipEnd; i++) {
                        Vec3 a = updatedPlatePoints.elementAt(i);
                        Vec3 b = updatedPlatePoints.elementAt(i+1);
                        Vec3 c = updatedPlatePoints.elementAt(i+2);
                        double angle = Vec3.getAngle(a, b, c);
                        angle = 180 - angle;

                        if (angle > angleThreshold) {
                            updatedPlatePoints.removeElementAt(i+1);
                            clipEnd--;
                            delCount++;
                        }
                    }

                    if (delCount == 0) {
                        done = true;
                    }
                }

                // The undo record is built from the vertex positions read before
                // setVertexPositions runs. The two steps must stay in this order.
                UndoRecord undo = new UndoRecord(window, false, 13,
                        new Object[] {curve,curve.getVertexPositions()});

                window.setUndoRecord(undo);
                curve.setVertexPositions(updatedPlatePoints);
                // Cached meshes are cleared so that the redraw rebuilds the plate from the new
                // vertices.
                info.clearCachedMeshes();
                window.updateImage();
            }
        } else {
            // The missing merge points are logged and the curve is not changed.
            System.out.println("TrimPlate: Merge points not found. First "+firstMpc+" secondMpc: "+secondMpc);
        }
    }
    return 0;
}



/**
 * Trims one plate curve against every tube object whose mesh edges cross either enlarged face
 * plane. Crossings are collected once per tube, against the original plate. Each tube is then
 * handled in turn: the curve's current vertices are reread, merge points are found, the profile is
 * spliced in and the vertices are replaced under a new undo record. Each trim therefore starts
 * from the result of the one before, and a failure for one tube skips only that tube. Every return
 * path yields 0.
 */
public static int trimArcObjectMulti(ADSWindow window, ObjectInfo info, HashMap<ObjectInfo, BoundingBox> objectBoundsMap, ProgressDialog progressDialog) {
    LayoutModeling layout = new LayoutModeling();
    Scene scene = window.getScene();
    Object3D obj = info.getObject();
    BoundingBox plateBounds = info.getTranslatedBounds();
    Vec3 plateCenter = plateBounds.getCenter();
    if (obj instanceof Curve) {
        Curve curve = (Curve) obj;
        
        CoordinateSystem curveCs = layout.getCoords(info);
        
        // The coordinate system is read once, so every trim in this call uses the same local and
        // world matrices.
        Mat4 mat4 = curveCs.duplicate().fromLocal();
        Mat4 mat4To = curveCs.duplicate().toLocal();
        
        
        
        
        Vec3[] vertexPositions = curve.getVertexPositions();
        Vector<Vec3> frontPoints = curve.getFrontBackFaceVertexPositions(true);
        Vector<Vec3> backPoints = curve.getFrontBackFaceVertexPositions(false);
        MeshVertex[] verts = curve.getVertices();
        Vector<Vec3> plateWorldVerts = new Vector();



        
        
        /**
         * Plate in world coordinates!!!
         */
        for (int v=0; v<verts.length; v++) {
            Vec3 vert = new Vec3(verts[v].r);
            mat4.transform(vert);
            plateWorldVerts.addElement(vert);
        }
        
        /**
         * Add the matrix to get front and back face vertices in 
         * world coordinates.
         */
        for (int v=0; v<frontPoints.size(); v++) {
            Vec3 p = frontPoints.elementAt(v);
            mat4.transform(p);
        }
        for (int v=0; v<backPoints.size(); v++) {
            Vec3 p = backPoints.elementAt(v);
            mat4.transform(p);
        }
        
        double plateThickness = curve.getPlateMaterialThickness();
        
        Vec3 plateNormal = null;
        
        /**
         * Record extracted world space intersections of each tube object
         * with the plate.
         */
        HashMap<ObjectInfo, Vector<Vec3>> frontIntersectObjectPoints = new HashMap();
        HashMap<ObjectInfo, Vector<Vec3>> backIntersectObjectPoints = new HashMap();
        // These two lists are later reassigned to each tube's stored Vectors.
        Vector<Vec3> frontIntersectPoints = new Vector();
        Vector<Vec3> backIntersectPoints = new Vector();
        
        Vec3 plateFaceA = null;
        Vec3 plateFaceB = null;
        Vec3 plateFaceC = null;
        
        if (frontPoints.size() > 2) {
            //Assumes first 3 points in ordered array are sufficient to
            //define plane normal of the plate. They should be. 
            
            plateFaceA = new Vec3(frontPoints.elementAt(0));
            plateFaceB = new Vec3(frontPoints.elementAt(1));
            plateFaceC = new Vec3(frontPoints.elementAt(2));
            plateNormal = plateFaceB.minus(plateFaceA).cross(plateFaceC.minus(plateFaceA));
            
            Vec3 centerPoint = new Vec3();
            centerPoint.add(plateFaceA);
            centerPoint.add(plateFaceB);
            centerPoint.add(plateFaceC);
            centerPoint.divideBy(3.0);
            
            plateFaceA.subtract(centerPoint);
            plateFaceB.subtract(centerPoint);
            plateFaceC.subtract(centerPoint);
            
            /**
             * Expand face to very large.
             */
            plateFaceA = plateFaceA.times(1000);
            plateFaceB = plateFaceB.times(1000);
            plateFaceC = plateFaceC.times(1000);
            
            plateFaceA.add(centerPoint);
            plateFaceB.add(centerPoint);
            plateFaceC.add(centerPoint);

            BoundingBox plateSectionBounds = new BoundingBox(plateFaceA, plateFaceB);
            BoundingBox plateSectionBounds2 = new BoundingBox(plateFaceB, plateFaceC);
            plateSectionBounds = plateSectionBounds.merge(plateSectionBounds2);
            
            /**
             * Find front face intersectiones with the plate
             */
            Vector<ObjectInfo> sceneObjects = scene.getObjects();
            
            // Unlike trimArcObject, there is no nearest-tube pass: every tube whose segments pass
            // the bounds filter contributes crossings.
            for (int i=0; i<sceneObjects.size(); i++) {
                ObjectInfo sceneInfo = sceneObjects.elementAt(i);
                if (sceneInfo.getObject() instanceof ArcObject) {
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {

                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA, plateFaceB, plateFaceC);
                                            
                                            if (intersect != null) {
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    // A new Vector is created on a tube's first
                                                    // crossing. For later crossings, put stores the same
                                                    // reference again.
                                                    Vector<Vec3> points = frontIntersectObjectPoints.get(sceneInfo);
                                                    if (points == null) {
                                                        points = new Vector();
                                                    }
                                                    points.addElement(intersect);
                                                    frontIntersectObjectPoints.put(sceneInfo, points);
                                                }
                                            }
                                        }
                                    }


                                }
                        }
                    }
                }
            }
        }
        

        
        
        
        Vec3 plateFaceA1 = null;
        Vec3 plateFaceB1 = null;
        Vec3 plateFaceC1 = null;
        
        if (frontPoints.size() > 2) {
            //Assumes first 3 points in ordered array are sufficient to
            //define plane normal of the plate. They should be. 
            
            plateFaceA1 = new Vec3(backPoints.elementAt(0));
            // The back plane is built as for the front, from backPoints. Because the guard tests
            // the front list, backPoints also needs at least three entries.
            plateFaceB1 = new Vec3(backPoints.elementAt(1));
            plateFaceC1 = new Vec3(backPoints.elementAt(2));
            
            Vec3 centerPoint = new Vec3();
            centerPoint.add(plateFaceA1);
            centerPoint.add(plateFaceB1);
            centerPoint.add(plateFaceC1);
            centerPoint.divideBy(3.0);
            
            plateFaceA1.subtract(centerPoint);
            plateFaceB1.subtract(centerPoint);
            plateFaceC1.subtract(centerPoint);
            
            /**
             * Expand face to very large.
             */
            plateFaceA1 = plateFaceA1.times(1000);
            plateFaceB1 = plateFaceB1.times(1000);
            plateFaceC1 = plateFaceC1.times(1000);
            
            plateFaceA1.add(centerPoint);
            plateFaceB1.add(centerPoint);
            plateFaceC1.add(centerPoint);
            
            BoundingBox plateSectionBounds = new BoundingBox(plateFaceA1, plateFaceB1);
            BoundingBox plateSectionBounds2 = new BoundingBox(plateFaceB1, plateFaceC1);
            plateSectionBounds = plateSectionBounds.merge(plateSectionBounds2);
            
            /**
             * Find back face intersectiones with the plate
             */
            Vector<ObjectInfo> sceneObjects = scene.getObjects();
            for (int i=0; i<sceneObjects.size(); i++) {
                ObjectInfo sceneInfo = sceneObjects.elementAt(i);
                if (sceneInfo.getObject() instanceof ArcObject) {
                    if (sceneInfo.getId() != info.getId()) {
                        ArcObject arc = (ArcObject) sceneInfo.getObject();
                        Vector<ObjectInfo> arcGeometry = arc.getTubeGeometry(sceneInfo);
                        for (int j=0; j<arcGeometry.size(); j++) {
                            ObjectInfo arcSegment = arcGeometry.elementAt(j);
                                CoordinateSystem secCs = layout.getCoords(arcSegment);
                                Mat4 segMat4 = secCs.duplicate().fromLocal();
                                
                                BoundingBox arcSegmentBounds = arcSegment.getTranslatedBounds();
                                if (plateSectionBounds.intersects(arcSegmentBounds)) {
                                    TriangleMesh tm = null;
                                    if (arcSegment.getObject() instanceof TriangleMesh) {
                                        tm = (TriangleMesh) arcSegment.getObject();
                                    } else if (arcSegment.getObject().canConvertToTriangleMesh() != 0) {
                                        double maxAngle = 0.05;
                                        tm = arcSegment.getObject().convertToTriangleMesh(maxAngle);
                                    } 
                                    if (tm != null) {
                                        MeshVertex[] segmentVerts = tm.getVertices();
                                        TriangleMesh.Edge[] edges = tm.getEdges();
                                        for (int e=0; e<edges.length; e++) {
                                            TriangleMesh.Edge edge = edges[e];
                                            Vec3 edgeA = new Vec3(segmentVerts[edge.v1].r);
                                            Vec3 edgeB = new Vec3(segmentVerts[edge.v2].r);
                                            segMat4.transform(edgeA);
                                            segMat4.transform(edgeB);
                                            Vec3 intersect = Intersect2.getIntersection(edgeA, edgeB, plateFaceA1, plateFaceB1, plateFaceC1);
                                            
                                            if (intersect != null) {
                                                if (intersect.x != 0 || intersect.y != 0 || intersect.z != 0) {
                                                    Vector<Vec3> points = backIntersectObjectPoints.get(sceneInfo);
                                                    if (points == null) {
                                                        points = new Vector();
                                                    }
                                                    points.addElement(intersect);
                                                    backIntersectObjectPoints.put(sceneInfo, points);
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                    }
                }
            }
        }
        
        
        
        System.out.println("frontIntersecPoints: "+frontIntersectPoints.size()+"   back: "+backIntersectPoints.size());
        
        
        //Extracting intersection with tube axis from mesh triangle intersections.
        if (plateNormal == null) {
            // This happens only when there were fewer than three front points; no tube is trimmed.
            System.out.println("Error: Unable to extract intersection.");
            return 0;
        }
        
        // intersectingObjects is the union of tubes with front or back crossings, front-map tubes
        // first. HashMap iteration order is unspecified, so tubes are not trimmed in scene order.
        // Each listed tube has at least one crossing, so the averaging divisor below is at least
        // 1.
        Vector<ObjectInfo> intersectingObjects = new Vector();
        for (Map.Entry<ObjectInfo, Vector<Vec3>> entry : frontIntersectObjectPoints.entrySet()) {
            ObjectInfo currInfo = entry.getKey();
            
            if (!intersectingObjects.contains(currInfo)) {
                intersectingObjects.addElement(currInfo);
            }
        }
        
        for (Map.Entry<ObjectInfo, Vector<Vec3>> entry : backIntersectObjectPoints.entrySet()) {
            ObjectInfo currInfo = entry.getKey();
            
            if (!intersectingObjects.contains(currInfo)) {
                intersectingObjects.addElement(currInfo);
            }
        }
        
        
        
        
        
        for (int o=0; o<intersectingObjects.size(); o++) {
            ObjectInfo currInfo = intersectingObjects.elementAt(o);
            
            
            // A tube may have crossings on only one face, and the missing side becomes an empty
            // Vector. The front Vector is the one stored in the map, so addAll and the shift below
            // change the map's contents; each tube is visited only once.
            frontIntersectPoints = frontIntersectObjectPoints.get(currInfo);
            backIntersectPoints = backIntersectObjectPoints.get(currInfo);
            
            if (frontIntersectPoints == null) {
                frontIntersectPoints = new Vector();
            }
            if (backIntersectPoints == null) {
                backIntersectPoints = new Vector();
            }
            
            // Rereading the vertices here is what lets each tube trim the outline left by the
            // previous one, and the segment indices found below refer to this current outline. The
            // crossings themselves were measured against the original plate planes.
            vertexPositions = curve.getVertexPositions();
            plateWorldVerts.clear();
            verts = curve.getVertices();
            /**
             * Plate in world coordinates!!!
             */
            for (int v=0; v<verts.length; v++) {
                Vec3 vert = new Vec3(verts[v].r);
                mat4.transform(vert);
                plateWorldVerts.addElement(vert);
            }
            
            
            
            // tubeCenter is recomputed for each tube from that tube's own crossings only.
            Vec3 tubeCenter = new Vec3();
            for (int e=frontIntersectPoints.size()-1; e>=0; e--) {
                Vec3 p = frontIntersectPoints.elementAt(e);
                tubeCenter.add(p);
            }

            for (int e=backIntersectPoints.size()-1; e>=0; e--) {
                Vec3 p = backIntersectPoints.elementAt(e);
                tubeCenter.add(p);
            }
            tubeCenter.divideBy(frontIntersectPoints.size()+backIntersectPoints.size());

            // This is the same half-thickness shift along the plate normal as in trimArcObject,
            // applied to this tube's crossings.
            Vec3 shiftFrontVec = new Vec3(plateNormal);
            shiftFrontVec.normalize();
            shiftFrontVec = shiftFrontVec.times(plateThickness/2.0);

            for (int e=0; e<frontIntersectPoints.size(); e++) {
                Vec3 p = frontIntersectPoints.elementAt(e);
                p.add(shiftFrontVec);
            }
            for (int e=0; e<backIntersectPoints.size(); e++) {
                Vec3 p = backIntersectPoints.elementAt(e);
                p.subtract(shiftFrontVec);
            }



            // From here, the pair search, scoring, selection and ordering match trimArcObject,
            // applied to this tube's crossings and the current outline.
            frontIntersectPoints.addAll(backIntersectPoints);

            /**
             Find the first edge of the plate the line from an extracted intersection to
             an extracted intersection intersects, and the second.
            */
            Vector<MergePointContainer> mergePointContainers = new Vector();
            for (int i=1; i<plateWorldVerts.size(); i++) {
                Vec3 plateA = plateWorldVerts.elementAt(i-1);
                Vec3 plateB = plateWorldVerts.elementAt(i);

                BoundingBox plateEdgeBounds = new BoundingBox(plateA, plateB);

                for (int j=1; j<frontIntersectPoints.size(); j++) {
                    Vec3 cutA = frontIntersectPoints.elementAt(j-1);
                    Vec3 cutB = frontIntersectPoints.elementAt(j);
                    BoundingBox intersectEdgeBounds = new BoundingBox(cutA, cutB);

                    Vec3 found = Intersect2.closestPoint(plateA, plateB, cutA, cutB);
                    if (plateEdgeBounds.contains(found) && intersectEdgeBounds.contains(found)) {
                        MergePointContainer mpc = new MergePointContainer();
                        mpc.point = found;
                        mpc.plateSegment = i-1;

                        // plateCenter still comes from the original bounds, so scoring and the
                        // north direction do not reflect earlier trims in this loop.
                        double tubeDistance = tubeCenter.distance(found);
                        double plateDistance = plateCenter.distance(found);
                        plateDistance = -plateDistance/100.0;
                        mpc.score = tubeDistance + plateDistance;

                        mergePointContainers.addElement(mpc);
                    }
                }
            }

            /**
             Find the best two mergePointContainers;
            */
            MergePointContainer firstMpc = null;
            MergePointContainer secondMpc = null;

            for (int i=0; i<mergePointContainers.size(); i++) {
                MergePointContainer currMPC = mergePointContainers.elementAt(i);
                if (firstMpc == null) {
                    firstMpc = currMPC;
                } else {
                    if (currMPC.score > firstMpc.score) {
                        firstMpc = currMPC;
                    }
                }
            }
            // firstMpc is null only when no candidate exists. The loops then run zero times, and
            // the else branch below logs the failure.
            for (int i=0; i<mergePointContainers.size(); i++) {
                MergePointContainer currMPC = mergePointContainers.elementAt(i);

                if (secondMpc == null && currMPC.plateSegment != firstMpc.plateSegment) {
                    secondMpc = currMPC;
                } 
                if (secondMpc != null && currMPC.plateSegment != firstMpc.plateSegment && currMPC.score > secondMpc.score) {
                    secondMpc = currMPC;
                }
            }

            //Check for secondMpc not found condition.
            if (secondMpc==null) {
                double bestDistToFirstPoint = -1;
                //There might be a case where there are only two intersection points with
                //the plate and they fall on the same plate segment. In this case do a quick
                //search for the two intersecting points that are the farthest apart.
                //This code could potentially fail if there are more than one very distant 
                //pairs of intersection points on the plate.
                for (int i=0; i<mergePointContainers.size(); i++) {
                    MergePointContainer currMPC = mergePointContainers.elementAt(i);
                    double currDist = currMPC.point.distance(firstMpc.point);
                    if (secondMpc==null) {
                        secondMpc = currMPC;
                        bestDistToFirstPoint = currDist;
                    } else {
                        if (currDist > bestDistToFirstPoint) {
                            secondMpc = currMPC;
                            bestDistToFirstPoint = currDist;
                        }
                    }
                }
            }

            if (firstMpc != null && secondMpc != null) {

                if (firstMpc.plateSegment == secondMpc.plateSegment) {
                    double firstMpcToPlateIndexDist = firstMpc.point.distance(plateWorldVerts.elementAt(firstMpc.plateSegment));
                    double second = secondMpc.point.distance(plateWorldVerts.elementAt(firstMpc.plateSegment));

                    if (firstMpcToPlateIndexDist > second) {
                        MergePointContainer tempMpc = new MergePointContainer();
                        tempMpc.point = firstMpc.point;
                        tempMpc.plateSegment = firstMpc.plateSegment;
                        tempMpc.score = firstMpc.score;
                        firstMpc = secondMpc;
                        secondMpc = tempMpc;

                    }                
                }


                //The first mergePoint in cut plate is closest to the edge vertex of the plate 
                if (firstMpc.plateSegment > secondMpc.plateSegment) {
                    MergePointContainer tempMpc = new MergePointContainer();
                    tempMpc.point = firstMpc.point;
                    tempMpc.plateSegment = firstMpc.plateSegment;
                    tempMpc.score = firstMpc.score;
                    firstMpc = secondMpc;
                    secondMpc = tempMpc;
                }

                // The far points are built as in trimArcObject: a factor of 20 past each merge
                // point, past plateCenter and past tubeCenter.
                double expandFactor = 20;
                //build 4 directional point that will be used to snap the end
                //of raw curve data to the tube surface.
                Vec3 farRight = new Vec3(firstMpc.point);
                farRight.subtract(secondMpc.point);
                farRight = farRight.times(expandFactor);
                farRight.add(firstMpc.point);

                Vec3 farLeft = new Vec3(secondMpc.point);
                farLeft.subtract(firstMpc.point);
                farLeft = farLeft.times(expandFactor);
                farLeft.add(secondMpc.point);

                Vec3 farNorth = new Vec3(plateCenter);
                farNorth.subtract(tubeCenter);
                farNorth = farNorth.times(expandFactor);
                farNorth.add(plateCenter);

                Vec3 farSouth = new Vec3(tubeCenter);
                farSouth.subtract(plateCenter);
                farSouth = farSouth.times(expandFactor);
                farSouth.add(tubeCenter);

                Vec3 farFirstPoint = new Vec3(firstMpc.point);
                farFirstPoint.subtract(tubeCenter);
                farFirstPoint = farFirstPoint.times(expandFactor);
                farFirstPoint.add(firstMpc.point);

                Vec3 farSecondPoint = new Vec3(secondMpc.point);
                farSecondPoint.subtract(tubeCenter);
                farSecondPoint = farSecondPoint.times(expandFactor);
                farSecondPoint.add(secondMpc.point);

                //add corners
                Vec3 rightBottomMarker = new Vec3(farRight);
                rightBottomMarker.add(farSouth);

                Vec3 rightTopMarker = new Vec3(farRight);
                // Here the top corners are midpoints between the side point and farNorth. With
                // farRight (−20,0,0) and farNorth (0,40,0), the corner is (−10,20,0).
                rightTopMarker = rightTopMarker.midPoint(farNorth);

                Vec3 leftTopMarker = new Vec3(farLeft);
                leftTopMarker = leftTopMarker.midPoint(farNorth);

                Vec3 leftBottomMarker = new Vec3(farLeft);
                leftBottomMarker.add(farSouth);


                Vector<Vec3> magnetPath = new Vector();

                magnetPath.addElement(farFirstPoint);
                magnetPath.addElement(rightTopMarker);
                magnetPath.addElement(leftTopMarker);
                magnetPath.addElement(farSecondPoint);        



                //Add layers of subdivision
                for (int i=0; i<5; i++) {
                    // Five passes again give 97 guide points.
                    magnetPath = subdivide(magnetPath);
                }

                Vector<Vec3> usedPoints = new Vector();

                //For each point in the magnetPath, find the closest
                //front intersecting point.
                for (int i=0; i<magnetPath.size(); i++) {
                    Vec3 currMagnetPoint = magnetPath.elementAt(i);

                    // Only crossings within 999 of a guide point count. Each distinct crossing is
                    // added once, in the order guide points first reach it.
                    double closestIntersectPointDistance = 999;
                    Vec3 closestIntersectPoint = null;
                    for (int j=0; j<frontIntersectPoints.size(); j++) {
                        Vec3 currIntersectPoint = frontIntersectPoints.elementAt(j);
                        double currDist = currIntersectPoint.distance(currMagnetPoint);
                        if (currDist < closestIntersectPointDistance) {
                            closestIntersectPointDistance = currDist;
                            closestIntersectPoint = currIntersectPoint;
                        }
                    }
                    if (closestIntersectPoint != null) {
                        if (!usedPoints.contains(closestIntersectPoint)) {
                            usedPoints.addElement(closestIntersectPoint);
                        }
                    }

                }

                // This tube is skipped; the tubes later in intersectingObjects are still trimmed.
                if (usedPoints.size() == 0) {
                    continue;
                }

                Vec3 localFirstPoint = new Vec3(firstMpc.point);
                Vec3 localSecondPoint = new Vec3(secondMpc.point);

                // Copies of the world merge points are moved into the curve's local space for
                // splicing.
                mat4To.transform(localFirstPoint);
                mat4To.transform(localSecondPoint);

                if (Double.isNaN(localFirstPoint.x) || Double.isNaN(localFirstPoint.y) || Double.isNaN(localFirstPoint.z)
                        || Double.isNaN(localSecondPoint.x) || Double.isNaN(localSecondPoint.y) || Double.isNaN(localSecondPoint.z)) {
                    System.out.println("Error, Unable to trim curve plate to tube. ");

                    // As above, only this tube is skipped.
                    continue;

                } else {

                    //build a list from the original plate
                    Vector<Vec3> updatedPlatePoints = new Vector();
                    for (int i=0; i<vertexPositions.length; i++) {
                        updatedPlatePoints.addElement(vertexPositions[i]);
                    }

                    // The splice follows trimArcObject: remove gap vertices after firstMpc's
                    // segment start, insert the first and second points, then the profile between
                    // them. Here the indices refer to the outline as left by earlier tubes.
                    int gap = Math.abs(secondMpc.plateSegment - firstMpc.plateSegment);
                    for (int r=0; r<gap; r++) {
                        updatedPlatePoints.removeElementAt(firstMpc.plateSegment+1);
                    }

                    updatedPlatePoints.insertElementAt(localSecondPoint,  firstMpc.plateSegment+1);
                    updatedPlatePoints.insertElementAt(localFirstPoint,  firstMpc.plateSegment+1);

                    for (int i=0; i<usedPoints.size(); i++) {
                        Vec3 insertPoint = new Vec3(usedPoints.elementAt(i));
                        mat4To.transform(insertPoint);
                        /**
                         Add +2 offset because above cut section handles two more points.
                        */
                        int index = firstMpc.plateSegment+2+i;

                        updatedPlatePoints.insertElementAt(insertPoint, index);
                    }

                    /**
                     Cleanup any resulting sharp angles. 
                    */
                    double angleThreshold = 155.0;
                    int clipStart = firstMpc.plateSegment;
                    // The cleanup window covers only this tube's spliced section of the current
                    // outline.
                    int clipEnd = secondMpc.plateSegment+usedPoints.size()+2;

                    boolean done = false;
                    while (!done) {
                        int delCount = 0;
                        for (int i=clipStart; i<updatedPlatePoints.size()-2 && i<clipEnd; i++) {
                            Vec3 a = updatedPlatePoints.elementAt(i);
                            Vec3 b = updatedPlatePoints.elementAt(i+1);
                            Vec3 c = updatedPlatePoints.elementAt(i+2);
                            double angle = Vec3.getAngle(a, b, c);
                            angle = 180 - angle;

                            if (angle > angleThreshold) {
                                updatedPlatePoints.removeElementAt(i+1);
                                clipEnd--;
                                delCount++;
                            }
                        }

                        if (delCount == 0) {
                            done = true;
                        }
                    }

                    // Each trimmed tube sets a new undo record, built from the positions read just
                    // before that tube's change.
                    UndoRecord undo = new UndoRecord(window, false, 13,
                            new Object[] {curve,curve.getVertexPositions()});

                    window.setUndoRecord(undo);
                    curve.setVertexPositions(updatedPlatePoints);
                    info.clearCachedMeshes();
                    // The view is redrawn after each tube rather than once at the end.
                    window.updateImage();
                }
            } else {
                // The failure is logged with the tube's name, and the loop moves on to the next
                // tube.
                System.out.println("Object: "+currInfo.getName()+"TrimPlate: Merge points not found. First "+firstMpc+" secondMpc: "+secondMpc);
            }
        }
    }
    return 0;
}

/**
 * A candidate point where a cut segment meets the plate outline. plateSegment is the index of the
 * outline vertex that starts that segment (−1 until set), and a higher score is preferred when
 * ranking candidates.
 */
public static class MergePointContainer {
    public Vec3 point;
    public int plateSegment = -1;
    public double score = 0;
}

/**
 * This delegates with an empty name, so the new object is named "Line ".
 */
public static void addLine(ADSWindow window, Vec3 start, Vec3 end) {
    addLine(window, start, end, "");
}

/**
 * Builds a two-vertex curve from start to end, with all sharpness values 0, placed with a new
 * CoordinateSystem. It is added to the window with a fresh undo record, and the vertex array holds
 * the given Vec3 references.
 */
public static void addLine(ADSWindow window, Vec3 start, Vec3 end, String name) {
    // Java float arrays already start at 0; the loop sets the same value explicitly.
    float[] sharpness = new float[2];
    for (int i=0; i<2; i++) {
        sharpness[i] = 0;
    }
    Vec3 vertex[] = new Vec3[2];

    vertex[0] = start;
    vertex[1] = end;

    Curve theCurve = new Curve(vertex, sharpness, 0, false);
    CoordinateSystem coords = new CoordinateSystem();
    ObjectInfo info = new ObjectInfo(theCurve, coords, "Line "+name);
    UndoRecord undo = new UndoRecord(window, false);
    window.addObject(info, undo);
}

/**
 * Works like the two-point version for any number of points, taken in Vector order. It returns the
 * new ObjectInfo, so the caller can keep a reference to the added line.
 */
public static ObjectInfo addLine(ADSWindow window, Vector<Vec3> points, String name) {
    float[] sharpness = new float[points.size()];
    for (int i=0; i<points.size(); i++) {
        sharpness[i] = 0;
    }
    Vec3 vertex[] = new Vec3[points.size()];
    
    for (int i=0; i<points.size(); i++) {
        vertex[i] = points.elementAt(i);
    }
    
    Curve theCurve = new Curve(vertex, sharpness, 0, false);
    CoordinateSystem coords = new CoordinateSystem();
    ObjectInfo info = new ObjectInfo(theCurve, coords, "Line "+name);
    UndoRecord undo = new UndoRecord(window, false);
    window.addObject(info, undo);
    

    return info;
}

/**
 * Reuses the first scene texture named exactly "Light Green". If there is none, a uniform texture
 * with diffuse (0,1,0) is created and added to the scene, so repeated calls share one texture. The
 * texture is then applied with a uniform mapping.
 */
public static void setObjectGreenColor(Scene scene, ObjectInfo info) {
    Texture texture = null;
    for (int i=0; i<scene.getNumTextures(); i++) {
        Texture currTexture = scene.getTexture(i);
        
        if (currTexture.getName().equals("Light Green")) {
            texture = currTexture;
            // Setting i to the texture count ends the loop at the first match.
            i = scene.getNumTextures();
        }
    }
        
    if (texture == null) {
        texture = new UniformTexture();
        texture.setName("Light Green");
        ((UniformTexture)texture).diffuseColor = new RGBColor( 0.0F, 1.0F, 0.0F);
        scene.addTexture(texture);
    }
    UniformMapping mapping = new UniformMapping(info.getObject(), texture);
    info.setTexture(texture, mapping);
}

/**
 * Follows the same find-or-create pattern as the green variant, using the name "Red" and diffuse
 * (1,0,0).
 */
public static void setObjectRedColor(Scene scene, ObjectInfo info) {
    Texture texture = null;
    for (int i=0; i<scene.getNumTextures(); i++) {
        Texture currTexture = scene.getTexture(i);
        
        if (currTexture.getName().equals("Red")) {
            texture = currTexture;
            i = scene.getNumTextures();
        }
    }
    if (texture == null) {
        texture = new UniformTexture();
        texture.setName("Red");
        ((UniformTexture)texture).diffuseColor = new RGBColor( 1.0F, 0.0F, 0.0F);
        scene.addTexture(texture);
    }
    UniformMapping mapping = new UniformMapping(info.getObject(), texture);
    info.setTexture(texture, mapping);
}

/**
 * Maps v linearly so that min becomes 0 and max becomes 1; v=15, min=10 and max=20 give (15−10)/10
 * = 0.5. Values outside the range give results below 0 or above 1, since there is no clamping.
 * When min equals max the division is by zero, which in double arithmetic yields an infinity or
 * NaN.
 */
public static double rangeValue(double v, double min, double max) {
    double value = v;
    double range = max - min;
    value -= min;
    value /= range;
    
    return value;
}

/**
 * Formats with no forced decimals and at most four fraction digits, using DecimalFormat's default
 * half-even rounding: 3.14159 gives "3.1416" and 2.0 gives "2".
 */
public static String roundThree(double x) {
    DecimalFormat df = new DecimalFormat("#");
    df.setMaximumFractionDigits(4);

    return df.format(x);
}

/**
 * Inserts the midpoint between each adjacent pair and returns the same Vector it modified, so [A,
 * B, C] becomes [A, AB, B, BC, C]. Walking from the end means each insertion shifts only entries
 * already handled. Lists with fewer than two points come back unchanged.
 */
public static Vector<Vec3> subdivide(Vector<Vec3> points) {
    for (int i=points.size()-2; i>=0; i--) {
        Vec3 a = points.elementAt(i+1);
        Vec3 b = points.elementAt(i);
        Vec3 mid = a.midPoint(b);
        points.insertElementAt(mid, i+1);
    }
    
    return points;
}    
}
