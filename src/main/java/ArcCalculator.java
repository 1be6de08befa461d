/**
 * Finds the circle of the hyperbolic line through two points: it meets the unit circle at right
 * angles.
 */
class ArcCalculator
{
    Vec2 point;
    boolean clockwise;

    /**
     * Sets point to the circle's centre and clockwise to whether the short arc from a to b turns
     * clockwise about it. When a, b and the origin lie on one line, point is put infinitely far
     * off, so the edge is drawn straight.
     */
    final void compute(Vec2 a, Vec2 b)
    {
        double det = a.x * b.y - a.y * b.x;
        double ka = (a.x * a.x + a.y * a.y + 1.0D) / 2D;
        double kb = (b.x * b.x + b.y * b.y + 1.0D) / 2D;
        if (det == 0.0D)
            point = new Vec2(Double.POSITIVE_INFINITY, 0.0D);
        else
            point = new Vec2((ka * b.y - kb * a.y) / det, (a.x * kb - b.x * ka) / det);
        clockwise = (a.x - point.x) * (b.y - point.y) - (a.y - point.y) * (b.x - point.x) < 0;
    }
}
