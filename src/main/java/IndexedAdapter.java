/**
 * A DataAdapter that wraps each child together with its parent.
 */
public interface IndexedAdapter
    extends DataAdapter
{

    public abstract Item wrap(Object obj, Object parent);

}
