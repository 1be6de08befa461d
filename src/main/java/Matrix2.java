/**
 * The disk map z -> (a*z + b) / (conj(b)*z + conj(a)) for complex a and b.
 */
class Matrix2 extends Projector
{
    private Vec2 a;
    private Vec2 b;

    final Vec2 project(Vec2 z)
    {
        Vec2 num = new Vec2(a.x * z.x - a.y * z.y + b.x, a.x * z.y + a.y * z.x + b.y);
        Vec2 den = new Vec2(b.x * z.x + b.y * z.y + a.x, b.x * z.y - b.y * z.x - a.y);
        return num.difference(den).divide(den.x * den.x + den.y * den.y);
    }

    /**
     * Moves p to the origin.
     */
    static final Matrix2 frameOf(Vec2 p)
    {
        return new Matrix2(Vec2.UNIT_X, new Vec2(-p.x, -p.y));
    }

    /**
     * Moves the origin to p, the inverse of frameOf(p).
     */
    static final Matrix2 frame(Vec2 p)
    {
        return new Matrix2(Vec2.UNIT_X, p);
    }

    Matrix2(Vec2 a, Vec2 b)
    {
        this.a = a;
        this.b = b;
    }
}
