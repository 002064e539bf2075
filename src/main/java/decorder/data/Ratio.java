package decorder.data;

/* Scale factor numerator / denominator */
public final class Ratio {
    public int numerator;
    public int denominator;

    public Ratio(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
