/*
 * Loads a fixed list of sound resources into one Player each, plays one at a time, and frees or
 * closes them on request. loadAll picks a MIME type from each file's extension and sets the shared
 * AudioHost.loaded flag; unloadAll stops, deallocates and closes every player and clears that
 * flag. play stops all sounds first, so only one plays at once. Player failures are swallowed
 * throughout, so a failed load leaves a null slot.
 */
package engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager extends AudioHost {

	private Player players[];
	private String soundFiles[];
	/**
	 * Order must match the codes loadAll picks: 0 for any other extension, 1 for .wav, 2 for .amr.
	 */
	private final String mimeTypes[] = { "audio/midi", "audio/x-wav", "audio/amr" };

	public SoundManager() {
		soundFiles = new String[] { "/menu.mid", "/select.mid", "/grabi.mid", "/jump.mid", "/bok.mid", "/bnok.mid", "/crash.mid", "/grab.mid", "/hit.mid", "/hitb.mid", "/lose.mid", "/minion.mid", "/slide.mid", "/spiral.mid", "/usei.mid", "/win.mid", };
		// One slot per file, matched by index; slots stay null until loadAll runs.
		players = new Player[soundFiles.length];
	}

	public synchronized final void loadAll() {
		for (int i = 0; i < players.length; ++i) {
			// A slot that holds a player keeps it, so loading again drops none unclosed.
			if (players[i] != null) {
				continue;
			}
			// index into mimeTypes
			int type = 0;
			if (soundFiles[i].endsWith(".wav")) {
				type = 1;
			} else if (soundFiles[i].endsWith(".amr")) {
				type = 2;
			}
			try {
				// A missing resource or unsupported format leaves the slot null, and later calls
				// on it fall into their catch blocks.
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[i]), mimeTypes[type]);
			} catch (Exception e) {
			}
		}
		AudioHost.loaded = true;
	}

	private synchronized void releaseAll() {
		stopAll();
		for (int i = 0; i < players.length; ++i) {
			try {
				players[i].deallocate();
			} catch (Exception e) {
			}
		}
	}

	public synchronized final void unloadAll() {
		releaseAll();
		for (int i = 0; i < players.length; ++i) {
			try {
				players[i].close();
			} catch (Exception e) {
			}
			players[i] = null;
		}
		AudioHost.loaded = false;
	}

	public final void play(int index, int loops) {
		if (enabled && index >= 0 && index < players.length) {
			// A null slot makes loadAll retry every empty slot, not only this one.
			if (players[index] == null) {
				loadAll();
			}
			try {
				stopAll();
				// Realize and prefetch each run only from the state that needs them, so an already
				// prefetched player goes straight to start.
				if (players[index].getState() == Player.UNREALIZED) {
					players[index].realize();
				}
				if (players[index].getState() == Player.REALIZED) {
					players[index].prefetch();
				}
				players[index].setLoopCount(loops);
				try {
					players[index].start();
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}
	}

	private synchronized void stopAndRelease(int index) {
		try {
			players[index].stop();
		} catch (Exception e) {
		}
		try {
			players[index].deallocate();
		} catch (Exception e) {
		}
	}

	public final void stopAll() {
		for (int i = 0; i < players.length; ++i) {
			stopAndRelease(i);
		}
	}

	public final boolean isPlaying(int index) {
		if (players[index] != null) {
			if (players[index].getState() == Player.STARTED) {
				return true;
			}
		}
		return false;
	}

}
