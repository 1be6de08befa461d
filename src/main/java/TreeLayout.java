/**
 * Builds the laid-out tree and holds the view the canvas draws through: the disk map that puts
 * the model point centre in the middle.
 */
class TreeLayout
{
    private STApplet applet;
    Vec2 centre = Vec2.ZERO;
    Matrix2 view = Matrix2.frameOf(Vec2.ZERO);

    final void setRoot(Item root)
    {
        applet.context.stopped = false;
        SearchNode.createNode(applet.context, root, Math.PI);
    }

    final void setOrigin(double x, double y)
    {
        centre = new Vec2(x, y);
        view = Matrix2.frameOf(centre);
    }

    /**
     * The number of frames one move takes.
     */
    final int getFrameCount()
    {
        return applet.settings.isAnimated() ? 10 : 1;
    }

    /**
     * Moves the middle to the item's node along the line between them in the given number of
     * frames, repainting the canvas after each and waiting delay ms between.
     */
    final void place(Item item, int frames, long delay)
    {
        Vec2 target = view.project(((SearchNode)item.getNode()).getPosition());
        Matrix2 back = Matrix2.frame(centre);
        for (int i = 1; i <= frames; i++)
        {
            centre = back.project(target.scale((double)i / frames));
            view = Matrix2.frameOf(centre);
            applet.treePanel.canvas.repaint();
            if (i < frames && delay > 0)
                try
                {
                    Thread.sleep(delay);
                }
                catch (InterruptedException exception)
                {
                    return;
                }
        }
    }

    TreeLayout(STApplet stapplet)
    {
        applet = stapplet;
    }
}
