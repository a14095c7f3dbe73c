// Stand-in of the CAD host program's class (not part of the plate module): an undo record that only
// holds what it is given; there is no undo engine.
package brinetro;

public class UndoRecord {
	private final ADSWindow window;
	private final int command;
	private final Object[] data;

	public UndoRecord(ADSWindow window, boolean redo) {
		this(window, redo, 0, new Object[0]);
	}

	public UndoRecord(ADSWindow window, boolean redo, int command, Object[] data) {
		this.window = window;
		this.command = command;
		this.data = data;
	}
}
