/*
 * Parses a dataset file fetched from a URL into a tree of DataNodes. Header settings go into the
 * shared Settings, except the title, which the reader keeps. load must run first: until a load
 * succeeds, getDataset returns null and getTitle the empty string.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Reads a dataset file: leading key=value settings lines, then the tree, one node a line, its
 * depth the number of leading tabs. A label that starts with + is a collapsed node.
 */
class DatasetReader
{
    private Settings settings;
    private Dataset dataset;
    private String title = "";

    /**
     * Throws an IOException when the file holds no node, a second root, or a line more than one
     * level deeper than the one above.
     */
    final void load(URL url) throws IOException
    {
        // The finally block closes the stream whether parsing ends normally or throws.
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try
        {
            // Element d is the latest node read at depth d, so a line at depth d takes element d-1
            // as its parent.
            Vector path = new Vector();
            DataNode root = null;
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.length() == 0)
                    continue;
                int eq = line.indexOf('=');
                // Only lines before the first node can be settings; after it, a line holding = is
                // a node label.
                if (root == null && eq >= 0)
                {
                    setting(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    continue;
                }
                int depth = 0;
                while (depth < line.length() && line.charAt(depth) == '\t')
                    depth++;
                // With path [R, A], a line of three tabs skips a level and is rejected; a second
                // untabbed line would be a second root.
                if (depth > path.size() || (depth == 0 && root != null))
                    throw new IOException("Not a dataset at line: " + line);
                String label = line.substring(depth);
                boolean collapsed = label.startsWith("+");
                // Cuts off depth d and deeper: after A1 at depth 2, a line of one tab and +B cuts
                // path to [R], so R becomes the parent.
                path.setSize(depth);
                DataNode node = new DataNode(collapsed ? label.substring(1) : label, depth == 0 ? null : (DataNode)path.lastElement(), collapsed);
                path.addElement(node);
                if (root == null)
                    root = node;
            }
            if (root == null)
                throw new IOException("Not a dataset: no node");
            dataset = new Dataset(root);
        }
        finally
        {
            in.close();
        }
    }

    private final void setting(String key, String value)
    {
        // Unknown keys are ignored, and a number that does not parse throws NumberFormatException
        // out of load. For options, character i sets option i, on only for '1': 101 turns 0 and 2
        // on and 1 off.
        if (key.equals("title"))
            title = value;
        else if (key.equals("background"))
            settings.background = new Color(Integer.parseInt(value, 16));
        else if (key.equals("options"))
            for (int i = 0; i < value.length(); i++)
                settings.setOption(i, value.charAt(i) == '1');
        else if (key.equals("mode"))
            settings.mode = Integer.parseInt(value);
        else if (key.equals("treefont"))
            settings.treeFont = Font.decode(value);
        else if (key.equals("labelfont"))
            settings.labelFont = Font.decode(value);
    }

    final Dataset getDataset()
    {
        return dataset;
    }

    final String getTitle()
    {
        return title;
    }

    DatasetReader(Settings settings)
    {
        this.settings = settings;
    }
}
