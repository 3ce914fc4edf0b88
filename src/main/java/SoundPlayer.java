/*
 * Each call builds a new MMAPI Player for /id.wav, realizes it and starts it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds at the volume level in saved value 0: 0 is off, 1 to 3 rise.
 */
public final class SoundPlayer {
	public static final void play(int id)
	{
		int level = GameEngine.getValue(0);
		if (level == 0)
		{
			return;
		}
		try
		{
			Player player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
			player.realize();
			// getControl returns null where the player has no volume control, and the sound then
			// plays at the device volume.
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null)
			{
				// Levels 1, 2 and 3 give 33, 66 and 100 on VolumeControl's 0 to 100 scale.
				volume.setLevel(level * 100 / 3);
			}
			player.start();
		}
		catch (Exception e)
		{
			// Without a sound device the game goes on silent.
		}
	}
}
