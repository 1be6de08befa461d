/*
 * Each test calls load to get an applet with its dataset already loaded. It then checks the
 * applet's fields, paints the canvas into an image and counts non-background pixels, or dispatches
 * mouse events to the canvas.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The applet's jobs, each as a user starts it: load, a bad dataset, draw, click, collapsed nodes
 * and the embedded panel.
 */
class AppletTest
{
    /**
     * Root R with children A (A1, A2), collapsed B (B1, B2) and C, which is eight nodes, with the
     * title Sample.
     */
    static final String SAMPLE = "title=Sample\nR\n\tA\n\t\tA1\n\t\tA2\n\t+B\n\t\tB1\n\t\tB2\n\tC\n";

    @TempDir
    File dir;

    /**
     * Writes the dataset, starts an applet in a window that is not shown, and runs its loader. The
     * window's peer is then taken away, so that AWT paints nothing beside a test.
     */
    STApplet load(String text, String... parameters) throws Exception
    {
        Files.writeString(new File(dir, "tree.txt").toPath(), text);
        final Hashtable values = new Hashtable();
        values.put("file", "tree.txt");
        // Parameters come as name, value pairs, and a later file pair replaces tree.txt.
        for (int i = 0; i < parameters.length; i += 2)
            values.put(parameters[i], parameters[i + 1]);
        final URL base = dir.toURI().toURL();
        STApplet applet = new STApplet();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return (String)values.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame frame = new Frame();
        frame.add("Center", applet);
        // addNotify gives the frame a peer without showing it, so validate can give the applet and
        // canvas real sizes.
        frame.addNotify();
        frame.setSize(400, 400);
        frame.validate();
        applet.init();
        // run is called on this thread, so loading has finished when load returns.
        new DatasetLoader(applet).run();
        frame.removeNotify();
        // The empty task returns only after the events queued before it have been handled.
        EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
        return applet;
    }

