/*
 * Holds the display settings DatasetReader fills from a file's header. Defaults are a white
 * background, animation on, mode 0 and 12-point plain SansSerif fonts.
 */
import java.awt.Color;
import java.awt.Font;
import java.util.BitSet;

/**
 * The display settings a dataset file carries. Options are numbered flags, all off until set.
 */
class Settings
{
    Color background = Color.white;
    /**
     * A BitSet, so any non-negative index may be set, and unset ones read false.
     */
    BitSet options = new BitSet();
    boolean animated = true;
    boolean flag;
    int mode;
    Font treeFont = new Font("SansSerif", Font.PLAIN, 12);
    Font labelFont = new Font("SansSerif", Font.PLAIN, 12);

    final Color getBackground()
    {
        return background;
    }

    final void setOption(int n, boolean on)
    {
        options.set(n, on);
    }

    final boolean isOption(int n)
    {
        return options.get(n);
    }

    final void setAnimated(boolean on)
    {
        animated = on;
    }

    final boolean isAnimated()
    {
        return animated;
    }

    final void setFlag(boolean on)
    {
        flag = on;
    }

    final int getMode()
    {
        return mode;
    }

    final Font getTreeFont()
    {
        return treeFont;
    }

    final Font getLabelFont()
    {
        return labelFont;
    }
}
