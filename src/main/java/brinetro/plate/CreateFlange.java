/*
 * Builds a bolted two-plate flange joint between two selected tube arcs. createPlateTubeFlange
 * first calls prompt, whose modal dialog writes the thickness, shape, bolt count, bolt diameter
 * and weld clearance into static fields and sets the running flag. The method reads those fields
 * only after the dialog is gone, so the dialog must finish before any geometry is built. It finds
 * the closest pair of arc ends, builds two plate outlines at their midpoint through
 * addPlateToScene, and adds notches, an optional access port, bolt holes and slots as child
 * curves. Each shape helper draws a flat outline around the origin in the z = 0 plane, applies the
 * same two rotation matrices taken from arc A's end direction, and adds a location rotated the
 * same way, so every cut lies in the plates' plane.
 */
package brinetro.plate;

import brinetro.ADSWindow;
import brinetro.LayoutModeling;
import brinetro.ScaleSettings;
import brinetro.Scene;
import brinetro.UndoRecord;
import brinetro.math.CoordinateSystem;
import brinetro.math.Mat4;
import brinetro.math.Vec3;
import brinetro.object.ArcObject;
import brinetro.object.Curve;
import brinetro.object.ObjectInfo;
import brinetro.object.ObjectType;
import brinetro.ui.RoundedBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CreateFlange {
	private ADSWindow window;
	/**
	 * Held in display units exactly as typed, unlike the bolt diameter and weld clearance, which
	 * are stored in inches.
	 */
	private static double plateThickness = 0.1;
	/**
	 * Zero stands for a blank entry; createPlateTubeFlange then gives the second plate
	 * plateThickness.
	 */
	private static double secondPlateThickness = 0.0;
	private static boolean rectangle = true;
	private static int shapeType = 1; //default to square
	/**
	 * Read only by circle and diamond flanges; rectangle and square flanges always get four holes
	 * per plate. createPlateTubeFlange may overwrite it, setting 2 for a diamond.
	 */
	private static int bolts = 4;
	/**
	 * Stored in inches. The dialog shows it times inchToScale, so the last accepted value becomes
	 * the next default, and createPlateTubeFlange multiplies it by the export inch scale before
	 * building geometry.
	 */
	private static double boltDiameter = 0.4;
	/**
	 * Stored in inches like boltDiameter and converted the same way both for display and for use.
	 */
	private static double weldClearance = 0.18;
	/**
	 * Written by the dialog's buttons and window listener. createPlateTubeFlange reads it right
	 * after prompt returns and stops without building anything when it is false.
	 */
	private static boolean running = false;
	/**
	 * The order is binding: the selected index is stored as shapeType, so 0 is rectangle, 1
	 * square, 2 circle and 3 diamond, matching the shapeType checks in createPlateTubeFlange.
	 */
	private static String[] shapeItems = {"Rectangle", "Square", "Circle", "Diamond"};
	
	public CreateFlange() {

	}

	/**
	 * Shows a modal dialog for the flange settings, with inchToScale converting the inch defaults
	 * into display units. Ok copies the fields into the static settings, the bolt diameter and weld
	 * clearance back in inches, and sets running, while Cancel or closing the window clears it.
	 */
	public static void prompt(String units, double scale, double inchToScale) {
		JDialog promptDialog = new JDialog();
		promptDialog.setTitle("Create Flange");
		// Because the dialog is modal, the setVisible(true) call at the end of prompt blocks until
		// the dialog is disposed, so the caller can read running and the settings as soon as
		// prompt returns.
		promptDialog.setModal(true);
        JLabel progressLabel = new JLabel("Create Flange");
        promptDialog.add("North", progressLabel); 
		promptDialog.setDefaultCloseOperation
		  (JDialog.DO_NOTHING_ON_CLOSE);
		promptDialog.setSize(400, 410);
		promptDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// With no layout manager every component is placed by setBounds: three x columns, with
		// verticalPos stepped by 40 pixels per row.
		promptDialog.setLayout(null);

		int colOne = 25;
		int colTwo = 172;
		int colThree = 305;
		int labelWidth = 140;

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 400 by 410 dialog; 200 and 205 are half its width and height.
		promptDialog.setLocation((int)(screenSize.getWidth() / 2) - 200,
				(int)(screenSize.getHeight() / 2 - 205));

		int verticalPos = 30;


		JLabel thicknessLabel = new JLabel("Plate Thickness");
		thicknessLabel.setHorizontalAlignment(JLabel.RIGHT);
		thicknessLabel.setFont(new Font("Arial", Font.BOLD, 11));
		thicknessLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(thicknessLabel);
		
		double defaultThickness = 0.1;
		// The default is a fixed 0.1 inch converted to display units, e.g. 0.2 when inchToScale is
		// 2; the stored plateThickness is not reused here.
		defaultThickness *=	inchToScale;
		JTextField plateThicknessField = new JTextField("" + defaultThickness);
		plateThicknessField.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(plateThicknessField);
		// The key listeners have empty bodies; the fields are read only when Ok is pressed.
		plateThicknessField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
			}
		});

		JLabel unitsNoteLabel = new JLabel( units);
		unitsNoteLabel.setHorizontalAlignment(JLabel.LEFT);
		unitsNoteLabel.setFont(new Font("Arial", Font.BOLD, 11));
		unitsNoteLabel.setBounds(colThree, verticalPos, labelWidth, 40);
		promptDialog.add(unitsNoteLabel);

		verticalPos += 40;
		JLabel secondPlateThicknessLabel = new JLabel("Second Plate Thickness");
		secondPlateThicknessLabel.setHorizontalAlignment(JLabel.RIGHT);
		secondPlateThicknessLabel.setFont(new Font("Arial", Font.BOLD, 11));
		secondPlateThicknessLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(secondPlateThicknessLabel);

		// Starts blank; the Ok action stores a blank entry as 0.0.
		JTextField secondPlateThicknessField = new JTextField("");
		secondPlateThicknessField.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(secondPlateThicknessField);
		secondPlateThicknessField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
			}
		});

		JLabel secondPlateThicknessNoteLabel = new JLabel("Blank for equal");
		secondPlateThicknessNoteLabel.setHorizontalAlignment(JLabel.LEFT);
		secondPlateThicknessNoteLabel.setFont(new Font("Arial", Font.BOLD, 11));
		secondPlateThicknessNoteLabel.setBounds(colThree, verticalPos, labelWidth, 40);
		promptDialog.add(secondPlateThicknessNoteLabel);

		verticalPos += 40;
		JLabel shapeLabel = new JLabel("Shape");
		shapeLabel.setHorizontalAlignment(JLabel.RIGHT);
		shapeLabel.setFont(new Font("Arial", Font.BOLD, 11));
		shapeLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(shapeLabel);

		// The combo box opens on its first item, Rectangle, whatever shapeType held before.
		JComboBox<String> shapeComboBox = new JComboBox<String>(shapeItems);
		shapeComboBox.setFont(new Font("Arial", Font.BOLD, 11));
		shapeComboBox.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(shapeComboBox);

		verticalPos += 40;
		JLabel boltCountLabel = new JLabel("Bolt Count");
		boltCountLabel.setHorizontalAlignment(JLabel.RIGHT);
		boltCountLabel.setFont(new Font("Arial", Font.BOLD, 11));
		boltCountLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(boltCountLabel);

		// Always starts at 4, since the bolt count is not shown from the stored field.
		JTextField boltCountField = new JTextField("4");
		boltCountField.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(boltCountField);
		boltCountField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
			}
		});

		verticalPos += 40;
		JLabel boltDiameterLabel = new JLabel("Bolt Diameter");
		boltDiameterLabel.setHorizontalAlignment(JLabel.RIGHT);
		boltDiameterLabel.setFont(new Font("Arial", Font.BOLD, 11));
		boltDiameterLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(boltDiameterLabel);

		double defaultBoltDiameter = boltDiameter;
		// Stored inches times inchToScale; Ok divides by the same factor. With factor 2, a stored
		// 0.4 shows as 0.8, and 0.8 typed back stores 0.4 again.
		defaultBoltDiameter *=	inchToScale;
		JTextField boltDiameterField = new JTextField("" + defaultBoltDiameter);
		boltDiameterField.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(boltDiameterField);
		boltDiameterField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
			}
		});

		unitsNoteLabel = new JLabel( units);
		unitsNoteLabel.setHorizontalAlignment(JLabel.LEFT);
		unitsNoteLabel.setFont(new Font("Arial", Font.BOLD, 11));
		unitsNoteLabel.setBounds(colThree, verticalPos, labelWidth, 40);
		promptDialog.add(unitsNoteLabel);

		verticalPos += 40;
		JLabel weldClearanceLabel = new JLabel("Weld Clearance");
		weldClearanceLabel.setHorizontalAlignment(JLabel.RIGHT);
		weldClearanceLabel.setFont(new Font("Arial", Font.BOLD, 11));
		weldClearanceLabel.setBounds(colOne, verticalPos, labelWidth, 40);
		promptDialog.add(weldClearanceLabel);
		
		double defaultWeldClearance = weldClearance;
		defaultWeldClearance *=	inchToScale;
		JTextField weldClearanceField = new JTextField("" + defaultWeldClearance);
		weldClearanceField.setBounds(colTwo, verticalPos, 130, 40);
		promptDialog.add(weldClearanceField);
		weldClearanceField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
			}
		});

		JLabel weldClearanceNoteLabel = new JLabel(units);
		weldClearanceNoteLabel.setHorizontalAlignment(JLabel.LEFT);
		weldClearanceNoteLabel.setFont(new Font("Arial", Font.BOLD, 11));
		weldClearanceNoteLabel.setBounds(colThree, verticalPos, labelWidth, 40);
		promptDialog.add(weldClearanceNoteLabel);

		verticalPos += 40;

		// The two steps leave one empty 40-pixel row, putting the buttons at y = 310 (30 plus
		// seven steps of 40).
		verticalPos += 40;
		AbstractAction okAction = new AbstractAction("Ok") {
			public void actionPerformed(ActionEvent evt) {
				// running is set before any parsing. A non-numeric entry makes parseDouble or
				// parseInt throw NumberFormatException before dispose is reached, so the dialog
				// stays open with running already true.
				running = true;
				// Kept as typed, in display units, without dividing by inchToScale.
				plateThickness = Double
						.parseDouble(plateThicknessField.getText());
				if(secondPlateThicknessField.getText().length() > 0)
				{
					secondPlateThickness = Double
						.parseDouble(secondPlateThicknessField.getText());
				}
				else
				{
					// blank means equal to the first plate
					secondPlateThickness = 0.0;
				}
				boltDiameter = Double
						.parseDouble(boltDiameterField.getText()) / inchToScale;
				shapeType = shapeComboBox.getSelectedIndex();		
				// Must be a whole-number string; "4.0" makes parseInt throw.
				bolts = Integer
						.parseInt(boltCountField.getText());
				weldClearance = Double
						.parseDouble(weldClearanceField.getText()) / inchToScale;

				// Disposing the dialog ends the modal wait in prompt's setVisible call.
				promptDialog.dispose();
			}
		};
		JButton okButton = new JButton(okAction);
		Font font = okButton.getFont();
		font = new Font(font.getName(), font.getStyle(), 12);
		okButton.setFont(font);
		okButton.setBorder(new RoundedBorder(4, new Color(0.26f, 0.50f, 0.94f)));
		okButton.setBounds(80, verticalPos, 100, 40);
		promptDialog.add(okButton);

		AbstractAction cancelAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent evt) {
				running = false;
				promptDialog.dispose();
			}
		};
		JButton cancelButton = new JButton(cancelAction);
		font = new Font(font.getName(), font.getStyle(), 12);
		cancelButton.setFont(font);
		cancelButton.setBorder(new RoundedBorder(4, new Color(0.6f, 0.6f, 0.6f)));
		cancelButton.setBounds(220, verticalPos, 100, 40);
		promptDialog.add(cancelButton);

		// Closing through the title bar clears running, so it counts as Cancel.
		promptDialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				running = false;
			}

			public void windowClosing(WindowEvent e) {
				running = false;
			}
		});

		// Blocks here until Ok, Cancel or the close box disposes the dialog.
		promptDialog.setVisible(true);
	}

	/**
	 * Builds the whole joint in one pass. It asks for settings, finds the facing ends of the two
	 * arcs, builds both plates at their midpoint, then adds notches, an optional access port, bolt
	 * holes and slots. The plates go in through addPlateToScene; every other piece is added
	 * through window.addObject with one shared UndoRecord and is parented to a plate or an arc.
	 */
	public static void createPlateTubeFlange(ADSWindow window) {
		Scene scene = window.getScene();
		LayoutModeling layout = new LayoutModeling();
		Vector<ObjectInfo> objects = scene.getObjects();
		int[] selection = scene.getSelection();
		Vector<ObjectInfo> selectedObjects = new Vector<ObjectInfo>();
		// The selection holds indices into the scene's object list; they are resolved into
		// ObjectInfo in selection order.
		for (int i = 0; i < selection.length; i++) {
			ObjectInfo info = objects.elementAt(selection[i]);
			selectedObjects.addElement(info);
		}

		// Exactly two selected objects are needed, and both must be arcs; anything else does
		// nothing. The first entry in the selection becomes arc A.
		if (selectedObjects.size() == 2) {
			ScaleSettings scaleSettings = new ScaleSettings(window);
			// Factor from inches to display units. It scales the dialog defaults and, below,
			// brings the inch-based bolt diameter and weld clearance into display units.
			double exportInchScale = scaleSettings.getExportInchScaleValue();
			String exportUnitLabelString = scaleSettings.getExportLabel();

			prompt(exportUnitLabelString, scene.getScale(), exportInchScale);
			if (!running) {
				// the user cancelled or closed the dialog
				return;
			}
			// The bolt diameter and weld clearance are kept in inches; the geometry below takes them
			// in display units.
			double boltDiameter = CreateFlange.boltDiameter * exportInchScale;
			double weldClearance = CreateFlange.weldClearance * exportInchScale;

			// Example: a blank second field is stored as 0.0, so both plates use plateThickness;
			// with 0.1 the two plates together are 0.2 thick.
			double currSecondPlateThickness = secondPlateThickness;
			if(secondPlateThickness == 0.0)
			{
				currSecondPlateThickness = plateThickness;
			}

			// These overrides write the static fields, so they last beyond this call. Order
			// matters: a diamond with a bolt count of 1 first becomes 2 bolts, so it stays a
			// diamond instead of being switched to a circle.
			if(shapeType == 3)
			{
				// diamonds always get 2 bolts
				bolts = 2;
			}

			if(bolts == 1)
			{
				// a single bolt always uses a circle flange
				shapeType = 2;
			}
			
			// Collects every notch, port, hole and slot added below; addPlateToScene makes its own
			// record for each plate.
			UndoRecord undo = new UndoRecord(window, false);

			ArcObject arcA = null;
			ArcObject arcB = null;
			ObjectInfo arcAInfo = null;
			ObjectInfo arcBInfo = null;
			// Only arcs carry the tube diameter and wall read below. If either selected object is
			// not an ArcObject the method returns without adding anything, after the dialog has
			// already been shown.
			if (selectedObjects.elementAt(0).getObject() instanceof ArcObject) {
				arcA = (ArcObject) selectedObjects.elementAt(0).getObject();
				arcAInfo = selectedObjects.elementAt(0);
			}
			if (selectedObjects.elementAt(1).getObject() instanceof ArcObject) {
				arcB = (ArcObject) selectedObjects.elementAt(1).getObject();
				arcBInfo = selectedObjects.elementAt(1);
			}
			if (arcA == null || arcB == null) {
				return;
			}

			Vec3[] aPoints = arcA.getVertexPositions();
			Vec3[] bPoints = arcB.getVertexPositions();

			// Each arc's vertices are moved into world space through its own coordinate system, so
			// the ends of different arcs can be compared directly.
			CoordinateSystem cA = layout.getCoords(arcAInfo);
			Mat4 mat4A = cA.duplicate().fromLocal();
			CoordinateSystem cB = layout.getCoords(arcBInfo);
			Mat4 mat4B = cB.duplicate().fromLocal();
			for (int i = 0; i < aPoints.length; i++) {
				mat4A.transform(aPoints[i]);
			}
			for (int i = 0; i < bPoints.length; i++) {
				mat4B.transform(bPoints[i]);
			}

			// Distances between each end of A and each end of B; index 0 is an arc's first vertex
			// and length-1 its last.
			double a0b0Dist = aPoints[0].distance(bPoints[0]);
			double a0b1Dist = aPoints[0].distance(bPoints[bPoints.length - 1]);
			double a1b0Dist = aPoints[aPoints.length - 1].distance(bPoints[0]);
			double a1b1Dist = aPoints[aPoints.length - 1]
					.distance(bPoints[bPoints.length - 1]);

			Vec3 aSide = new Vec3();
			Vec3 bSide = new Vec3();
			Vec3 aNormal = new Vec3();
			Vec3 bNormal = new Vec3();

			// Picks the closest end pair. Example: if A's last vertex is 0.1 from B's first and
			// the other three pairs are farther apart, the third branch runs; the sides are those
			// two ends, and the normals start from the next vertex inward (length-2 for A, 1 for
			// B). The first test uses <=, so a tie involving a0b0 takes the first branch.
			if (a0b0Dist <= a0b1Dist && a0b0Dist <= a1b1Dist
					&& a0b0Dist <= a1b0Dist) {
				aSide = new Vec3(aPoints[0]);
				bSide = new Vec3(bPoints[0]);
				aNormal = new Vec3(aPoints[1]);
				bNormal = new Vec3(bPoints[1]);
			} else if (a0b1Dist < a0b0Dist && a0b1Dist < a1b1Dist
					&& a0b1Dist < a1b0Dist) {
				aSide = new Vec3(aPoints[0]);
				bSide = new Vec3(bPoints[bPoints.length - 1]);
				aNormal = new Vec3(aPoints[1]);
				bNormal = new Vec3(bPoints[bPoints.length - 2]);
			} else if (a1b0Dist < a0b0Dist && a1b0Dist < a0b1Dist
					&& a1b0Dist < a1b1Dist) {
				aSide = new Vec3(aPoints[aPoints.length - 1]);
				bSide = new Vec3(bPoints[0]);
				aNormal = new Vec3(aPoints[aPoints.length - 2]);
				bNormal = new Vec3(bPoints[1]);
			} else if (a1b1Dist < a0b0Dist && a1b1Dist < a0b1Dist
					&& a1b1Dist < a1b0Dist) {
				aSide = new Vec3(aPoints[aPoints.length - 1]);
				bSide = new Vec3(bPoints[bPoints.length - 1]);
				aNormal = new Vec3(aPoints[aPoints.length - 2]);
				bNormal = new Vec3(bPoints[bPoints.length - 2]);
			} else {
				System.out.println(" not found ");
			}

			// Each normal becomes the unit vector from the chosen end toward its neighbouring
			// vertex, pointing along the arc away from the joint. Only aNormal drives the geometry
			// below.
			aNormal.subtract(aSide);
			bNormal.subtract(bSide);
			aNormal.normalize();
			bNormal.normalize();

			// The joint centre is midway between the two chosen ends, so any gap between the tubes
			// is split equally.
			Vec3 flangeLocation = aSide.midPoint(bSide);

			// create plates
			Vector<Vec3> flangePoints = new Vector<Vec3>();

			// Plate outlines use the larger of arc A's tube diameter and wall value. Bolt, notch
			// and slot positions use arc A's diameter directly, and arc B's dimensions are never
			// read.
			double tubeDiameter = Math.max(arcA.getTubeDiameter(), arcA.getTubeWall());
			// orientA and orientB mark the top edge of a 2D by 2D square. After the first
			// rotation, their height difference measures how far the outline has turned about its
			// own normal.
			double orientWidth = tubeDiameter * 2;
			double orientHeight = tubeDiameter * 2;
			Vec3 orientA = new Vec3(-orientWidth / 2, orientHeight / 2, 0);
			Vec3 orientB = new Vec3(orientWidth / 2, orientHeight / 2, 0);

			// Every outline is built flat in the z = 0 plane around the origin; the rotations and
			// the offset below place it in the world.
			if (shapeType == 0) // rectangle
			{
				// Example D = 2: a 4 by 2.4 rectangle, with corners listed clockwise from top
				// left.
				double flangeWidth = tubeDiameter * 2;
				double flangeHeight = tubeDiameter * 1.2;
				Vec3 leftTop = new Vec3(-flangeWidth / 2, flangeHeight / 2, 0);
				Vec3 rightTop = new Vec3(flangeWidth / 2, flangeHeight / 2, 0);
				Vec3 rightBottom = new Vec3(flangeWidth / 2, -flangeHeight / 2,
						0);
				Vec3 leftBottom = new Vec3(-flangeWidth / 2, -flangeHeight / 2,
						0);

				flangePoints.addElement(leftTop);
				flangePoints.addElement(rightTop);
				flangePoints.addElement(rightBottom);
				flangePoints.addElement(leftBottom);
			}
			if (shapeType == 1) // square
			{
				// Example D = 2, bolt 0.4: 2.8 + 0.72 = 3.52 wide, half 1.76. That leaves room for
				// the holes at ±0.73D = ±1.46, whose radius is 0.2.
				double flangeWidth = tubeDiameter * 1.4;
				double flangeHeight = tubeDiameter * 1.4;

				flangeWidth += boltDiameter * 1.8;
				flangeHeight += boltDiameter * 1.8;

				Vec3 leftTop = new Vec3(-flangeWidth / 2, flangeHeight / 2, 0);
				Vec3 rightTop = new Vec3(flangeWidth / 2, flangeHeight / 2, 0);
				Vec3 rightBottom = new Vec3(flangeWidth / 2, -flangeHeight / 2,
						0);
				Vec3 leftBottom = new Vec3(-flangeWidth / 2, -flangeHeight / 2,
						0);

				flangePoints.addElement(leftTop);
				flangePoints.addElement(rightTop);
				flangePoints.addElement(rightBottom);
				flangePoints.addElement(leftBottom);
			}
			if (shapeType == 2) // circle
			{
				// Example D = 2, clearance 0.18, bolt 0.4: 1 + 0.36 + 0.4 + 0.21 ≈ 1.97, which is
				// beyond the bolt circle radius of 1.56 used below plus the hole radius of 0.2.
				// With a single bolt at the centre the plate shrinks to D/2 + clearance = 1.18.
				double radius = tubeDiameter / 2;

				radius += weldClearance * 2;
				radius += boltDiameter + (boltDiameter / 1.9);

				if(bolts == 1)
				{
					radius = (tubeDiameter / 2) + weldClearance;
				}

				// 48 evenly spaced points, one every 7.5 degrees.
				int points = 48;
				for (int i = 0; i < points; i++) {
					double t = 2 * Math.PI * i / points;
					double x = radius * Math.cos(t);
					double y = radius * Math.sin(t);
					double z = 0;
					Vec3 p = new Vec3(x, y, z);
					flangePoints.addElement(p);
				}

			}
			if (shapeType == 3) // diamond
			{
				// Ten points trace a diamond with flattened tips. a and f are the left and right
				// tips at the circle flange radius; b, e, g and j sit at half the width and
				// ±boltDiameter; c, d, h and i form the flat top and bottom at half the height.
				// Example D = 2, clearance 0.18, bolt 0.4: width 3.88, height 2.36, tips at ±1.97.
				double flangeWidth = tubeDiameter;

				flangeWidth += (weldClearance * 2) + ((boltDiameter * 1.9) * 2);
				double flangeHeight = tubeDiameter + (weldClearance * 2);

				double radius = tubeDiameter / 2;

				radius += weldClearance * 2;
				radius += boltDiameter + (boltDiameter / 1.9);

				Vec3 a = new Vec3(-radius, 0, 0);
				Vec3 b = new Vec3(-flangeWidth / 2, boltDiameter, 0);
				Vec3 c = new Vec3(-boltDiameter, flangeHeight / 2, 0);
				Vec3 d = new Vec3(boltDiameter, flangeHeight / 2, 0);
				Vec3 e = new Vec3(flangeWidth / 2, boltDiameter, 0);
				Vec3 f = new Vec3(radius, 0, 0);
				Vec3 g = new Vec3(flangeWidth / 2, -boltDiameter, 0);
				Vec3 h = new Vec3(boltDiameter, -(flangeHeight / 2), 0);
				Vec3 i = new Vec3(-boltDiameter, -(flangeHeight / 2), 0);
				Vec3 j = new Vec3(-flangeWidth / 2, -boltDiameter, 0);

				flangePoints.addElement(a);
				flangePoints.addElement(b);
				flangePoints.addElement(c);
				flangePoints.addElement(d);
				flangePoints.addElement(e);
				flangePoints.addElement(f);
				flangePoints.addElement(g);
				flangePoints.addElement(h);
				flangePoints.addElement(i);
				flangePoints.addElement(j);
			}

			// get delta angle
			Vec3 targetNormal = new Vec3(0, 0, 1);
			// Angle between arc A's end direction and the z axis. An angle above 90 degrees is
			// folded to a negative angle under 90, e.g. 120 becomes -60, so the outline is turned
			// by at most a quarter turn.
			double angleDelta = aNormal.getAngle(targetNormal);
			if (angleDelta > Math.PI / 2.0) {
				angleDelta = -(Math.PI - angleDelta);
			}

			Vec3 deltaCross = new Vec3(aNormal);

			// The rotation axis is perpendicular to both z and aNormal. The same matrix is later
			// passed to every hole, notch and slot builder, so they share the plates' plane.
			deltaCross = targetNormal.cross(deltaCross);
			deltaCross.normalize();
			Mat4 deltaRotateMat4 = Mat4.axisRotation(deltaCross, angleDelta);

			// Mat4.transform changes each vector in place, so the flange points and the two marker
			// points now lie in the rotated plane.
			for (int i = 0; i < flangePoints.size(); i++) {
				deltaRotateMat4.transform(flangePoints.elementAt(i));
			}
			deltaRotateMat4.transform(orientA);
			deltaRotateMat4.transform(orientB);

			// rotate to orient the plate horizontally to the
			// line segment A and B
			double length = orientA.distance(orientB);
			// The x component is the edge length and the y component the height difference between
			// the two markers; a level edge gives (length, 0, 0) and an angle of zero. The angle
			// is folded like angleDelta and used to turn the outline about aNormal.
			Vec3 horizontalAlignNormal = new Vec3(length, orientA.y - orientB.y,
					0);
			horizontalAlignNormal.normalize();

			Vec3 horizontalAlignReference = new Vec3(length, 0, 0);

			double rotateAngle = horizontalAlignNormal
					.getAngle(horizontalAlignReference);
			if (rotateAngle > Math.PI / 2.0) {
				rotateAngle = -(Math.PI - rotateAngle);
			}
			Mat4 axialRotateMat4 = Mat4.axisRotation(aNormal, rotateAngle);

			for (int i = 0; i < flangePoints.size(); i++) {
				axialRotateMat4.transform(flangePoints.elementAt(i));
			}

			// Plate B gets its own copies, so moving plate A's points does not move B's.
			Vector<Vec3> flangePoints2 = new Vector<Vec3>();

			for (int i = 0; i < flangePoints.size(); i++) {
				flangePoints2.addElement(new Vec3(flangePoints.elementAt(i)));
			}

			// Plate A's centre moves half its own thickness along aNormal, and plate B's moves
			// half of its own thickness against it. Example: 0.1 with a blank second field puts A
			// at +0.05 and B at -0.05 from the joint centre.
			Vec3 plateALocation = new Vec3(flangeLocation);
			Vec3 plateBLocation = new Vec3(flangeLocation);
			Vec3 shift = new Vec3(aNormal);
			shift.normalize();
			shift = shift.times(plateThickness / 2.0);

			Vec3 shiftB = new Vec3(aNormal);
			shiftB.normalize();
			shiftB = shiftB.times(currSecondPlateThickness / 2.0);

			// A full second-plate thickness, used below as the offset of notch B's centre.
			Vec3 shiftBFull = new Vec3(aNormal);
			shiftBFull.normalize();
			shiftBFull = shiftBFull.times(currSecondPlateThickness);

			plateALocation.add(shift);
			plateBLocation.subtract(shiftB);

			// From here the outline points are absolute positions, as addPlateToScene needs: it
			// gives each plate a new coordinate system and sets no origin.
			for (int i = 0; i < flangePoints.size(); i++) {
				
				flangePoints.elementAt(i).add(plateALocation);
				flangePoints2.elementAt(i).add(plateBLocation);
			}

			ObjectInfo plateA = addPlateToScene(window, flangePoints, plateThickness, "Flange 1");
			ObjectInfo plateB = addPlateToScene(window, flangePoints2, currSecondPlateThickness, "Flange 2");
			
			// add notch
			Vec3 shift2 = new Vec3(aNormal);
			shift2.normalize();
			shift2 = shift2.times(plateThickness);

			// Notch A's centre is one full plate thickness into arc A, and its tab points are
			// shifted back by the same amount. With thickness 0.1 the circle sits at +0.1 and the
			// tabs reach the joint centre at 0.
			Vec3 tubeALocationCenter = new Vec3(flangeLocation);
			tubeALocationCenter.add(shift2);

			Vec3 tabShift = new Vec3(aNormal);
			tabShift.normalize();
			tabShift = tabShift.times(-(plateThickness));

			// Tab width is 1.4 times the wall, the same as the along-circle side of the plate
			// slots below. location is a new zero vector because the builder rotates it in place.
			Curve tubeANotch = CreateFlange.getTubeNotchWithTabsShape(arcA.getTubeDiameter(), arcA.getTubeWall()*1.4, deltaRotateMat4, axialRotateMat4, new Vec3(), tabShift);
			tubeANotch.setClosed(true);
			CoordinateSystem coordsNotchA = new CoordinateSystem();
			coordsNotchA.setOrigin(tubeALocationCenter);
			ObjectInfo notchInfo1 = new ObjectInfo(tubeANotch, coordsNotchA, "Notch A");
			notchInfo1.setType(ObjectType.PLATE_BOLT_HOLE);      // not only plate but tube
			// Each notch becomes the first child of its arc and gets the arc as parent, so the
			// link runs both ways before the notch is added.
			arcAInfo.addChild(notchInfo1, 0);
			notchInfo1.setParent(arcAInfo);
			window.addObject(notchInfo1, undo);

			Vec3 tabShiftB = new Vec3(aNormal);
			tabShiftB.normalize();
			tabShiftB = tabShiftB.times(currSecondPlateThickness);

			// Notch B mirrors notch A on the other side: its centre is one second-plate thickness
			// against aNormal, and its tabs shift forward by that amount back to the joint centre.
			// It is sized from arc A.
			Vec3 tubeBLocationCenter = new Vec3(flangeLocation);
			tubeBLocationCenter.subtract(shiftBFull);

			Curve tubeBNotch = CreateFlange.getTubeNotchWithTabsShape(arcA.getTubeDiameter(), arcA.getTubeWall()*1.4, deltaRotateMat4, axialRotateMat4, new Vec3(), tabShiftB);
			tubeBNotch.setClosed(true);
			CoordinateSystem coordsNotchB = new CoordinateSystem();
			coordsNotchB.setOrigin(tubeBLocationCenter);
			ObjectInfo notchInfo2 = new ObjectInfo(tubeBNotch, coordsNotchB, "Notch B");
			notchInfo2.setType(ObjectType.PLATE_BOLT_HOLE);  //not only plate but tube
			arcBInfo.addChild(notchInfo2, 0);
			notchInfo2.setParent(arcBInfo);
			window.addObject(notchInfo2, undo);

			// add access hole for one bolt designs
			if(bolts == 1)
			{
				// The port centre is one bolt diameter into arc A. Its local offset (0, -D/2, -1.5
				// × bolt) is rotated by the same two matrices inside getAccessPortCurve.
				Vec3 accessPortShift = new Vec3(aNormal);
				accessPortShift.normalize();
				accessPortShift = accessPortShift.times(boltDiameter);

				Vec3 accessPortLocationCenter = new Vec3(flangeLocation);
				accessPortLocationCenter.add(accessPortShift);


				Curve accessPortCurve = CreateFlange.getAccessPortCurve(arcA.getTubeDiameter()/1.8, arcA.getTubeDiameter()/1.5, deltaRotateMat4, axialRotateMat4, new Vec3(0,-(arcA.getTubeDiameter()/2.0),-(boltDiameter*1.5)), accessPortShift, arcA.getTubeDiameter(), arcA.getTubeWall());
				accessPortCurve.setClosed(true);

				CoordinateSystem coordsAccessPort = new CoordinateSystem();
				coordsAccessPort.setOrigin(accessPortLocationCenter);
				ObjectInfo accessPortInfo1 = new ObjectInfo(accessPortCurve, coordsAccessPort, "Access Port");
				accessPortInfo1.setType(ObjectType.PLATE_BOLT_HOLE);  // not only plate but tube
				arcAInfo.addChild(accessPortInfo1, 0);
				accessPortInfo1.setParent(arcAInfo);
				window.addObject(accessPortInfo1, undo);
			}

			// Add bolt holes to plate A		
			Vec3 boltHeadLocationCenter = new Vec3(flangeLocation);
			// Plate A's holes use plate A's centre as their origin; the hole vertices are offsets
			// already rotated into the plate's plane.
			boltHeadLocationCenter.add(shift);
			// Rectangle and square flanges always get four holes per plate, at (±locX, ±locY); the
			// bolt count is not read here.
			if(shapeType == 0) // rect
			{
				// Example D = 2: holes at x = ±1.46, y = ±0.6, inside the 4 by 2.4 plate.
				double locX = arcA.getTubeDiameter() * 0.73;
				double locY = arcA.getTubeDiameter() * 0.3;

				Curve boltHole1 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,locY,0));
				boltHole1.setClosed(true);

				CoordinateSystem coords1 = new CoordinateSystem();
				coords1.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo1 = new ObjectInfo(boltHole1, coords1, "Bolt 1");
				boltHoleInfo1.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo1, 0);
				boltHoleInfo1.setParent(plateA);
				window.addObject(boltHoleInfo1, undo);

				Curve boltHole2 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,-locY,0));
				boltHole2.setClosed(true);

				CoordinateSystem coords2 = new CoordinateSystem();
				coords2.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo2 = new ObjectInfo(boltHole2, coords2, "Bolt 2");
				boltHoleInfo2.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo2, 0);
				boltHoleInfo2.setParent(plateA);
				window.addObject(boltHoleInfo2, undo);

				Curve boltHole3 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,locY,0));
				boltHole3.setClosed(true);

				CoordinateSystem coords3 = new CoordinateSystem();
				coords3.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo3 = new ObjectInfo(boltHole3, coords3, "Bolt 3");
				boltHoleInfo3.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo3, 0);
				boltHoleInfo3.setParent(plateA);
				window.addObject(boltHoleInfo3, undo);

				Curve boltHole4 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,-locY,0));
				boltHole4.setClosed(true);

				CoordinateSystem coords4 = new CoordinateSystem();
				coords4.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo4 = new ObjectInfo(boltHole4, coords4, "Bolt 4");
				boltHoleInfo4.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo4, 0);
				boltHoleInfo4.setParent(plateA);
				window.addObject(boltHoleInfo4, undo);

				//Add bolt holes to plate B
				Vec3 boltHeadLocationCenter2 = new Vec3(flangeLocation);
				// Plate B's holes reuse the same rotated offsets around plate B's centre. The two
				// centres differ only along aNormal, so the holes on the two plates line up
				// through the joint.
				boltHeadLocationCenter2.subtract(shiftB);

				Curve boltHole5 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,locY,0));
				boltHole5.setClosed(true);

				CoordinateSystem coords5 = new CoordinateSystem();
				coords5.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo5 = new ObjectInfo(boltHole5, coords5, "Bolt 1");
				boltHoleInfo5.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo5, 0);
				boltHoleInfo5.setParent(plateB);
				window.addObject(boltHoleInfo5, undo);

				Curve boltHole6 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,-locY,0));
				boltHole6.setClosed(true);

				CoordinateSystem coords6 = new CoordinateSystem();
				coords6.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo6 = new ObjectInfo(boltHole6, coords6, "Bolt 2");
				boltHoleInfo6.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo6, 0);
				boltHoleInfo6.setParent(plateB);
				window.addObject(boltHoleInfo6, undo);

				Curve boltHole7 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,locY,0));
				boltHole7.setClosed(true);

				CoordinateSystem coords7 = new CoordinateSystem();
				coords7.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo7 = new ObjectInfo(boltHole7, coords7, "Bolt 3");
				boltHoleInfo7.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo7, 0);
				boltHoleInfo7.setParent(plateB);
				window.addObject(boltHoleInfo7, undo);

				Curve boltHole8 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,-locY,0));
				boltHole8.setClosed(true);

				CoordinateSystem coords8 = new CoordinateSystem();
				coords8.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo8 = new ObjectInfo(boltHole8, coords8, "Bolt 4");
				boltHoleInfo8.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo8, 0);
				boltHoleInfo8.setParent(plateB);
				window.addObject(boltHoleInfo8, undo);
			}
			if(shapeType == 1) // square
			{
				// Same four-corner layout as the rectangle, but with locY equal to locX.
				double locX = arcA.getTubeDiameter() * 0.73;
				double locY = arcA.getTubeDiameter() * 0.73;

				Curve boltHole = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,locY,0));
				boltHole.setClosed(true);

				CoordinateSystem coords1 = new CoordinateSystem();
				coords1.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo1 = new ObjectInfo(boltHole, coords1, "Bolt 1");
				boltHoleInfo1.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo1, 0);
				boltHoleInfo1.setParent(plateA);
				window.addObject(boltHoleInfo1, undo);

				Curve boltHole2 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,-locY,0));
				boltHole2.setClosed(true);

				CoordinateSystem coords2 = new CoordinateSystem();
				coords2.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo2 = new ObjectInfo(boltHole2, coords2, "Bolt 2");
				boltHoleInfo2.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo2, 0);
				boltHoleInfo2.setParent(plateA);
				window.addObject(boltHoleInfo2, undo);

				Curve boltHole3 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,locY,0));
				boltHole3.setClosed(true);

				CoordinateSystem coords3 = new CoordinateSystem();
				coords3.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo3 = new ObjectInfo(boltHole3, coords3, "Bolt 3");
				boltHoleInfo3.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo3, 0);
				boltHoleInfo3.setParent(plateA);
				window.addObject(boltHoleInfo3, undo);

				Curve boltHole4 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,-locY,0));
				boltHole4.setClosed(true);

				CoordinateSystem coords4 = new CoordinateSystem();
				coords4.setOrigin(boltHeadLocationCenter);
				ObjectInfo boltHoleInfo4 = new ObjectInfo(boltHole4, coords4, "Bolt 4");
				boltHoleInfo4.setType(ObjectType.PLATE_BOLT_HOLE);
				plateA.addChild(boltHoleInfo4, 0);
				boltHoleInfo4.setParent(plateA);
				window.addObject(boltHoleInfo4, undo);

				//Add bolt holes to plate B
				Vec3 boltHeadLocationCenter2 = new Vec3(flangeLocation);
				boltHeadLocationCenter2.subtract(shiftB);

				Curve boltHole5 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,locY,0));
				boltHole5.setClosed(true);

				CoordinateSystem coords5 = new CoordinateSystem();
				coords5.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo5 = new ObjectInfo(boltHole5, coords5, "Bolt 1");
				boltHoleInfo5.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo5, 0);
				boltHoleInfo5.setParent(plateB);
				window.addObject(boltHoleInfo5, undo);

				Curve boltHole6 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(locX,-locY,0));
				boltHole6.setClosed(true);

				CoordinateSystem coords6 = new CoordinateSystem();
				coords6.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo6 = new ObjectInfo(boltHole6, coords6, "Bolt 2");
				boltHoleInfo6.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo6, 0);
				boltHoleInfo6.setParent(plateB);
				window.addObject(boltHoleInfo6, undo);

				Curve boltHole7 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,locY,0));
				boltHole7.setClosed(true);

				CoordinateSystem coords7 = new CoordinateSystem();
				coords7.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo7 = new ObjectInfo(boltHole7, coords7, "Bolt 3");
				boltHoleInfo7.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo7, 0);
				boltHoleInfo7.setParent(plateB);
				window.addObject(boltHoleInfo7, undo);

				Curve boltHole8 = CreateFlange.getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(-locX,-locY,0));
				boltHole8.setClosed(true);

				CoordinateSystem coords8 = new CoordinateSystem();
				coords8.setOrigin(boltHeadLocationCenter2);
				ObjectInfo boltHoleInfo8 = new ObjectInfo(boltHole8, coords8, "Bolt 4");
				boltHoleInfo8.setType(ObjectType.PLATE_BOLT_HOLE);
				plateB.addChild(boltHoleInfo8, 0);
				boltHoleInfo8.setParent(plateB);
				window.addObject(boltHoleInfo8, undo);
			}
			if(shapeType == 2 || shapeType == 3) // circle or diamond
			{
				if(bolts == 1)
				{
					// a single bolt is drawn in the center of the flange
					Curve boltHole = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(0,0,0));
					boltHole.setClosed(true);

					CoordinateSystem coords1 = new CoordinateSystem();
					coords1.setOrigin(boltHeadLocationCenter);
					ObjectInfo boltHoleInfo1 = new ObjectInfo(boltHole, coords1, "Bolt 1");
					boltHoleInfo1.setType(ObjectType.PLATE_BOLT_HOLE);
					plateA.addChild(boltHoleInfo1, 0);
					boltHoleInfo1.setParent(plateA);
					window.addObject(boltHoleInfo1, undo);
					
					//Add bolt holes to plate B
					Vec3 boltHeadLocationCenter2 = new Vec3(flangeLocation);
					boltHeadLocationCenter2.subtract(shiftB);

					Curve boltHole5 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(0,0,0));
					boltHole5.setClosed(true);

					CoordinateSystem coords5 = new CoordinateSystem();
					coords5.setOrigin(boltHeadLocationCenter2);
					ObjectInfo boltHoleInfo5 = new ObjectInfo(boltHole5, coords5, "Bolt 1");
					boltHoleInfo5.setType(ObjectType.PLATE_BOLT_HOLE);
					plateB.addChild(boltHoleInfo5, 0);
					boltHoleInfo5.setParent(plateB);
					window.addObject(boltHoleInfo5, undo);
				}
				else
				{
					// The bolt circle radius is D/2 + 0.95 × bolt + clearance; D = 2, bolt 0.4 and
					// clearance 0.18 give 1.56. Holes are spaced 360/bolts degrees apart starting
					// from the +x axis, so a diamond's two holes sit at 0 and 180 degrees.
					double radius = arcA.getTubeDiameter() / 2;

					radius += (boltDiameter * 1.9) / 2;
					radius += weldClearance;

					// A bolt count of 0 or less adds no holes. Each hole is named by its position
					// counting from 1, and the same name is used on both plates.
					for (int i = 0; i < bolts; i += 1) {
						double t = 2 * Math.PI * i / bolts;
							double x = radius * Math.cos(t);
							double y = radius * Math.sin(t);
							double z = 0;

							Curve boltHole = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(x,y,0));
							boltHole.setClosed(true);

							CoordinateSystem coords1 = new CoordinateSystem();
							coords1.setOrigin(boltHeadLocationCenter);
							ObjectInfo boltHoleInfo1 = new ObjectInfo(boltHole, coords1, "Bolt "+(i+1));
							boltHoleInfo1.setType(ObjectType.PLATE_BOLT_HOLE);
							plateA.addChild(boltHoleInfo1, 0);
							boltHoleInfo1.setParent(plateA);
							window.addObject(boltHoleInfo1, undo);
							
							//Add bolt holes to plate B
							Vec3 boltHeadLocationCenter2 = new Vec3(flangeLocation);
							// Recreated on each pass, with the same plate B centre every time.
							boltHeadLocationCenter2.subtract(shiftB);

							Curve boltHole5 = getCircleShape(boltDiameter, deltaRotateMat4, axialRotateMat4, new Vec3(x,y,0));
							boltHole5.setClosed(true);

							CoordinateSystem coords5 = new CoordinateSystem();
							coords5.setOrigin(boltHeadLocationCenter2);
							ObjectInfo boltHoleInfo5 = new ObjectInfo(boltHole5, coords5, "Bolt "+(i+1));
							boltHoleInfo5.setType(ObjectType.PLATE_BOLT_HOLE);
							plateB.addChild(boltHoleInfo5, 0);
							boltHoleInfo5.setParent(plateB);
							window.addObject(boltHoleInfo5, undo);



					}
				}
				
			}
			

			// Add access holes (curves) to plate A
			Curve slot1 = CreateFlange.getSquareShape(arcA.getTubeWall() * 1.4,
					arcA.getTubeWall(), deltaRotateMat4, axialRotateMat4,
					new Vec3(0, arcA.getTubeDiameter() / 2 - arcA.getTubeWall()
							/ 2, 0));
			// Four wall-thick slots sit at +y, +x, -y and -x, each centred half a wall inside
			// radius D/2, so each spans the tube wall band. The 1.4 × wall side runs along the
			// circle. These are the four directions where getTubeNotchWithTabsShape puts its tabs,
			// and both use the same rotations.
			slot1.setClosed(true);
			CoordinateSystem coordsSlot1 = new CoordinateSystem();
			coordsSlot1.setOrigin(boltHeadLocationCenter);
			ObjectInfo slotHoleInfo1 = new ObjectInfo(slot1, coordsSlot1,
					"Slot 1");
			slotHoleInfo1.setType(ObjectType.PLATE_BOLT_HOLE);
			plateA.addChild(slotHoleInfo1, 0);
			slotHoleInfo1.setParent(plateA);
			window.addObject(slotHoleInfo1, undo);

			// Width and height are swapped, so at the +x position the long side runs along y,
			// again following the circle.
			Curve slot2 = CreateFlange.getSquareShape(arcA.getTubeWall(),
					arcA.getTubeWall() * 1.4, deltaRotateMat4, axialRotateMat4,
					new Vec3(arcA.getTubeDiameter() / 2 - arcA.getTubeWall()
							/ 2, 0, 0));
			slot2.setClosed(true);
			CoordinateSystem coordsSlot2 = new CoordinateSystem();
			coordsSlot2.setOrigin(boltHeadLocationCenter);
			ObjectInfo slotHoleInfo2 = new ObjectInfo(slot2, coordsSlot2,
					"Slot 2");
			slotHoleInfo2.setType(ObjectType.PLATE_BOLT_HOLE);
			plateA.addChild(slotHoleInfo2, 0);
			slotHoleInfo2.setParent(plateA);
			window.addObject(slotHoleInfo2, undo);

			Curve slot3 = CreateFlange.getSquareShape(arcA.getTubeWall() * 1.4,
					arcA.getTubeWall(), deltaRotateMat4, axialRotateMat4,
					new Vec3(0, -(arcA.getTubeDiameter() / 2)
							+ arcA.getTubeWall() / 2, 0));
			slot3.setClosed(true);
			CoordinateSystem coordsSlot3 = new CoordinateSystem();
			coordsSlot3.setOrigin(boltHeadLocationCenter);
			ObjectInfo slotHoleInfo3 = new ObjectInfo(slot3, coordsSlot3,
					"Slot 3");
			slotHoleInfo3.setType(ObjectType.PLATE_BOLT_HOLE);
			plateA.addChild(slotHoleInfo3, 0);
			slotHoleInfo3.setParent(plateA);
			window.addObject(slotHoleInfo3, undo);

			Curve slot4 = CreateFlange.getSquareShape(arcA.getTubeWall(),
					arcA.getTubeWall() * 1.4, deltaRotateMat4, axialRotateMat4,
					new Vec3(-(arcA.getTubeDiameter() / 2)
							+ arcA.getTubeWall() / 2, 0, 0));
			slot4.setClosed(true);
			CoordinateSystem coordsSlot4 = new CoordinateSystem();
			coordsSlot4.setOrigin(boltHeadLocationCenter);
			ObjectInfo slotHoleInfo4 = new ObjectInfo(slot4, coordsSlot4,
					"Slot 4");
			slotHoleInfo4.setType(ObjectType.PLATE_BOLT_HOLE);
			plateA.addChild(slotHoleInfo4, 0);
			slotHoleInfo4.setParent(plateA);
			window.addObject(slotHoleInfo4, undo);

			// add access holes (curves) to plate B
			Vec3 boltHeadLocationCenter2 = new Vec3(flangeLocation);
			// Plate B receives the same four slots around its own centre.
			boltHeadLocationCenter2.subtract(shiftB);

			Curve slot5 = CreateFlange.getSquareShape(arcA.getTubeWall() * 1.4,
					arcA.getTubeWall(), deltaRotateMat4, axialRotateMat4,
					new Vec3(0, arcA.getTubeDiameter() / 2 - arcA.getTubeWall()
							/ 2, 0));
			slot5.setClosed(true);
			CoordinateSystem coordsSlot5 = new CoordinateSystem();
			coordsSlot5.setOrigin(boltHeadLocationCenter2);
			ObjectInfo slotHoleInfo5 = new ObjectInfo(slot5, coordsSlot5,
					"Slot 5");
			slotHoleInfo5.setType(ObjectType.PLATE_BOLT_HOLE);
			plateB.addChild(slotHoleInfo5, 0);
			slotHoleInfo5.setParent(plateB);
			window.addObject(slotHoleInfo5, undo);

			Curve slot6 = CreateFlange.getSquareShape(arcA.getTubeWall(),
					arcA.getTubeWall() * 1.4, deltaRotateMat4, axialRotateMat4,
					new Vec3(arcA.getTubeDiameter() / 2 - arcA.getTubeWall()
							/ 2, 0, 0));
			slot6.setClosed(true);
			CoordinateSystem coordsSlot6 = new CoordinateSystem();
			coordsSlot6.setOrigin(boltHeadLocationCenter2);
			ObjectInfo slotHoleInfo6 = new ObjectInfo(slot6, coordsSlot6,
					"Slot 6");
			slotHoleInfo6.setType(ObjectType.PLATE_BOLT_HOLE);
			plateB.addChild(slotHoleInfo6, 0);
			slotHoleInfo6.setParent(plateB);
			window.addObject(slotHoleInfo6, undo);

			Curve slot7 = CreateFlange.getSquareShape(arcA.getTubeWall() * 1.4,
					arcA.getTubeWall(), deltaRotateMat4, axialRotateMat4,
					new Vec3(0, -(arcA.getTubeDiameter() / 2)
							+ arcA.getTubeWall() / 2, 0));
			slot7.setClosed(true);
			CoordinateSystem coordsSlot7 = new CoordinateSystem();
			coordsSlot7.setOrigin(boltHeadLocationCenter2);
			ObjectInfo slotHoleInfo7 = new ObjectInfo(slot7, coordsSlot7,
					"Slot 7");
			slotHoleInfo7.setType(ObjectType.PLATE_BOLT_HOLE);
			plateB.addChild(slotHoleInfo7, 0);
			slotHoleInfo7.setParent(plateB);
			window.addObject(slotHoleInfo7, undo);

			Curve slot8 = CreateFlange.getSquareShape(arcA.getTubeWall(),
					arcA.getTubeWall() * 1.4, deltaRotateMat4, axialRotateMat4,
					new Vec3(-(arcA.getTubeDiameter() / 2)
							+ arcA.getTubeWall() / 2, 0, 0));
			slot8.setClosed(true);
			CoordinateSystem coordsSlot8 = new CoordinateSystem();
			coordsSlot8.setOrigin(boltHeadLocationCenter2);
			ObjectInfo slotHoleInfo8 = new ObjectInfo(slot8, coordsSlot8,
					"Slot 8");
			slotHoleInfo8.setType(ObjectType.PLATE_BOLT_HOLE);
			plateB.addChild(slotHoleInfo8, 0);
			slotHoleInfo8.setParent(plateB);
			window.addObject(slotHoleInfo8, undo);

			// The view is redrawn and the item list rebuilt only once every piece has been added.
			window.updateImage();
			// instruct window to refresh list box
			window.rebuildItemList();
		}

	}

	/**
	 * Wraps the outline points in a closed Curve, stores the thickness on the curve and adds it as
	 * a PLATE_BOLT_TO_ARC object. The points' Vec3 objects go into the curve's array as they are,
	 * not as copies. It records its own UndoRecord, apart from the caller's, and returns the new
	 * ObjectInfo so holes and slots can be parented to it.
	 */
	public static ObjectInfo addPlateToScene(ADSWindow window, Vector<Vec3> points, double thickness, String name) {
		// create smoothing data for the whole plate outline
		int segments = 0;
		// Every point gets smoothness 0, while the hole and slot shapes use 1.
		float[] pointSmoothing = new float[points.size()];
		for (int i = 0; i < points.size(); i++) {
			pointSmoothing[i] = 0;
		}
		// construct plate curve object
		Vec3[] vertex = new Vec3[points.size()];
		for (int i = 0; i < points.size(); i++) {
			vertex[i] = points.elementAt(i);
		}
		Curve theCurve = new Curve(vertex, pointSmoothing, segments, false);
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
	 * Builds a 16-point circle of the given diameter in the z = 0 plane and turns it with
	 * deltaRotateMat4, then axialRotateMat4. It turns location the same way and adds it to each
	 * point. location is changed in place, so callers pass a new Vec3 each time; reusing one would
	 * rotate it twice. Example: diameter 0.4 gives radius 0.2, with a point every 22.5 degrees.
	 */
	public static Curve getCircleShape(double diameter, Mat4 deltaRotateMat4, Mat4 axialRotateMat4, Vec3 location)
	{
		int points = 16;
		double radius = diameter / 2;
		Vec3[] vertex = new Vec3[points];
		float[] s = new float[points];
		for (int i = 0; i < points; i++) {
			double t = 2 * Math.PI * i / points;
			double x = radius * Math.cos(t);
			double y = radius * Math.sin(t);
			double z = 0;
			vertex[i] = new Vec3(x, y, z);
			s[i] = 1f;
		}

		for (int i = 0; i < points; i++)
		{
			// Order matters: the delta rotation lays the shape into the plate's plane, then the
			// axial turn about aNormal matches the plate outline, which got the same two rotations
			// in the same order.
			deltaRotateMat4.transform(vertex[i]);
			axialRotateMat4.transform(vertex[i]);
		}

		deltaRotateMat4.transform(location);
		axialRotateMat4.transform(location);

		for (int i = 0; i < points; i++) {
			vertex[i].add(location);
		}

		// Every point gets smoothness 1. The curve is returned unclosed, and the callers close it.
		int smoothing = 0;
		Curve theCurve = new Curve(vertex, s, smoothing, false);
		return theCurve;
	}

	/**
	 * Builds the notch: a 32-point circle of the given diameter, rotated and offset like
	 * getCircleShape, with four rectangular tabs at the points at 270, 180, 90 and 0 degrees
	 * (indices 24, 16, 8 and 0). Each tab adds four vertices, so the result has 48. Tabs are
	 * handled from the highest index down, so an insertion never moves an index still to be used.
	 */
	public static Curve getTubeNotchWithTabsShape(double diameter, double tabWidth, Mat4 deltaRotateMat4, Mat4 axialRotateMat4, Vec3 location, Vec3 tabShift)
	{
		int points = 32;
		double radius = diameter / 2;
		Vec3[] vertex = new Vec3[points];
		for (int i = 0; i < points; i++) {
			double t = 2 * Math.PI * i / points;
			double x = radius * Math.cos(t);
			double y = radius * Math.sin(t);
			double z = 0;
			vertex[i] = new Vec3(x, y, z);
		}

		for (int i = 0; i < vertex.length; i++)
		{
			deltaRotateMat4.transform(vertex[i]);
			axialRotateMat4.transform(vertex[i]);
		}

		deltaRotateMat4.transform(location);
		axialRotateMat4.transform(location);

		for (int i = 0; i < vertex.length; i++) {
			vertex[i].add(location);
		}

		// each tab: add points half a tab width either side of a circle point,
		// then shift the tab point and its two new corners by tabShift
		int index = (int)(points * 0.75);
		// With 32 points the first tab point is index 24, with neighbours 23 and 25.
		Vec3 a = vertex[index];
		Vec3 b = vertex[index-1];
		Vec3 c = vertex[index+1];

		Vec3 mid = new Vec3(b);
			mid.subtract(a);
			mid.normalize();
			mid = mid.times(tabWidth/2);
			mid.add(a);
		// The first corner lies tabWidth/2 from the tab point toward the previous vertex and is
		// inserted before it, which moves the tab point to index+1. The second corner, toward the
		// next vertex, then goes in at index+2.
		vertex = insertArray(vertex, mid , index);

		mid = new Vec3(c);
			mid.subtract(a);
			mid.normalize();
			mid = mid.times(tabWidth/2);
			mid.add(a);
		vertex = insertArray(vertex, mid , index+2);


		// shift tab points
		vertex[index+1].add(tabShift);
		// The tab point at index+1 has just been shifted in place. A shifted copy of the first
		// corner is inserted after that corner, then a shifted copy of the second corner (now at
		// index+3) is inserted before it. This leaves corner, shifted corner, shifted point,
		// shifted corner, corner at index through index+4.
		mid = new Vec3(vertex[index]);
		mid.add(tabShift);
		vertex = insertArray(vertex, mid , index+1);

		mid = new Vec3(vertex[index+3]);
		mid.add(tabShift);
		vertex = insertArray(vertex, mid , index+3);

		// The next tab is at index 16. All earlier insertions lie above it, so its indices still
		// match the original circle.
		int index1 = (int)(points * 0.5);
		Vec3 a1 = vertex[index1];
		Vec3 b1 = vertex[index1-1];
		Vec3 c1 = vertex[index1+1];

		Vec3 mid1 = new Vec3(b1);
			mid1.subtract(a1);
			mid1.normalize();
			mid1 = mid1.times(tabWidth/2);
			mid1.add(a1);
		vertex = insertArray(vertex, mid1 , index1);

		mid1 = new Vec3(c1);
			mid1.subtract(a1);
			mid1.normalize();
			mid1 = mid1.times(tabWidth/2);
			mid1.add(a1);
		vertex = insertArray(vertex, mid1 , index1+2);


		// shift tab points
		vertex[index1+1].add(tabShift);
		mid1 = new Vec3(vertex[index1]);
		mid1.add(tabShift);
		vertex = insertArray(vertex, mid1 , index1+1);

		mid1 = new Vec3(vertex[index1+3]);
		mid1.add(tabShift);
		vertex = insertArray(vertex, mid1 , index1+3);

		int index2 = (int)(points * 0.25);
		Vec3 a2 = vertex[index2];
		Vec3 b2 = vertex[index2-1];
		Vec3 c2 = vertex[index2+1];

		Vec3 mid2 = new Vec3(b2);
			mid2.subtract(a2);
			mid2.normalize();
			mid2 = mid2.times(tabWidth/2);
			mid2.add(a2);
		vertex = insertArray(vertex, mid2 , index2);

		mid2 = new Vec3(c2);
			mid2.subtract(a2);
			mid2.normalize();
			mid2 = mid2.times(tabWidth/2);
			mid2.add(a2);
		vertex = insertArray(vertex, mid2 , index2+2);


		// shift tab points
		vertex[index2+1].add(tabShift);
		mid2 = new Vec3(vertex[index2]);
		mid2.add(tabShift);
		vertex = insertArray(vertex, mid2, index2+1);

		mid2 = new Vec3(vertex[index2+3]);
		mid2.add(tabShift);
		vertex = insertArray(vertex, mid2, index2+3);

		// The last tab is at index 0, so its previous neighbour wraps round to the final vertex of
		// the array. Its insertions shift every later vertex, which is why it is handled last.
		int index3 = 0;
		Vec3 a3 = vertex[index3];
		Vec3 b3 = vertex[vertex.length-1];
		Vec3 c3 = vertex[index3+1];

		Vec3 mid3 = new Vec3(b3);
			mid3.subtract(a3);
			mid3.normalize();
			mid3 = mid3.times(tabWidth/2);
			mid3.add(a3);
		vertex = insertArray(vertex, mid3, index3);

		mid3 = new Vec3(c3);
			mid3.subtract(a3);
			mid3.normalize();
			mid3 = mid3.times(tabWidth/2);
			mid3.add(a3);
		vertex = insertArray(vertex, mid3, index3+2);


		// shift tab points
		vertex[index3+1].add(tabShift);
		mid3 = new Vec3(vertex[index3]);
		mid3.add(tabShift);
		vertex = insertArray(vertex, mid3, index3+1);

		mid3 = new Vec3(vertex[index3+3]);
		mid3.add(tabShift);
		vertex = insertArray(vertex, mid3, index3+3);



		int smoothing = 0;
		// Smoothness 1 for all 48 points, tab corners included.
		float[] s = new float[vertex.length];
		for (int i = 0; i < vertex.length; i++) {
			s[i] = 1f;
		}
		Curve theCurve = new Curve(vertex, s, smoothing, false);
		return theCurve;
	}

	/**
	 * Builds a width by height rectangle around the origin, with corners clockwise from top left.
	 * It is placed like getCircleShape: both rotations on the corners, the same rotations on
	 * location, then the rotated location added to each corner.
	 */
	public static Curve getSquareShape(double width, double height, Mat4 deltaRotateMat4, Mat4 axialRotateMat4, Vec3 location)
	{
		int points = 4;
		Vec3[] vertex = new Vec3[points];
		float[] s = new float[points];
		vertex[0] = new Vec3(-width / 2, height / 2, 0);
		s[0] = 1f;

		vertex[1] = new Vec3(width / 2, height / 2, 0);
		s[1] = 1f;

		vertex[2] = new Vec3(width / 2, -height / 2, 0);
		s[2] = 1f;

		vertex[3] = new Vec3(-width / 2, -height / 2, 0);
		s[3] = 1f;

		for (int i = 0; i < points; i++)
		{
			deltaRotateMat4.transform(vertex[i]);
			axialRotateMat4.transform(vertex[i]);
		}

		deltaRotateMat4.transform(location);
		axialRotateMat4.transform(location);

		for (int i = 0; i < points; i++) {
			vertex[i].add(location);
		}

		int smoothing = 0;
		Curve theCurve = new Curve(vertex, s, smoothing, false);
		return theCurve;
	}

	/**
	 * Returns a new array one longer, with element at index and every later item moved up one; the
	 * input array is left as it was. index may run from 0 to array.length. Example: inserting X at
	 * 1 into [A, B, C] gives [A, X, B, C].
	 */
	public static Vec3[] insertArray(Vec3[] array, Vec3 element, int index) {
		Vec3[] updatedArray = new Vec3[array.length + 1];
		for(int i = 0; i < updatedArray.length; i++){
			if(i < index)
			{
				updatedArray[i] = array[i];
			}
			if(i == index)
			{
				updatedArray[i] = element;
			}
			if(i > index)
			{
				updatedArray[i] = array[i-1];
			}
		}
		return updatedArray;
	}

	/**
	 * Builds a six-point outline for the single-bolt access opening. It has two V-shaped ends at
	 * ±height/2 along local z; each end has outer corners at ±width/2, raised by wrapHeight, and a
	 * middle point at height 0. It is rotated and placed like the other shape builders.
	 */
	public static Curve getAccessPortCurve(double width, double height, Mat4 deltaRotateMat4, Mat4 axialRotateMat4, Vec3 location, Vec3 tabShift, double tubeDiameter, double tubeWall)
	{
		int points = 6;
		Vec3[] vertex = new Vec3[points];
		float[] s = new float[points];

		double wrapHeight = Math.sqrt((tubeDiameter/2)*(tubeDiameter/2) - (width/2)*(width/2));
		// The outer corners rise 1.5 wall thicknesses above the middle points; for example, a wall
		// of 0.1 gives 0.15.
		wrapHeight = tubeWall * 1.5;

		vertex[0] = new Vec3(-width/2, wrapHeight, height/2);
		s[0] = 1f;

		vertex[1] = new Vec3(0, 0, height/2);
		s[1] = 1f;

		vertex[2] = new Vec3(width/2, wrapHeight, height/2);
		s[2] = 1f;

		vertex[3] = new Vec3(width/2, wrapHeight, -height/2);
		s[3] = 1f;

		vertex[4] = new Vec3(0, 0, -height/2);
		s[4] = 1f;

		vertex[5] = new Vec3(-width/2, wrapHeight, -height/2);
		s[5] = 1f;

		for (int i = 0; i < points; i++)
		{
			deltaRotateMat4.transform(vertex[i]);
			axialRotateMat4.transform(vertex[i]);
		}

		deltaRotateMat4.transform(location);
		axialRotateMat4.transform(location);

		for (int i = 0; i < points; i++) {
			vertex[i].add(location);
		}

		int smoothing = 0;
		Curve theCurve = new Curve(vertex, s, smoothing, false);
		return theCurve;
	}
}