    /**
     * Paints on the AWT thread, as AWT does, so that no paint of its own runs beside it.
     */
    static BufferedImage paint(final TreeCanvas canvas) throws Exception
    {
        final BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                canvas.paint(image.getGraphics());
            }
        });
        return image;
    }

    /**
     * Counts pixels unlike background in the (2dx+1) by (2dy+1) box around x, y; with dx = dy = 2
     * that is 25 pixels.
     */
    static int inked(BufferedImage image, int x, int y, int dx, int dy, int background)
    {
        int inked = 0;
        for (int i = x - dx; i <= x + dx; i++)
            for (int j = y - dy; j <= y + dy; j++)
                if (image.getRGB(i, j) != background)
                    inked++;
        return inked;
    }

    @Test
    void loadAppliesTheDatasetAndTheParameters() throws Exception
    {
        // The test expects root 1 to centre the item at depth-first index 1 and flag false to give
        // italic labels.
        STApplet applet = load(SAMPLE, "root", "1", "flag", "false");
        assertFalse(applet.loadFailed);
        assertEquals("Sample", applet.title);
        assertEquals(Font.ITALIC, applet.styles[STApplet.initMode]);
        assertEquals(applet.getSize(), applet.treePanel.canvas.getSize());
        // findNode(1) passes R with the counter at 1, then returns R's first child, A.
        SearchNode a = (SearchNode)applet.root.findNode(1).getNode();
        assertEquals("A", a.getItem().getData().toString());
        assertEquals(0, applet.layout.view.project(a.getPosition()).length(), 1e-9);
    }

    @Test
    void aBadDatasetShowsTheErrorAndThrowsNothing() throws Exception
    {
        // Two untabbed lines make a second root, which the reader rejects.
        STApplet applet = load("A\nB\n");
        assertTrue(applet.loadFailed);
        assertNull(applet.root);
        // The expected message is the file's URL followed by the bad_dataset text.
        assertEquals(applet.baseUrl + "tree.txt" + STApplet.messages.getString("bad_dataset"), applet.errorMessage);
        assertFalse(load(SAMPLE, "file", "missing.txt").laidOut);
    }

    @Test
    void theCanvasDrawsEdgesLabelsAndMarkers() throws Exception
    {
        // R has six children N0 to N5, each heading a chain labelled 2 to 11, so 67 nodes reach
        // far toward the rim.
        StringBuilder text = new StringBuilder("R\n");
        for (int i = 0; i < 6; i++)
        {
            text.append("\tN" + i + "\n");
            for (int depth = 2; depth < 12; depth++)
                text.append("\t".repeat(depth) + depth + "\n");
        }
        STApplet applet = load(text.toString());
        TreeCanvas canvas = applet.treePanel.canvas;
        BufferedImage image = paint(canvas);
        // The bottom-left corner pixel gives the background colour.
        int background = image.getRGB(0, canvas.getHeight() - 1);
        SearchNode root = (SearchNode)applet.root.getNode();
        SearchNode child = root.children[0];
        SearchNode far = child;
        // Follows first children until one lies at model radius 0.9 or more.
        while (far.getPosition().length() < 0.9)
            far = far.children[0];
        int w = canvas.getWidth() / 2;
        int h = canvas.getHeight() / 2;
        Vec2 c = child.getPosition();
        Vec2 f = far.getPosition();
        // The far node's marker, more than its edges alone ink; the middle of the root's straight
        // edge to its child; and labels, gone when none may be drawn.
        assertTrue(inked(image, ExpandJob.toPixel(f.x, w), ExpandJob.toPixel(f.y, h), 2, 2, background) > 10);
        // The view starts as the identity, so the root sits at the middle and half the child's
        // position lies on their straight edge.
        assertNotEquals(background, image.getRGB(ExpandJob.toPixel(c.x / 2, w), ExpandJob.toPixel(c.y / 2, h)));
        int fontSize = STApplet.fontSize;
        // A size of 0 falls below drawSegment's minimum of 6, so this paint draws no labels; the
        // size is restored before the next paint.
        STApplet.fontSize = 0;
        int unlabelled = inked(paint(canvas), w, h, w - 1, h - 1, background);
        STApplet.fontSize = fontSize;
        assertTrue(inked(image, w, h, w - 1, h - 1, background) > unlabelled + 100);
    }

    @Test
    void aClickMovesTheNodeUnderItToTheMiddle() throws Exception
    {
        STApplet applet = load(SAMPLE);
        TreeCanvas canvas = applet.treePanel.canvas;
        // C, the root's third child, is the node clicked below.
        SearchNode target = ((SearchNode)applet.root.getNode()).children[2];
        Vec2 seen = applet.layout.view.project(target.getPosition());
        int w = canvas.getWidth() / 2;
        int h = canvas.getHeight() / 2;
        Vec2 centre = applet.layout.centre;
        // Pixel (1, 1) maps to about (-0.995, -0.995), outside the disk, so nothing moves and
        // centre stays the same object.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        Thread.sleep(100);
        assertSame(centre, applet.layout.centre);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, ExpandJob.toPixel(seen.x, w), ExpandJob.toPixel(seen.y, h), 1, false));
        // The move runs on its own thread, so this polls for up to two seconds until C projects to
        // the middle.
        for (int i = 0; i < 100 && applet.layout.view.project(target.getPosition()).length() > 1e-9; i++)
            Thread.sleep(20);
        assertEquals(0, applet.layout.view.project(target.getPosition()).length(), 1e-9);
    }

    @Test
    void aReachedCollapsedNodeIsExpanded() throws Exception
    {
        STApplet applet = load(SAMPLE);
        // B is collapsed in the file, so painting should reach it and expand it.
        SearchNode b = ((SearchNode)applet.root.getNode()).children[1];
        paint(applet.treePanel.canvas);
        assertFalse(applet.dataset.isCollapsed(b.getItem().getData()));
        assertEquals(2, b.children.length);
        // Eight is every node of SAMPLE, B1 and B2 included.
        assertEquals(8, applet.context.nodeCount);
        assertTrue(applet.context.pending.isEmpty());
    }

    @Test
    void aLimitedBuildBlocksNodesUntilTheNextBuild() throws Exception
    {
        STApplet applet = load(SAMPLE);
        applet.context.limit = 1;
        applet.layout.setRoot(applet.root);
        // Nodes count as they finish: after A1 every loop stops and trims what it built.
        SearchNode root = (SearchNode)applet.root.getNode();
        assertEquals(1, root.children.length);
        SearchNode a = root.children[0];
        assertEquals(1, a.children.length);
        // isBlocked ignores its item and reports only the stopped flag.
        assertTrue(applet.context.isBlocked(applet.root));
        a.expand(applet.context, true);
        assertFalse(a.isActive());
        assertEquals(0, a.children.length);

        // 0 lifts the limit, and setRoot clears stopped, so the rebuild yields A, B and C.
        applet.context.limit = 0;
        applet.layout.setRoot(applet.root);
        assertFalse(applet.context.isBlocked(applet.root));
        assertEquals(3, ((SearchNode)applet.root.getNode()).children.length);
    }

    @Test
    void theEmbeddedPanelWorksOnItsCanvas() throws Exception
    {
        STApplet applet = load(SAMPLE, "embedded", "true");
        TreePanel panel = applet.treePanel;
        assertSame(panel, applet.getComponent(0));
        // The test expects syncSize to update this same Dimension object in place.
        Dimension shared = panel.preferredSize();
        panel.setSize(123, 45);
        panel.syncSize();
        assertEquals(new Dimension(123, 45), shared);
        panel.setBackground(Color.red);
        assertEquals(Color.red, panel.canvas.getBackground());
        // 30 by 0 is 900 squared pixels, over 100, so the edge curves until canvasFlag forces
        // straight lines.
        assertTrue(panel.canvas.isDegenerate(30, 0));
        panel.setCanvasFlag(true);
        assertFalse(panel.canvas.isDegenerate(30, 0));
    }
}
