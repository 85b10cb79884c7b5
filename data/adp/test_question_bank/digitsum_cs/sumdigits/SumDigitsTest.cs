// Test case of the question: prints the marker <<Tests:n;Passed:m;ScoreString:s>> that the ADP server reads.
using System;

public class SumDigitsTest
{
	public static void Main()
	{
		int[] input = {0, 7, 1234, 9999};
		int[] output = {0, 7, 10, 36};
		int passed = 0;
		string score = "";
		for (int i = 0; i < input.Length; i++)
		{
			bool ok = SumDigits.Sum(input[i]) == output[i];
			passed += ok ? 1 : 0;
			score += ok ? "1" : "0";
		}
		Console.WriteLine("<<Tests:" + input.Length + ";Passed:" + passed + ";ScoreString:" + score + ">>");
	}
}
