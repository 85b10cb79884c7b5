// Test case of the question: prints the marker <<Tests:n;Passed:m;ScoreString:s>> that the ADP server reads.
#include <cstdio>
#include "sumdigits.h"

int main()
{
	int in[] = {0, 7, 1234, 9999};
	int out[] = {0, 7, 10, 36};
	int passed = 0;
	char score[5] = "";
	for (int i = 0; i < 4; i++)
	{
		int ok = sumDigits(in[i]) == out[i];
		passed += ok;
		score[i] = ok ? '1' : '0';
	}
	printf("<<Tests:4;Passed:%d;ScoreString:%s>>\n", passed, score);
	return 0;
}
