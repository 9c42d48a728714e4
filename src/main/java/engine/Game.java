/*
 * The MIDlet that starts the engine: it shows the Screen and starts its loop, and unloads the
 * sounds when destroyed.
 */
package engine;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Game extends MIDlet {

	private Screen screen;

	protected final void startApp() throws MIDletStateChangeException {
		if (screen == null) {
			try {
				screen = new Screen();
			} catch (IOException e) {
				throw new MIDletStateChangeException(e.toString());
			}
			new Thread(screen).start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.sounds.unloadAll();
		}
	}

}
