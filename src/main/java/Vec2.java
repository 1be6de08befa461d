/**
 * A point or direction of the unit disk, taken as the complex number x+iy.
 */
class Vec2
{
    public double x;
    public double y;

    final Vec2 add(Vec2 v)
    {
        return new Vec2(x + v.x, y + v.y);
    }

    final Vec2 subtract(Vec2 v)
    {
        return new Vec2(x - v.x, y - v.y);
    }

    final Vec2 divide(double d)
    {
        return new Vec2(x / d, y / d);
    }

    final Vec2 scale(double d)
    {
        return new Vec2(x * d, y * d);
    }

    final double length()
    {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * This times the conjugate of v, so its angle is the signed angle from v to this.
     */
    final Vec2 difference(Vec2 v)
    {
        return new Vec2(x * v.x + y * v.y, y * v.x - x * v.y);
    }

    final boolean contains(Vec2 v)
    {
        return x == v.x && y == v.y;
    }

    Vec2(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    Vec2(Vec2 v)
    {
        this(v.x, v.y);
    }

    static final Vec2 ZERO = new Vec2(0.0D, 0.0D);
    /**
     * The unit direction of angle 0, which the root faces.
     */
    static final Vec2 UNIT_X = new Vec2(1.0D, 0.0D);
}
