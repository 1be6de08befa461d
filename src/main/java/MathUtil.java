/**
 * Steps along lines of the disk.
 */
class MathUtil
{

    static final Vec2 scaleVector(Vec2 v, double s)
    {
        return v.scale(s);
    }

    /**
     * Adds steps a and b taken along one line of the disk.
     */
    static final double spread(double a, double b)
    {
        return (a + b) / (1.0D + a * b);
    }

    /**
     * The point halfway, in hyperbolic distance, to a point at disk distance d, so that
     * toSpread(spread(a, a)) is a.
     */
    static final double toSpread(double d)
    {
        return d / (1.0D + Math.sqrt(1.0D - d * d));
    }
}
