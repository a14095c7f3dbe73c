// Stand-in of the CAD host program's class (not part of the plate module): a progress window; it
// opens no window and only tells whether it is still running.
package brinetro.ui;

public class ProgressDialog {
	private volatile boolean running = true;

	public ProgressDialog(String title) {
	}

	public void setProgress(int progress) {
	}

	public boolean isRunning() {
		return running;
	}

	public void close() {
		running = false;
	}
}
