#include "sumdigits.h"

int sumDigits(int n)
{
	return 0;
}
