/**
 * A NodeModel that also gives each node's weight, collapsed flag and kind, and wraps a node in an
 * Item. A collapsed node reports no children, but its weight still counts them.
 */
public interface DataAdapter
    extends NodeModel
{

    public abstract int getWeight(Object obj);

    public abstract boolean isCollapsed(Object obj);

    public abstract Object getKind(Object obj);

    public abstract Item toItem(Object obj);

}
