package app.exitdialog;

import java.util.Random;

public class RandomUtil
{
	private static final Random random = new Random();

	/**
	 * A value from 0 to n-1.
	 */
	public static int nextInt(int n)
	{
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}
}
