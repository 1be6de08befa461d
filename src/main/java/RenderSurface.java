import java.awt.Point;

/**
 * What ExpandJob draws on. Coordinates are pixels.
 */
public interface RenderSurface
{

    public abstract void drawSegment(Point start, Point end, int width, int height, Item item, boolean isRoot);

    public abstract void drawNode(int x, int y, Item item, boolean isRoot);

    public abstract void drawLine(int x0, int y0, int x1, int y1, Item item);

    public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle, Item item);

    /**
     * True when an edge of this pixel extent should be drawn as an arc rather than a line.
     */
    public abstract boolean isDegenerate(int dx, int dy);

    public abstract int getWidth();

    public abstract int getHeight();

}
