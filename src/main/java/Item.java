/**
 * A node's data and type, with the SearchNode laid out for it.
 */
class Item
{
    private Object data;
    private Object type;
    private SearchNode node;

    final Object getData()
    {
        return data;
    }

    final Object getType()
    {
        return type;
    }

    final Object getNode()
    {
        return node;
    }

    final void attach(SearchNode n)
    {
        node = n;
    }

    /**
     * The n-th item of the laid-out tree below this one in depth-first order, 0 being this item.
     * An index that names no item gives this item.
     */
    final Item findNode(int n)
    {
        int counter[] = { n };
        Item found = find(node, counter);
        return found == null ? this : found;
    }

    private static final Item find(SearchNode n, int counter[])
    {
        if (counter[0]-- == 0)
            return n.getItem();
        for (int i = 0; i < n.children.length; i++)
        {
            Item found = find(n.children[i], counter);
            if (found != null)
                return found;
        }
        return null;
    }

    Item(Object data, Object type)
    {
        this.data = data;
        this.type = type;
    }
}
