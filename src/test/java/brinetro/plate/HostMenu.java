package brinetro.plate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brinetro.PlateExample;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Runs a command as the host's menu does, on the Swing event thread, and answers its dialogs. */
class HostMenu {

	interface Running {
		/** Waits for the command and for the threads that it started. */
		void await() throws Exception;
	}

	static Running run(Runnable command) {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		FutureTask<Void> task = new FutureTask<Void>(command, null);
		SwingUtilities.invokeLater(task);
		return () -> {
			task.get();
			PlateExample.joinThreadsSince(before);
		};
	}

	static JDialog dialog(String title) throws InterruptedException {
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) return (JDialog) window;
			}
			Thread.sleep(20);
		}
	}

	static <T extends Component> Vector<T> find(Container container, Class<T> type) {
		Vector<T> found = new Vector<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.addElement(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** Waits for the message box, checks its text and closes it. */
	static void closeMessage(String title, String message) throws Exception {
		JDialog dialog = dialog(title);
		assertEquals(message, "" + find(dialog, JOptionPane.class).firstElement().getMessage());
		click(dialog, "OK");
	}

	static void click(JDialog dialog, String button) throws Exception {
		for (AbstractButton b : find(dialog, AbstractButton.class)) {
			if (button.equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick);
		}
	}
}
