/**
 * Sine and cosine for angles in degrees times 256, giving results times 256.
 */
public final class FixedMath {
	public static final int sin(int a)
	{
		// Converts back to degrees and truncates toward zero, so a = 90 * 256 gives 256.
		return (int) (Math.sin(Math.toRadians(a / 256.0)) * 256);
	}

	public static final int cos(int a)
	{
		// A quarter turn, 90 * 256, yields a tiny positive cosine, which the cast turns into 0.
		return (int) (Math.cos(Math.toRadians(a / 256.0)) * 256);
	}
}
