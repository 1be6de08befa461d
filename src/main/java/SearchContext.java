import java.util.Vector;

/**
 * What one layout build shares: the adapter, the node count and limit, and the collapsed nodes
 * the expansion has reached.
 */
class SearchContext
{
    DataAdapter adapter;
    /**
     * Data of collapsed nodes reached by the expansion, waiting for their children.
     */
    Vector pending = new Vector();
    /**
     * 0 means no limit.
     */
    long limit;
    int nodeLimit;
    int nodeCount;
    /**
     * Set by stop, cleared by TreeLayout.setRoot before the next build.
     */
    boolean stopped;

    final DataAdapter getAdapter()
    {
        return adapter;
    }

    final void stop()
    {
        stopped = true;
    }

    final boolean isBlocked(Item item)
    {
        return stopped;
    }

    /**
     * Takes the item's data off pending, since its children are being built now.
     */
    final void registerItem(Item item)
    {
        pending.removeElement(item.getData());
    }
}
