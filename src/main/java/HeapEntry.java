/**
 * One value of the ExpandQueue with its priority.
 */
class HeapEntry
{
    Object value;
    float priority;

    HeapEntry(Object val, float pri)
    {
        value = val;
        priority = pri;
    }
}
