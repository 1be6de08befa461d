import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * The applet. init reads the parameters and builds the parts, start loads the dataset through a
 * DatasetLoader, and the canvas then draws the tree.
 */
public class STApplet extends Applet
{
    static ResourceBundle messages = ResourceBundle.getBundle("messages");
    /**
     * The largest label size, the canvas font's.
     */
    static int fontSize;
    /**
     * Indexes styles for the labels.
     */
    static int initMode;
    static Font treeFont;

    URL baseUrl;
    String fileName;
    String title;
    String flagParam;
    int rootIndex;
    boolean embedded;
    Settings settings;
    DatasetReader loader;
    Dataset dataset;
    SearchContext context;
    TreePanel treePanel;
    TreeLayout layout;
    Item root;
    boolean laidOut;
    boolean loadFailed;
    String errorMessage;
    String status = "";
    int normalStyle = Font.PLAIN;
    int fallbackStyle = Font.ITALIC;
    int styles[] = { Font.PLAIN, Font.PLAIN, Font.PLAIN };

    public final void init()
    {
        setLayout(new BorderLayout());
        fileName = getParameter("file");
        title = getParameter("title");
        if (title == null)
            title = "";
        flagParam = getParameter("flag");
        try
        {
            rootIndex = Integer.parseInt(getParameter("root"));
        }
        catch (NumberFormatException exception)
        {
            rootIndex = 0;
        }
        embedded = "true".equals(getParameter("embedded"));
        baseUrl = getCodeBase();
        settings = new Settings();
        loader = new DatasetReader(settings);
        context = new SearchContext();
        treePanel = new TreePanel(this, context, getSize());
        layout = new TreeLayout(this);
    }

    public final void start()
    {
        new DatasetLoader(this).start();
    }

    final void setStatus(String text)
    {
        status = text;
        repaint();
    }

    /**
     * Shows the error after a failed load, else the status.
     */
    public final void paint(Graphics g)
    {
        g.drawString(loadFailed ? errorMessage : status, 10, 20);
    }

    /**
     * Hands the loaded dataset to the layout's context and takes the item for its root.
     */
    final void relayout()
    {
        context.adapter = dataset;
        root = dataset.toItem(dataset.getRoot());
    }
}
