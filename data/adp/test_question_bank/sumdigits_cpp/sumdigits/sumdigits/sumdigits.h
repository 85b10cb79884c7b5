// Returns the sum of the decimal digits of n (n >= 0).
int sumDigits(int n);
