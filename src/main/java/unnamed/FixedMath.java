/*
 * Fixed-point arithmetic with 16 fractional bits, widening to long so products and squares keep
 * their high bits before shifting back. The length helpers sum squared components, then take a
 * square root with five Newton steps from a guess, or with a digit-wise integer root when the
 * guess is 0.
 */
package unnamed;

public final class FixedMath
{
	public static final int mulFixed(int a, int b)
	{
		return (int) (((long) a * (long) b) >> 16);
	}




	public static final int divFixed(int a, int b)
	{
		// Any a divided by 0 gives Integer.MAX_VALUE, whatever its sign.
		if (b == 0) return Integer.MAX_VALUE;
		return (int) ((((long) a) << 16) / b);
	}




	public static final int hypot2D(int a, int b, int guess)
	{
		long _a = (long) a;
		long _b = (long) b;
		_a = ((_a * _a) >> 16) + ((_b * _b) >> 16);
		_b = guess;
		int ITERATION_MAX = 5;
		return (int) sqrtNewton(_a, _b, ITERATION_MAX);
	}




	public static final int hypot3D(int a, int b, int c, int guess)
	{
		long _a = (long) a;
		long _b = (long) b;
		long _c = (long) c;

		_a = ((_a * _a) >> 16) + ((_b * _b) >> 16)
			+ ((_c * _c) >> 16);
		_b = guess;

		int ITERATION_MAX = 5;
		return (int) sqrtNewton(_a, _b, ITERATION_MAX);
	}




	public static long sqrtNewton(long a, long guess, int ITERATION_MAX)
	{
		if (guess == 0) return isqrt(a);

		for (int i = 0; i < ITERATION_MAX; i++)
			guess -= ((guess * guess >> 16) - a << 16) / (guess << 1);

		return guess;
	}




	// digit-by-digit square root, result shifted into 16.16 fixed point
	public static long isqrt(long num)
	{
		long res = 0;
		long dig = 0;
		long pow = 1;

		for (long s = num; s > 0; s = num / pow)
		{
			dig = pow;
			pow *= 100;
		}

		for (; dig > 0; dig /= 100)
		{
			long c = num / dig;
			long b = res * 10;
			for (long d = b; d < b + 10 && d * d <= c; d++)
			{
				res = d;
			}
		}
		// Example: 4.0 is 262144, whose integer root 512 shifted left by 8 gives 131072, which is
		// 2.0.
		return res << 8;
	}
}
