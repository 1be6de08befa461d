import java.util.Vector;

/**
 * The loaded tree of DataNodes, and the adapter the layout reads it through.
 */
class Dataset implements DataAdapter
{
    private DataNode root;
    private Vector listeners = new Vector();

    public void addModelListener(ModelListener modelListener)
    {
        listeners.addElement(modelListener);
    }

    public Object getChild(Object obj, int i)
    {
        return ((DataNode)obj).getChildAt(i);
    }

    /**
     * 0 while the node is collapsed.
     */
    public int getChildCount(Object obj)
    {
        return isCollapsed(obj) ? 0 : getWeight(obj);
    }

    public Object getRoot()
    {
        return root;
    }

    /**
     * The number of children, whether or not the node is collapsed.
     */
    public int getWeight(Object obj)
    {
        return ((DataNode)obj).getChildCount();
    }

    public boolean isCollapsed(Object obj)
    {
        return ((DataNode)obj).collapsed;
    }

    public Object getKind(Object obj)
    {
        return obj.getClass();
    }

    public Item toItem(Object obj)
    {
        return new Item(obj, getKind(obj));
    }

    Dataset(DataNode root)
    {
        this.root = root;
    }
}
