/**
 * Describes a tree model over opaque objects: root, child count, child by index, plus listener
 * registration.
 */
public interface NodeModel
{

    public abstract void addModelListener(ModelListener modelListener);

    public abstract Object getChild(Object obj, int i);

    public abstract int getChildCount(Object obj);

    public abstract Object getRoot();

}
