/*
 * Wraps a TreeCanvas in an AWT Panel that paints nothing itself. In embedded mode it centers the
 * canvas with a BorderLayout; otherwise DatasetLoader adds the canvas to the applet directly.
 * preferredSize reports panelSize, which syncSize overwrites with the current size before
 * revalidating and repainting.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class TreePanel extends Panel
{

    public final Dimension preferredSize()
    {
        return panelSize;
    }

    /**
     * Keeps the caller's Dimension object itself; syncSize later writes into that same object.
     */
    public final void setPanelSize(Dimension dimension)
    {
        panelSize = dimension;
    }

    public final void setCanvasFlag(boolean flag)
    {
        canvas.canvasFlag = flag;
    }

    /**
     * Keeps the canvas background in step with the panel's.
     */
    public final void setBackground(Color color)
    {
        super.setBackground(color);
        canvas.setBackground(color);
    }

    public final void paint(Graphics g)
    {
    }

    public final void syncSize()
    {
        panelSize.width = size().width;
        panelSize.height = size().height;
        validate();
        canvas.repaint();
    }

    public TreePanel(STApplet stapplet, SearchContext context, Dimension dimension)
    {
        panelSize = dimension;
        canvas = new TreeCanvas(stapplet, context);

        // When not embedded, no layout is set and the canvas is left out of this panel.
        if (stapplet.embedded)
        {
            setLayout(new BorderLayout());
            add("Center", canvas);
        }
    }

    public Dimension panelSize;
    public TreeCanvas canvas;
}
