/**
 * Shares a node's angle among its children by weight.
 */
class DistanceCalc
{
    double scale;
    double ratio;

    /**
     * Writes each child's share, 1 plus its weight, into out, sets scale to their sum and ratio to
     * the smallest.
     */
    final void computeDistances(DataAdapter adapter, Object data, double out[])
    {
        scale = 0.0D;
        ratio = Double.MAX_VALUE;
        for (int i = 0; i < out.length; i++)
        {
            out[i] = 1 + adapter.getWeight(adapter.getChild(data, i));
            scale += out[i];
            ratio = Math.min(ratio, out[i]);
        }
    }
}
