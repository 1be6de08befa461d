/*
 * Unit tests for the expansion queue, ExpandJob's pixel mapping, edge tracing and child filtering,
 * the layout SearchNode.createNode builds, ray lookup, and DatasetReader's parsing. The helpers
 * tree, context and build make a full DataNode tree, put it in a SearchContext backed by a
 * Dataset, and lay out the root with half-angle pi. Recorder logs every draw call in order, so
 * tests can inspect what was drawn by removing entries from the front. Reader tests write their
 * text to a temporary file and load it through the file's URL.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.NoSuchElementException;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The rules the layout, the expansion and the dataset reader rest on.
 */
class LayoutTest
{
    /**
     * Records what ExpandJob draws.
     */
    static class Recorder implements RenderSurface
    {
        /**
         * Returned by isDegenerate for every query, so a test can switch traceEdge between drawing
         * a line and drawing an arc.
         */
        boolean degenerate;
        /**
         * Holds strings for segments, nodes and lines, and an int array of x, y, width, height,
         * startAngle and arcAngle for each arc.
         */
        Vector calls = new Vector();

        public void drawSegment(Point start, Point end, int width, int height, Item item, boolean isRoot)
        {
            // "segment r true true" means item r drawn as the root with a positive height.
            calls.add("segment " + item.getData() + " " + isRoot + " " + (height > 0));
        }

        public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle, Item item)
        {
            calls.add(new int[] { x, y, width, height, startAngle, arcAngle });
        }

