/*
 * Runs on its own thread to load the dataset named by the applet's baseUrl and fileName, then
 * drives the applet into either a drawn tree or an error state. Every value it touches lives on
 * the shared STApplet: loader, settings, styles, layout and tree panel. A failed load hides the
 * canvas, records an error message and clears root. After a success it picks the flag and style,
 * adds the panel or bare canvas to the applet and chooses the tree font. Only after that does it
 * place the root node in the layout.
 */
import java.net.URL;

public class DatasetLoader extends Thread
{

    public DatasetLoader(STApplet stapplet) {applet = stapplet;}
    public final void run()
    {
        try
        {
            // The URL is a plain string concatenation, so a malformed result throws here and is
            // handled by the catch below like any other load failure.
            URL url = new URL(applet.baseUrl + applet.fileName);
            applet.setStatus(STApplet.messages.getString("loading_tree"));
            applet.loader.load(url);
            applet.dataset = applet.loader.getDataset();
            applet.setBackground(applet.settings.getBackground());
            applet.settings.setOption(7, true);
            applet.settings.setOption(8, true);

            // Animation stays on only when option 0 is set.
            if (!applet.settings.isOption(0))
                applet.settings.setAnimated(false);
            STApplet.fontSize = applet.treePanel.canvas.getFont().getSize();
            applet.relayout();

        }
        catch (Exception exception)
        {
            applet.treePanel.canvas.setVisible(false);
            applet.loadFailed = true;
            applet.errorMessage = applet.baseUrl + applet.fileName + STApplet.messages.getString("bad_dataset");
            applet.root = null;
            applet.repaint();
        }
        // The catch is what sets loadFailed to true, so after a failed load this whole setup block
        // is skipped.
        if (!applet.loadFailed)
        {
            applet.styles[2] = applet.normalStyle;
            // A flag parameter overrides option 3. The text "false" in any case clears the flag,
            // sets initMode 2 and switches to the fallback style, and any other value sets the
            // flag. Without the parameter, a cleared option 3 has the same effect as "false".
            if (applet.flagParam != null)
            {
                if (applet.flagParam.equalsIgnoreCase("false"))
                {
                    applet.settings.setFlag(false);
                    STApplet.initMode = 2;
                    applet.styles[2] = applet.fallbackStyle;
                } else
                {
                    applet.settings.setFlag(true);
                }
            } else
            if (!applet.settings.isOption(3))
            {
                applet.settings.setFlag(false);
                STApplet.initMode = 2;
                applet.styles[2] = applet.fallbackStyle;
            } else
            {
                applet.settings.setFlag(true);
            }
            // In embedded mode the panel already holds the canvas in its own layout, so the panel
            // is added; otherwise the canvas is added directly.
            if (applet.embedded)
                applet.add("Center", applet.treePanel);
            else
                applet.add("Center", applet.treePanel.canvas);
            applet.validate();
            if (applet.settings.getMode() == 1)
                STApplet.treeFont = applet.settings.getTreeFont();
            else
                STApplet.treeFont =applet.settings.getLabelFont();
            // With no root the panel is still added, but layout and title lookup are skipped.
            if (applet.root == null)
                return;
            applet.layout.setRoot(applet.root);
            applet.laidOut = true;
            applet.layout.setOrigin(0, 0);
            applet.layout.place(applet.root.findNode(applet.rootIndex), applet.layout.getFrameCount(), 0);
            applet.treePanel.canvas.repaint();
            // A title that is already set is kept; only an empty title is replaced by the one from
            // the loader.
            if (applet.title.equals(""))
                applet.title = applet.loader.getTitle();
        }
    }
    private STApplet applet;
}
