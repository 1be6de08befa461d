/*
 * Holds one unit of a priority-ordered drawing pass over a SearchNode tree, built by
 * SearchNode.startExpansion and drained by SearchNode.expandUntil through an ExpandQueue. Each job
 * carries a node, its projected position and a priority. enqueueChildren draws an edge to every
 * child and queues the children it keeps. It then draws its own node, either as a scaled segment
 * through updateScale and drawEdge or as a plain marker. traceEdge picks between a straight line
 * and an arc, and toPixel maps unit coordinates onto the surface.
 */
import java.awt.Point;

class ExpandJob
{
    /**
     * When true, drawEdge still fills the pixel points but skips drawSegment; the constructor sets
     * it false.
     */
    boolean skipDraw;
    SearchContext context;
    SearchNode node;
    boolean isRoot;
    double scaleY;
    double scaleX;
    Point startPoint;
    Point endPoint;
    Projector projector;
    RenderSurface surface;
    Vec2 position;
    ArcCalculator arcCalculator;
    double halfHeight;
    double halfWidth;
    double minDistance;
    double priority = 0.5;

    /**
     * Derives two segment extents. The axis runs from the midpoint of the projected center and
     * left points to the center. pcDot is the signed distance of the projected right point from
     * the line through position along that axis. With equal squared lengths A for both, scaleX and
     * scaleY both come to sqrt(A).
     */
    final void updateScale()
    {
        Vec2 pos = position;
        Vec2 center = projector.project(node.getCenterPosition());
        Vec2 a = projector.project(node.getLeftPosition());
        Vec2 b = projector.project(node.getRightPosition());

        // Midpoint of the projected center and left points, and the axis from it to the center
        Vec2 mid = center.add(a).divide(2.0);
        Vec2 ab = center.subtract(mid);

        double px = pos.x;
        double py = pos.y;
        double abx = ab.x;
        double aby = ab.y;

        double abx2 = abx * abx;
        double aby2 = aby * aby;
        double lenSqAB = abx2 + aby2;
        double lenAB = Math.sqrt(lenSqAB);
        double pcDot = ((b.x - px) * aby + (b.y - py) * (-abx)) / lenAB;
        double lenSqPc = pcDot * pcDot;

        scaleX = Math.sqrt(lenSqAB / (abx2 / lenSqAB + aby2 / lenSqPc));
        scaleY = Math.sqrt(lenSqAB / (abx2 / lenSqPc + aby2 / lenSqAB));

        // stem lies between sqrt(0.5) for a diagonal axis and 1 for an axis-aligned one. arcLen is
        // at least 1 and equals 1 when both squared lengths match, which leaves scaleY unchanged
        // below.
        double stem = Math.sqrt((abx2 + aby2) / ((Math.abs(abx) + Math.abs(aby)) * (Math.abs(abx) + Math.abs(aby))));
        double arcLen = (lenSqAB + lenSqPc) * (lenSqAB + lenSqPc) / (4 * lenSqAB * lenSqPc);

        scaleY = (stem * (arcLen * arcLen - 1) + 1) / (arcLen * arcLen) * scaleY;
        drawEdge(pos, mid, node.getItem(), isRoot);
    }

    private final void drawEdge(Vec2 a, Vec2 b, Item item, boolean isRoot)
    {
        // The two Points are reused across calls; only their coordinates are overwritten.
        startPoint.x = toPixel(a.x, halfWidth);
        startPoint.y = toPixel(a.y, halfHeight);
        endPoint.x = toPixel(b.x, halfWidth);
        endPoint.y = toPixel(b.y, halfHeight);

        if(!skipDraw)
            surface.drawSegment(startPoint, endPoint,
                                (int)(scaleX * halfWidth),
                                (int)(scaleY * halfHeight),
                                item, isRoot);
    }

    final void enqueueChildren(ExpandQueue queue)
    {
        Item item = node.getItem();
        Object data = item.getData();
        if (node.isActive())
        {
            // A collapsed leaf that still has weight is recorded in context.pending.
            if (context.getAdapter().getChildCount(data) == 0 && context.getAdapter().getWeight(data) > 0 && context.getAdapter().isCollapsed(data))
                context.pending.add(data);
            SearchNode children[] = node.children;
            for (int i = 0; i < children.length; i++)
            {
                SearchNode sn = children[i];
                // A missing child ends the pass without drawing this node
                if (sn == null)
                    return;
                Vec2 child = projector.project(sn.getPosition());
                // The edge is drawn before the priority test, so even a child that is dropped
                // keeps its edge.
                ExpandJob.traceEdge(child, position, sn.getItem(), halfWidth, halfHeight, surface, arcCalculator);

                // Priority falls with squared distance from the projected origin; a child at (0.6,
                // 0) has childLen 0.36 and priority 0.64.
                double childLen = child.x * child.x + child.y * child.y;
                double childPriority = 1 - childLen;

                // A child is dropped only if it is below both bounds. With priority 0.5, it is
                // kept when childPriority is at least minDistance or at least 0.475.
                if (!(childPriority < minDistance && childPriority < 0.95 * priority))
                    queue.add(new ExpandJob(sn, false, projector, surface, minDistance, childPriority, child, context), (float)childPriority);
            }
        }

        // startExpansion creates the root job with isRoot true, so the root always gets the
        // scaled segment. Other jobs get it only above priority 0.2, and a plain node marker
        // otherwise.
        if (priority > 0.2D || isRoot)
            updateScale();
        else
            surface.drawNode(toPixel(position.x, halfWidth), toPixel(position.y, halfHeight), item, isRoot);
    }

