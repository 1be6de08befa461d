import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

/**
 * Stands in for the applet host (a browser or appletviewer): puts STApplet in a Frame, with the
 * name=value arguments as its parameters and the current folder as its code base, then calls init
 * and start.
 */
public class AppletHost implements AppletStub
{
    private Hashtable parameters = new Hashtable();
    private URL codeBase;

    public static void main(String args[]) throws Exception
    {
        AppletHost host = new AppletHost();
        for (int i = 0; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        host.codeBase = new File(System.getProperty("user.dir")).toURI().toURL();
        STApplet applet = new STApplet();
        applet.setStub(host);
        Frame frame = new Frame("STApplet");
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.add("Center", applet);
        frame.setSize(600, 600);
        frame.setVisible(true);
        applet.init();
        applet.start();
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return codeBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return (String)parameters.get(name);
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }
}
