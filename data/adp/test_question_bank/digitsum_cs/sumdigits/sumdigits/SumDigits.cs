public class SumDigits
{
	// Returns the sum of the decimal digits of n (n >= 0).
	public static int Sum(int n)
	{
		return 0;
	}
}
