import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Draws the laid-out tree through the layout's view, and moves a clicked node to the middle.
 */
public class TreeCanvas extends Canvas implements RenderSurface
{
    /**
     * Draws every edge as a straight line.
     */
    public boolean canvasFlag;
    private STApplet applet;
    private SearchContext context;
    private Graphics graphics;

    /**
     * Draws the background, then the tree from the root's node, then expands the collapsed nodes
     * the pass reached, then the title.
     */
    public final void paint(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!applet.laidOut)
            return;
        graphics = g;
        g.setColor(getForeground());
        SearchNode rootNode = (SearchNode)applet.root.getNode();
        SearchNode.expandUntil(SearchNode.startExpansion(rootNode, applet.layout.view, this, 0.02D, context), 0L);
        boolean expanded = !context.pending.isEmpty();
        while (!context.pending.isEmpty())
        {
            DataNode data = (DataNode)context.pending.elementAt(0);
            data.collapsed = false;
            nodeOf(rootNode, data).expand(context, true);
        }
        if (expanded)
            repaint();
        g.setFont(getFont());
        g.drawString(applet.title, 10, g.getFontMetrics().getAscent() + 5);
    }

    /**
     * The node laid out for data, searched below node.
     */
    private static final SearchNode nodeOf(SearchNode node, Object data)
    {
        if (node.getItem().getData() == data)
            return node;
        for (int i = 0; i < node.children.length; i++)
        {
            SearchNode found = nodeOf(node.children[i], data);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The item's label centred at start, in a size of height capped at STApplet.fontSize. None
     * when too small to read.
     */
    public final void drawSegment(Point start, Point end, int width, int height, Item item, boolean isRoot)
    {
        int size = Math.min(height, STApplet.fontSize);
        if (size < 6)
            return;
        Font font = STApplet.treeFont.deriveFont(applet.styles[STApplet.initMode], (float)size);
        FontMetrics metrics = graphics.getFontMetrics(font);
        String label = item.getData().toString();
        graphics.setFont(font);
        graphics.drawString(label, start.x - metrics.stringWidth(label) / 2, start.y + (metrics.getAscent() - metrics.getDescent()) / 2);
    }

    public final void drawNode(int x, int y, Item item, boolean isRoot)
    {
        graphics.fillOval(x - 2, y - 2, 4, 4);
    }

    public final void drawLine(int x0, int y0, int x1, int y1, Item item)
    {
        graphics.drawLine(x0, y0, x1, y1);
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle, Item item)
    {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * True when the edge is long enough on screen for its curve to show, and never with canvasFlag.
     */
    public final boolean isDegenerate(int dx, int dy)
    {
        return !canvasFlag && dx * dx + dy * dy > 100;
    }

    /**
     * Maps a click inside the disk back to the model and moves the node nearest it to the middle,
     * off the AWT thread.
     */
    private final void select(int px, int py)
    {
        double w = getWidth() / 2D;
        double h = getHeight() / 2D;
        Vec2 point = new Vec2((px - w) / w, (py - h) / h);
        if (!applet.laidOut || point.length() >= 1.0D)
            return;
        final TreeLayout layout = applet.layout;
        final Item item = ((SearchNode)applet.root.getNode()).nodeAlongRay(1.0D, Matrix2.frame(layout.centre).project(point)).getItem();
        new Thread()
        {
            public void run()
            {
                layout.place(item, layout.getFrameCount(), 40L);
            }
        }.start();
    }

    public TreeCanvas(STApplet stapplet, SearchContext searchContext)
    {
        applet = stapplet;
        context = searchContext;
        setFont(new Font("SansSerif", Font.PLAIN, 14));
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                select(e.getX(), e.getY());
            }
        });
    }
}
