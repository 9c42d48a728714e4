/*
 * The base of SoundManager: loaded tells whether the sounds are loaded, and enabled is the sound
 * switch that play obeys, on when created.
 */
package engine;

public abstract class AudioHost {

	public static boolean loaded;
	public boolean enabled = true;

}
