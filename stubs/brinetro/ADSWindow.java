// Stand-in of the CAD host program's class (not part of the plate module): the main window, holding
// the scene. No renderer is written, so its redraws do nothing.
package brinetro;

import brinetro.object.ObjectInfo;

public class ADSWindow {
	private final Scene scene = new Scene();
	private UndoRecord undoRecord;

	public Scene getScene() {
		return scene;
	}

	public int[] getSelectedIndices() {
		return scene.getSelection();
	}

	public void addObject(ObjectInfo info, UndoRecord undo) {
		scene.getObjects().addElement(info);
	}

	public void setUndoRecord(UndoRecord undo) {
		undoRecord = undo;
	}

	public void updateImage() {
	}

	public void rebuildItemList() {
	}

	public void updateProperties() {
	}
}
