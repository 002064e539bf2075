package decorder.format;

/* Shared utility for mathematical operations */
public final class MathUtil {
    /* Euclidean algorithm — returns greatest common divisor of two integers */
    public static int gcd(int a, int b) {
        // gcd(0, 0) gives 1, so dividing by the result never divides by zero.
        if (a == 0 && b == 0) return 1;
        // Negative inputs can give a negative result, e.g. gcd(4, -6) is -2.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
