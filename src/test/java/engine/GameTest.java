package engine;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {

	@Test
	public void gameRunsFramesInMicroEmulator() throws InterruptedException {
		Headless.main(new String[] { "--appclassloader", "system", "engine.Game" });
		Thread.sleep(1000);
		Screen screen = (Screen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		assertTrue(screen.menu.isOpen());
		// the loop is still running when the animated water tile takes both its frames
		int seen = 0;
		for (int i = 0; i < 40; ++i) {
			seen |= 1 << screen.map.tiles[8][4];
			Thread.sleep(10);
		}
		assertTrue(seen == (1 << 2 | 1 << 3));
	}

}
