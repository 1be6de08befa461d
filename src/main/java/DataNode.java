import java.util.Enumeration;
import java.util.Vector;

/**
 * One node of a loaded dataset: its label, parent, children and collapsed flag.
 */
class DataNode implements HierarchyNode
{
    String label;
    DataNode parent;
    Vector children = new Vector();
    boolean collapsed;

    public Enumeration enumerateChildren()
    {
        return children.elements();
    }

    public HierarchyNode getChildAt(int n)
    {
        return (HierarchyNode)children.elementAt(n);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public int indexOfChild(HierarchyNode child)
    {
        return children.indexOf(child);
    }

    public HierarchyNode getParent()
    {
        return parent;
    }

    public String toString()
    {
        return label;
    }

    /**
     * The new node is added as the last child of parent, unless parent is null.
     */
    DataNode(String label, DataNode parent, boolean collapsed)
    {
        this.label = label;
        this.parent = parent;
        this.collapsed = collapsed;
        if (parent != null)
            parent.children.addElement(this);
    }
}