        public void drawNode(int x, int y, Item item, boolean isRoot) { calls.add("node"); }
        public void drawLine(int x0, int y0, int x1, int y1, Item item) { calls.add("line"); }
        public boolean isDegenerate(int dx, int dy) { return degenerate; }
        public int getWidth() { return 200; }
        public int getHeight() { return 200; }
    }

    /**
     * Each node gets fanout children, labelled by appending the child index, down to depth levels.
     * For example, ("r", null, 2, 2) gives r, r0, r1, r00, r01, r10 and r11. The recursive result
     * is discarded, and the tests reach each child through the parent passed to its constructor.
     */
    static DataNode tree(String label, DataNode parent, int fanout, int depth)
    {
        DataNode node = new DataNode(label, parent, false);
        for (int i = 0; depth > 0 && i < fanout; i++)
            tree(label + i, node, fanout, depth - 1);
        return node;
    }

    static SearchContext context(DataNode root)
    {
        SearchContext context = new SearchContext();
        context.adapter = new Dataset(root);
        return context;
    }

    /**
     * Lays out the whole tree from the adapter's root item with half-angle pi, which is the full
     * circle.
     */
    static SearchNode build(SearchContext context)
    {
        return SearchNode.createNode(context, context.adapter.toItem(context.adapter.getRoot()), Math.PI);
    }

    @Test
    void queueRemovesHighestFirstPastGrowthAndRefusesWhenEmpty()
    {
        ExpandQueue queue = new ExpandQueue();
        // Each value is added as its own element and as its own priority, so the removal order can
        // be read off the elements.
        float priorities[] = { 3, 9, 1, 7, 5, 11, 2, 8, 6, 10, 4, 0 };
        for (int i = 0; i < priorities.length; i++)
            queue.add(Float.valueOf(priorities[i]), priorities[i]);
        // Removal must give 11 down to 0, highest first, whatever the order of insertion.
        for (int i = 11; i >= 0; i--)
            assertEquals(Float.valueOf(i), queue.removeTop());
        assertThrows(NoSuchElementException.class, queue::removeTop);
    }

    @Test
    void toPixelMapsTheViewOntoPixels()
    {
        // The three cases fit a linear map, 100 + 100 * c at scale 100: -1 is the left edge, 0 the
        // centre and 1 the far edge of the 200-pixel surface.
        assertEquals(0, ExpandJob.toPixel(-1, 100));
        assertEquals(100, ExpandJob.toPixel(0, 100));
        assertEquals(200, ExpandJob.toPixel(1, 100));
    }

    @Test
    void traceEdgeDrawsLinesAndArcsOfTheGeodesic()
    {
        Recorder surface = new Recorder();
        Item item = new Item("a", String.class);
        Vec2 a = new Vec2(0.5, 0);
        // With isDegenerate answering false, the edge is recorded as a single line.
        ExpandJob.traceEdge(a, new Vec2(0, 0.5), item, 100, 100, surface, new ArcCalculator());
        assertEquals("line", surface.calls.remove(0));

        // The geodesic through a and (0,0.5) is the circle about (1.25,1.25) of radius 1.458.
        surface.degenerate = true;
        ExpandJob.traceEdge(a, new Vec2(0, 0.5), item, 100, 100, surface, new ArcCalculator());
        int arc[] = (int[])surface.calls.remove(0);
        // About the centre, and with y negated, the endpoints lie at 121 and 149 degrees, so the
        // arc starts at 121 and sweeps 28.
        assertEquals(121, arc[4]);
        assertEquals(28, arc[5]);
        // The centre 1.25 maps to pixel 225 and the radius to 145.8 pixels. The box therefore
        // starts near 79.2 and has sides near 291.6, and the tolerances allow for rounding.
        assertEquals(79, arc[0], 2);
        assertEquals(79, arc[1], 2);
        assertEquals(292, arc[2], 3);
        assertEquals(292, arc[3], 3);

        // Nearly on a line through the origin, the circle's radius is about 125.
        ExpandJob.traceEdge(a, new Vec2(-0.5, 0.01), item, 100, 100, surface, new ArcCalculator());
        assertEquals("line", surface.calls.remove(0));
    }

    @Test
    void enqueueChildrenDropsChildrenBelowBothBounds()
    {
        DataNode parent = tree("p", null, 2, 1);
        SearchContext context = context(parent);
        Dataset adapter = (Dataset)context.adapter;
        // The squared length is 0.52, so the priority quoted below is 1 - 0.52 = 0.48. For far the
        // squared length is 0.6, giving 0.4.
        SearchNode near = new SearchNode(adapter.toItem(parent.getChildAt(0)), new Vec2(Math.sqrt(0.52), 0), Vec2.ZERO, Vec2.ZERO, Vec2.ZERO, new SearchNode[0], 1, Vec2.UNIT_X);
        SearchNode far = new SearchNode(adapter.toItem(parent.getChildAt(1)), new Vec2(0, Math.sqrt(0.6)), Vec2.ZERO, Vec2.ZERO, Vec2.ZERO, new SearchNode[0], 1, Vec2.UNIT_X);
        SearchNode node = new SearchNode(adapter.toItem(parent), Vec2.ZERO, new Vec2(-0.1, 0), new Vec2(0.1, 0), new Vec2(0, 0.1), new SearchNode[] { near, far }, 1, Vec2.UNIT_X);
        // frameOf(Vec2.ZERO) serves here as the identity projection, so children keep their
        // positions.
        Projector identity = Matrix2.frameOf(Vec2.ZERO);
        Recorder surface = new Recorder();
        ExpandQueue queue = new ExpandQueue();

        // Priority 0.48 is below minDistance 0.75 but not below 0.95 * 0.5; 0.4 is below both.
        new ExpandJob(node, false, identity, surface, 0.75, 0.5, Vec2.ZERO, context).enqueueChildren(queue);
        assertSame(near, ((ExpandJob)queue.removeTop()).node);
        assertTrue(queue.isEmpty());
    }

    @Test
    void expansionDrawsTheRootSegmentAndRecordsOnlyCollapsedLeaves()
    {
        DataNode root = tree("r", null, 2, 2);
        DataNode collapsed = (DataNode)root.getChildAt(0);
        collapsed.collapsed = true;
        // The extra child, built with true as its third argument, must not reach pending, although
        // r0 does.
        new DataNode("leaf", root, true);
        SearchContext context = context(root);
        Recorder surface = new Recorder();
        // Lays out the tree, starts expansion from the root with threshold 0.02, and runs it to
        // completion.
        SearchNode.expandUntil(SearchNode.startExpansion(build(context), Matrix2.frameOf(Vec2.ZERO), surface, 0.02, context), 0);

        assertTrue(surface.calls.contains("segment r true true"));
        assertEquals(1, context.pending.size());
        assertSame(collapsed, context.pending.elementAt(0));
    }

    @Test
    void rotationAndSpreadExamples()
    {
        // With true, (1, 0) turns a quarter turn to (0, 1); with false it goes to (0, -1).
        Vec2 v = SearchNode.rotatePoint(new Vec2(1, 0), Math.PI / 2, true);
        assertEquals(0, v.x, 1e-12);
        assertEquals(1, v.y, 1e-12);
        assertEquals(-1, SearchNode.rotatePoint(new Vec2(1, 0), Math.PI / 2, false).y, 1e-12);
        // spreadFactor is 1 at angle 0 and 0.12 at pi/2. It stays 0.12 for the larger angle 2.
        assertEquals(1, SearchNode.spreadFactor(0.12, 0), 1e-12);
        assertEquals(0.12, SearchNode.spreadFactor(0.12, Math.PI / 2), 1e-12);
        assertEquals(0.12, SearchNode.spreadFactor(0.12, 2), 1e-12);
        // toSpread undoes spread when both arguments of spread are equal.
        assertEquals(0.3, MathUtil.toSpread(MathUtil.spread(0.3, 0.3)), 1e-12);
    }

    /**
     * Recursively checks that every child lies inside the unit disk and farther from the origin
     * than its parent.
     */
    static void assertOutward(SearchNode node)
    {
        for (int i = 0; i < node.children.length; i++)
        {
            SearchNode child = node.children[i];
            assertTrue(child.getPosition().length() < 1);
            assertTrue(child.getPosition().length() > node.getPosition().length());
            assertOutward(child);
        }
    }

    @Test
    void createNodeSharesTheAngleByWeightAndGrowsOutwardInsideTheDisk()
    {
        DataNode data = tree("r", null, 12, 1);
        tree("a", (DataNode)data.getChildAt(0), 2, 2);
        SearchContext context = context(data);
        SearchNode root = build(context);
        // 1 root + 12 children + 7 in a's subtree (1 + 2 + 4) = 20 nodes.
        assertEquals(20, context.nodeCount);
        assertOutward(root);

        // Shares 2 + 11 * 1 of the root's half-angle pi: child 0 faces -pi + 2 * pi / 13, and all
        // children stand apart by the smallest share.
        Vec2 first = root.children[0].getPosition();
        // The weights sum to 13 shares of 2 * pi / 13. Child 0 holds 2 shares, from -pi to -pi + 4
        // * pi / 13, and sits at their middle.
        assertEquals(-Math.PI + 2 * Math.PI / 13, Math.atan2(first.y, first.x), 1e-9);
        for (int i = 0; i < 12; i++)
            assertEquals(SearchNode.spreadFactor(0.12, Math.PI / 13), root.children[i].getPosition().length(), 1e-9);
    }

    @Test
    void aNodeOfAnotherKindIsSuppressed()
    {
        DataNode data = tree("r", null, 2, 1);
        // The Item is built directly with String.class as its kind, so the node is inactive and
        // gets no children.
        SearchNode node = SearchNode.createNode(context(data), new Item(data, String.class), Math.PI);
        assertFalse(node.isActive());
        assertEquals(0, node.children.length);
    }

    @Test
    void nodeAlongRayFindsTheNearestNode()
    {
        SearchNode root = build(context(tree("r", null, 3, 3)));
        SearchNode target = root.children[1].children[2];
        // The point is offset 0.01 in each axis from target, and the lookup must still return
        // target; the origin yields the root.
        Vec2 near = target.getPosition().add(new Vec2(0.01, -0.01));
        assertSame(target, root.nodeAlongRay(1, near));
        assertSame(root, root.nodeAlongRay(1, new Vec2(0, 0)));
    }

    static DatasetReader read(String text, Settings settings) throws IOException
    {
        // The file is deleted when the JVM exits, and any IOException from load reaches the
        // caller.
        File file = File.createTempFile("dataset", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        DatasetReader reader = new DatasetReader(settings);
        reader.load(file.toURI().toURL());
        return reader;
    }

    @Test
    void readerReadsSettingsAndTheTree() throws IOException
    {
        Settings settings = new Settings();
        // Key=value lines come first, then the tree with tab depth. "+" marks C as collapsed, and
        // options=1001 sets options 0 and 3 by digit position.
        DatasetReader reader = read("title=T\nbackground=FF8000\noptions=1001\nmode=1\ntreefont=Serif-BOLD-20\nlabelfont=Monospaced-ITALIC-9\nR\n\t+C\n\t\tD\n\tE\n", settings);
        assertEquals("T", reader.getTitle());
        assertEquals(new Color(0xFF8000), settings.getBackground());
        assertTrue(settings.isOption(0) && !settings.isOption(1) && settings.isOption(3));
        assertEquals(1, settings.getMode());
        assertEquals(20, settings.getTreeFont().getSize());
        assertEquals("Monospaced", settings.getLabelFont().getName());
        Dataset dataset = reader.getDataset();
        DataNode c = (DataNode)((DataNode)dataset.getRoot()).getChildAt(0);
        assertEquals("C", c.toString());
        // D is under C in the text, yet a collapsed node reports 0 children and weight 1.
        assertTrue(dataset.isCollapsed(c));
        assertEquals(0, dataset.getChildCount(c));
        assertEquals(1, dataset.getWeight(c));
    }

    @Test
    void readerRefusesWhatIsNotADataset()
    {
        // Each text is refused: two roots, a jump of two indent levels, and no content at all.
        assertThrows(IOException.class, () -> read("A\nB\n", new Settings()));
        assertThrows(IOException.class, () -> read("A\n\t\tB\n", new Settings()));
        assertThrows(IOException.class, () -> read("", new Settings()));
    }
}