    /**
     * Draws between two projected points. When the surface reports the pixel delta as degenerate,
     * ArcCalculator supplies a circle center and direction; otherwise a straight line is drawn.
     */
    static final void traceEdge(Vec2 a, Vec2 b, Item item, double halfWidth, double halfHeight, RenderSurface surface, ArcCalculator ac)
    {
        double x0 = a.x;
        double y0 = a.y;
        double x1 = b.x;
        double y1 = b.y;

        int nx0 = toPixel(x0, halfWidth);
        int ny0 = toPixel(y0, halfHeight);
        int nx1 = toPixel(x1, halfWidth);
        int ny1 = toPixel(y1, halfHeight);

        if (surface.isDegenerate(nx0 - nx1, ny0 - ny1))
        {
            ac.compute(a, b);
            double cx = ac.point.x;
            double cy = ac.point.y;

            double distToCenter = Math.sqrt((x0 - cx) * (x0 - cx) + (y0 - cy) * (y0 - cy));

            // A center farther than 4 units from the start point gives up on the arc and draws a
            // straight line.
            if (distToCenter > 4)
            {
                surface.drawLine(nx0, ny0, nx1, ny1, item);
                return;
            }

            // The y difference is negated to match screen coordinates, and angles are rounded to
            // whole degrees; for example -90 becomes 270 after the adjustment below.
            int startAngle = Math.round((float)(Math.atan2(cy - y0, x0 - cx) * 180 / Math.PI));
            int endAngle = Math.round((float)(Math.atan2(cy - y1, x1 - cx) * 180 / Math.PI));
            if (startAngle < 0)
                startAngle += 360;
            if (endAngle < 0)
                endAngle += 360;

            // The endpoints are recomputed from the rounded angles. segmentDist is the ratio of
            // the true chord to this rounded chord, and it rescales the center offset and radius.
            double scaledStartX = cx + distToCenter * Math.cos((startAngle * Math.PI) / 180);
            double scaledStartY = cy - distToCenter * Math.sin((startAngle * Math.PI) / 180);
            double scaledEndX = cx + distToCenter * Math.cos((endAngle * Math.PI) / 180);
            double scaledEndY = cy - distToCenter * Math.sin((endAngle * Math.PI) / 180);

            double segmentDist = Math.sqrt(((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)) / ((scaledStartX - scaledEndX) * (scaledStartX - scaledEndX) + (scaledStartY - scaledEndY) * (scaledStartY - scaledEndY)));
            double midX = (x0 + x1) / 2D;
            double midY = (y0 + y1) / 2D;
            double scaledMidX = (scaledStartX + scaledEndX) / 2D;
            double scaledMidY = (scaledStartY + scaledEndY) / 2D;
            double offsetX = midX + segmentDist * (cx - midX) + midX - scaledMidX;
            double offsetY = midY + segmentDist * (cy - midY) + midY - scaledMidY;
            double adjustedRadius = segmentDist * distToCenter;
            // Swapping the angles makes the arc always run from startAngle through a positive
            // arcAngle in the range 0 to 359.
            if (!ac.clockwise)
            {
                int temp = startAngle;
                startAngle = endAngle;
                endAngle = temp;
            }
            int arcAngle = endAngle - startAngle;
            if (arcAngle < 0)
                arcAngle += 360;

            int bx = toPixel(offsetX - adjustedRadius, halfWidth);
            int by = toPixel(offsetY - adjustedRadius, halfHeight);
            surface.drawArc(bx, by, toPixel(offsetX + adjustedRadius, halfWidth) - bx, toPixel(offsetY + adjustedRadius, halfHeight) - by, startAngle, arcAngle, item);
            return;
        } else
        {
            surface.drawLine(nx0, ny0, nx1, ny1, item);
            return;
        }
    }

    /**
     * Uses a fresh ArcCalculator per call, and casts each Item's node to SearchNode, so an item
     * whose getNode returns another type throws ClassCastException.
     */
    static final void buildEdge(Item a, Item b, RenderSurface surface, Projector projector)
    {
        ArcCalculator ac = new ArcCalculator();
        double halfWidth = surface.getWidth() / 2D;
        double halfHeight = surface.getHeight() / 2D;
        Vec2 pos = projector.project(((SearchNode)a.getNode()).getPosition());
        Vec2 child = projector.project(((SearchNode)b.getNode()).getPosition());
        traceEdge(pos, child, a, halfWidth, halfHeight, surface, ac);
    }

    /**
     * Maps -1 to 0, 0 to half and 1 to twice half, rounding by adding 0.5 before truncation; with
     * half 200, coord 0.25 gives 250.5 and so 250.
     */
    static final int toPixel(double coord, double half)
    {
        return (int)(coord * half + half + 0.5D);
    }

    ExpandJob(SearchNode node, boolean isRoot, Projector projector, RenderSurface surface, double minDistance, double priority, Vec2 position, SearchContext context)
    {
        skipDraw = false;
        this.node = node;
        this.isRoot = isRoot;
        this.projector = projector;
        this.surface = surface;
        this.minDistance = minDistance;
        this.priority = priority;
        this.position = position;
        // The half sizes are read once here, so a job keeps the surface size it was created with.
        halfWidth = surface.getWidth() / 2D;
        halfHeight = surface.getHeight() / 2D;
        arcCalculator = new ArcCalculator();
        startPoint = new Point(0, 0);
        endPoint = new Point(0, 0);
        this.context = context;
    }
}
