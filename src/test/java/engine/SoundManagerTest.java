/*
 * Runs SoundManager through load, play, stop and unload, checking the static loaded flag and
 * isPlaying.
 */
package engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundManagerTest {

	@Test
	public void loadAllAndUnloadAllSetTheLoadedFlag() {
		SoundManager sounds = new SoundManager();
		// loaded is static and shared by every SoundManager, so it is cleared first so that this
		// test does not depend on the others.
		AudioHost.loaded = false;
		// playing an empty slot loads every sound
		sounds.play(3, 1);
		assertTrue(AudioHost.loaded);
		assertTrue(sounds.isPlaying(3));
		// loading again keeps the playing player instead of dropping it unstopped
		sounds.loadAll();
		assertTrue(sounds.isPlaying(3));
		sounds.unloadAll();
		assertFalse(AudioHost.loaded);
		assertFalse(sounds.isPlaying(3));
		sounds.loadAll();
		assertTrue(AudioHost.loaded);
		assertFalse(sounds.isPlaying(3));
	}

	@Test
	public void playsOneSoundAtATimeAndNoneWhenSwitchedOff() {
		SoundManager sounds = new SoundManager();
		sounds.loadAll();
		sounds.play(0, -1);
		assertTrue(sounds.isPlaying(0));
		// Starting sound 1 stops sound 0, so only one sound plays.
		sounds.play(1, 1);
		assertTrue(sounds.isPlaying(1));
		assertFalse(sounds.isPlaying(0));
		sounds.stopAll();
		assertFalse(sounds.isPlaying(1));
		// With enabled off, play leaves the slot silent.
		sounds.enabled = false;
		sounds.play(2, 1);
		assertFalse(sounds.isPlaying(2));
	}

}
