/**
 * Lays out a tree of positioned nodes from a DataAdapter and supports searching and drawing it.
 * createNode recurses through the data, fanning each node's children out from a direction vector.
 * Spans come from the shared distanceCalc, and the build stops once the SearchContext limits are
 * reached. Each node stores its position and three more projected points: center opposite the
 * direction, left along it and right perpendicular to it. ExpandJob reads these points to draw.
 * startExpansion and expandUntil run the priority-driven drawing pass, nodeAlongRay finds the node
 * nearest a point, and expand rebuilds one node's children in place.
 */
class SearchNode
{
    private Item item;
    private Vec2 position;
    /**
     * Read directly by ExpandJob.enqueueChildren, which walks it in order.
     */
    SearchNode children[];
    /**
     * Holds the span the node was created with; expand divides it by distanceCalc.scale to spread
     * rebuilt children.
     */
    private double angle = 0.0;
    private Vec2 basePoint;
    private Vec2 centerPosition;
    private Vec2 leftPosition;
    private Vec2 rightPosition;
    /**
     * Set false for suppressed or limited nodes. Inactive nodes are treated as childless by
     * selectNeighbor and are not descended by ExpandJob.
     */
    private boolean active;

    final Vec2 getRightPosition()
    {
        return rightPosition;
    }

    final void setActive(boolean flag)
    {
        active = flag;
    }

    /**
     * A deadline of 0 means no time limit. The clock is checked only before each job, so the last
     * job can run past the deadline. The same queue is returned, so a caller can resume later.
     */
    static final ExpandQueue expandUntil(ExpandQueue queue, long deadline)
    {
        while (!queue.isEmpty() && (deadline == 0L || System.currentTimeMillis() <= deadline))
            ((ExpandJob)queue.removeTop()).enqueueChildren(queue);
        return queue;
    }

    final Vec2 getPosition()
    {
        return position;
    }

    /**
     * Rotates by angle radians, counterclockwise when counterclockwise is true. For example, (1,0)
     * rotated by π/2 counterclockwise gives (0,1).
     */
    static final Vec2 rotatePoint(Vec2 vec, double angle, boolean counterclockwise)
    {
        double sin = Math.sin(counterclockwise ? angle : -angle);
        double cos = Math.cos(counterclockwise ? angle : -angle);
        return new Vec2(vec.x * cos - vec.y * sin, vec.y * cos + vec.x * sin);
    }

    /**
     * For d1 above π/2 it returns d itself, and at π/2 the formula gives d as well. With d 0.12
     * and d1 π/2, d2 is about 4.1067 and the result sqrt(17.865) - 4.1067 is 0.12. As d1
     * approaches 0 the result approaches 1.
     */
    static final double spreadFactor(double d, double d1)
    {
        if (d1 > Math.PI / 2)
        {
            return d;
        } else
        {
            double d2 = ((1.0D - d * d) / (2D * d)) * Math.sin(d1);
            return Math.sqrt(d2 * d2 + 1.0D) - d2;
        }
    }

    /**
     * Divides by sin d1 rather than multiplying, so a smaller angle gives a smaller result. With d
     * 0.12 and d1 π/6, d2 is about 8.213 and the result about 0.061.
     */
    static final double spreadFactor2(double d, double d1)
    {
        if (d1 > Math.PI / 2)
        {
            return d;
        } else
        {
            double d2 = ((1.0D - d * d) / (2D * d)) / Math.sin(d1);
            return Math.sqrt(d2 * d2 + 1.0D) - d2;
        }
    }

    /**
     * Greedy recursive walk toward pos. It stops at a node containing pos, or at a node nearer (by
     * projectedValue) than both neighbors that bracket pos in angle. aDone marks a as exhausted,
     * and bDone then compares a against b.
     */
    private static final SearchNode selectNeighbor(SearchNode a, boolean aDone, SearchNode b, boolean bDone, Matrix2 m, Vec2 pos)
    {
        // An inactive node is searched as if it had no children.
        SearchNode neighbors[] = a.active ? a.children : NO_CHILDREN;

        if (a.position.contains(pos))
            return a;
        if (neighbors.length == 0)
            aDone = true;

        if (aDone)
        {
            if (bDone)
            {
                double lenA = projectedValue(a.position, m);
                double lenB = projectedValue(b.position, m);
                return lenA < lenB ? a : b;
            } else
            {
                return SearchNode.selectNeighbor(b, bDone, a, true, m, pos);
            }
        }

        // Each child's angle to pos is measured in a's frame. The smallest positive angle picks
        // frontNeighbor, and the largest non-positive angle picks backNeighbor.
        Matrix2 mA = Matrix2.frameOf(a.position);

        SearchNode backNeighbor = null;
        SearchNode frontNeighbor = null;
        double backAngle = -1000;
        double frontAngle = 1000;

        for (int i = 0; i < neighbors.length; i++)
        {
            SearchNode neighbor = neighbors[i];

            double angleCurr = SearchNode.angleBetween(mA, neighbor.position, pos);
            if (angleCurr > 0)
            {
                if (angleCurr < frontAngle)
                {
                    frontAngle = angleCurr;
                    frontNeighbor = neighbor;
                }
            } else if (angleCurr > backAngle)
            {
                backAngle = angleCurr;
                backNeighbor = neighbor;
            }
        }

        // A gap wider than π means the two do not bracket pos, so the one farther off in angle is
        // dropped. With front 2.5 and back -1.0 the gap is 3.5, and front is dropped. The sentinel
        // of 1000 or -1000 loses this comparison, so only the real neighbor is kept.
        if (frontAngle - backAngle > Math.PI)
        {
            if (frontAngle > -backAngle)
            {
                frontNeighbor = null;
            } else
            {
                backNeighbor = null;
            }
        }

        if (backNeighbor != null && frontNeighbor != null)
        {
            if (projectedValue(backNeighbor.position, m) > projectedValue(a.position, m)
                    && projectedValue(frontNeighbor.position, m) > projectedValue(a.position, m))
                return a;

            return SearchNode.selectNeighbor(backNeighbor, false, frontNeighbor, false, m, pos);
        }

        // At least one neighbor survives, because neighbors is non-empty here and at most one side
        // is cleared above.
        SearchNode result = backNeighbor == null ? frontNeighbor : backNeighbor;

        // If the single candidate is farther than a, a is marked done and the search turns to b.
        if (projectedValue(result.position, m) > projectedValue(a.position, m))
            return SearchNode.selectNeighbor(b, bDone, a, true, m, pos);

        return SearchNode.selectNeighbor(b, bDone, result, false, m, pos);
    }

    /**
     * minDistance is 1 - (1 - threshold)²; threshold 0.5 gives 0.75. The root job has priority 0
     * but queue key 1.0, and its isRoot flag makes it draw the scaled segment anyway.
     */
    static final ExpandQueue startExpansion(SearchNode node, Projector transform, RenderSurface renderSurface, double threshold, SearchContext context)
    {
        double minDistanceD = 1.0D - (1.0D - threshold) * (1.0D - threshold);
        ExpandQueue queue = new ExpandQueue();
        queue.add(new ExpandJob(node, true, transform, renderSurface, minDistanceD, 0.0D, transform.project(node.position), context), 1.0F);
        return queue;
    }

    /**
     * Returns the projected point and also writes a second projection into vec2 as an output;
     * createNode uses that output as the child's direction vector.
     */
    static final Vec2 projectPoint(Vec2 vec, Vec2 vec1, double d, Vec2 vec2)
    {
        Matrix2 m = Matrix2.frame(vec);
        Vec2 posx = m.project(vec1.scale(d));

        Matrix2 m1 = Matrix2.frameOf(posx);
        Vec2 pos = m1.project(m.project(vec1));

        vec2.x = pos.x; vec2.y = pos.y;
        return posx;
    }

    static final SearchNode createNode(SearchContext context, Item item, double span, Vec2 dirVec, boolean directionFlag, Vec2 base, double distA, double distB)
    {
        DataAdapter adapter = context.getAdapter();
        double spread = baseStep;
        Object data = item.getData();
        // A node is expanded only when the adapter's kind equals the item's type and that type
        // differs from the item's data. Otherwise it gets no children and is made inactive below.
        boolean suppressed = !(equalsNullSafe(adapter.getKind(data), item.getType()) && !equalsNullSafe(item.getType(), item.getData()));
        int childCount = suppressed ? 0 : adapter.getChildCount(data);
        boolean limited = false;

        if ((childCount > 0) && context.isBlocked(item))
        {
            childCount = 0;
            limited = true;
        }

        SearchNode nodes[] = new SearchNode[childCount];

        if (childCount != 0)
        {
            // This array has the same length as childCount, since neither the suppressed nor the
            // blocked case reaches this branch.
            double childDistances[] = new double[adapter.getChildCount(data)];
            distanceCalc.computeDistances(context.getAdapter(), data, childDistances);
            double scale = span / distanceCalc.scale;
            double factor = SearchNode.spreadFactor(0.12, distanceCalc.ratio * scale);
            if (factor < baseStep)
                factor = baseStep;
            spread = MathUtil.toSpread(factor);
            Vec2 d = rotatePoint(dirVec, -span, directionFlag);
            Vec2 basePoint = new Vec2(0, 0);
            double angle = 0;
            int k = 0;

            for (int l = 0; l < childDistances.length; l++)
            {
                // Once the node limit is met, the context is stopped and the child array is cut to
                // the k children already built, so it holds no null slots.
                if (context.limit != 0L && context.nodeCount >= context.limit && context.nodeCount >= context.nodeLimit)
                {
                    context.stop();
                    SearchNode n[] = new SearchNode[k];
                    System.arraycopy(nodes, 0, n, 0, k);
                    nodes = n;
                    break;
                }

                Object childData = adapter.getChild(data, l);
                double childSpan = childDistances[k] * scale;
                // Consecutive children are turned by the previous child's span plus their own,
                // fanning them out from -span.
                d = rotatePoint(d, angle + childSpan, directionFlag);
                Vec2 childPosition = projectPoint(base, d, factor, basePoint);
                angle = childSpan;
                // A child's own span is capped at π/2.
                double childAngle = Math.min(computeAngle(factor, childSpan), Math.PI / 2);
                Item childItem;
                if (adapter instanceof IndexedAdapter)
                    childItem = ((IndexedAdapter)adapter).wrap(childData, data);
                else
                    childItem = adapter.toItem(childData);
                // basePoint is one scratch vector reused on every pass. It is filled by
                // projectPoint just above and passed as the child's direction vector. This is safe
                // only because the constructor copies it.
                SearchNode child = createNode(context, childItem, childAngle, basePoint, directionFlag, childPosition, spread, spreadFactor2(factor, childSpan));
                nodes[k] = child;
                k++;
            }
        } else if (adapter.getWeight(data) != 0)
        {
            double minSpan = spreadFactor(0.12, span / adapter.getWeight(data));
            if (minSpan < baseStep)
                minSpan = baseStep;
            spread = MathUtil.toSpread(minSpan);
        }

        // Zero distances mean the caller gave none; the root overloads pass 0, so their center and
        // right points use the node's own spread.
        if (distA == 0)
            distA = spread;
        if (distB == 0)
            distB = spread;

        // scratch receives the unused second result from all three calls; only the returned points
        // are kept.
        Vec2 scratch = new Vec2(0, 0);
        Vec2 p = projectPoint(base, new Vec2(-dirVec.x, -dirVec.y), distA, scratch);
        Vec2 q = projectPoint(base, dirVec, spread, scratch);
        Vec2 r = projectPoint(base, new Vec2(-dirVec.y, dirVec.x), distB, scratch);
        // The increment comes after all children are built, so the limit check inside the loop
        // counts each finished descendant.
        context.nodeCount++;

        SearchNode result = new SearchNode(item, base, p, q, r, nodes, span, dirVec);
        if (suppressed || limited)
            result.setActive(false);

        return result;
    }

    static final SearchNode createNode(SearchContext context, Item item, double span, Vec2 dirVec, boolean directionFlag, Vec2 base)
    {
        // Every shorter overload resets the count and delegates. The full version never resets it,
        // so one count covers the whole recursive build.
        context.nodeCount = 0;
        return createNode(context, item, span, dirVec, directionFlag, base, 0.0D, 0.0D);
    }

    static final SearchNode createNode(SearchContext context, Item item, double span, Vec2 dirVec, boolean directionFlag)
    {
        context.nodeCount = 0;
        return createNode(context, item, span, dirVec, directionFlag, Vec2.ZERO);
    }

    static final SearchNode createNode(SearchContext context, Item item, double span, Vec2 dirVec)
    {
        context.nodeCount = 0;
        return createNode(context, item, span, dirVec, true);
    }

    static final SearchNode createNode(SearchContext context, Item item, double span)
    {
        context.nodeCount = 0;
        return createNode(context, item, span, Vec2.UNIT_X);
    }

    static final double computeAngle(double d, double d1)
    {
        d1 = Math.min(d1, 3.1414926535897931D);
        Matrix2 m = Matrix2.frameOf(new Vec2(d, 0.0D));
        Vec2 vec2 = m.project(new Vec2(Math.cos(d1), Math.sin(d1)));
        return Math.atan2(vec2.y, vec2.x);
    }

    /**
     * Rebuilds this node's children using its stored angle and basePoint. It first removes the old
     * subtree from context.nodeCount, so the limit check counts only new nodes. Only leftPosition
     * is recomputed; center and right keep their values.
     */
    final synchronized void expand(SearchContext context, boolean directionFlag)
    {
        if (children.length != 0)
            for (int i = 0; i < children.length; i++)
            {
                context.nodeCount -= children[i].countDescendants() + 1;
            }

        DataAdapter adapter = context.getAdapter();
        double spread = baseStep;
        int childCount = context.getAdapter().getChildCount(item.getData());
        if ((childCount > 0) && context.isBlocked(item))
        {
            childCount = 0;
            active = false;
        }
        SearchNode newNodes[] = new SearchNode[childCount];
        context.registerItem(item);

        if (newNodes.length != 0)
        {
            double childDistances[] = new double[context.getAdapter().getChildCount(item.getData())];
            distanceCalc.computeDistances(context.getAdapter(), item.getData(), childDistances);
            double scale = angle / distanceCalc.scale;
            double factor = SearchNode.spreadFactor(0.12, distanceCalc.ratio * scale);
            if (factor < baseStep)
                factor = baseStep;
            spread = MathUtil.toSpread(factor);
            Vec2 d = rotatePoint(basePoint, -angle, directionFlag);
            Vec2 childBase = new Vec2(0, 0);
            double childStep = 0;
            int index = 0;

            for (int i = 0; i < childDistances.length; i++)
            {
                if (context.limit != 0L && context.nodeCount >= context.limit && context.nodeCount >= context.nodeLimit)
                {
                    context.stop();
                    SearchNode n[] = new SearchNode[index];
                    System.arraycopy(newNodes, 0, n, 0, index);
                    newNodes = n;
                    break;
                }

                Object childData = adapter.getChild(item.getData(), i);
                double childSpan = childDistances[index] * scale;
                d = rotatePoint(d, childStep + childSpan, directionFlag);
                Vec2 childPosition = projectPoint(position, d, factor, childBase);
                childStep = childSpan;
                double childAngle = Math.min(computeAngle(factor, childSpan), Math.PI / 2);
                Item childItem;
                if (adapter instanceof IndexedAdapter)
                    childItem = ((IndexedAdapter)adapter).wrap(childData, item);
                else
                    childItem = adapter.toItem(childData);
                SearchNode child = createNode(context, childItem, childAngle, childBase, directionFlag, childPosition, spread, spreadFactor2(factor, childSpan));
                newNodes[index] = child;
                index++;
            }

        } else if (adapter.getWeight(item.getData()) != 0)
        {
            int weight = adapter.getWeight(item.getData());
            double minSpan = spreadFactor(0.12, angle / weight);
            if (minSpan < baseStep)
                minSpan = baseStep;
            spread = MathUtil.toSpread(minSpan);
        }

        Vec2 pos = new Vec2(0, 0);
        leftPosition = projectPoint(position, basePoint, spread, pos);
        children = newNodes;
    }

    final boolean isActive()
    {
        return active;
    }

    /**
     * Counts all nodes below this one; two children with one child each give 2 + 1 + 1 = 4.
     */
    final int countDescendants()
    {
        int sum = children.length;

        for (int i = 0; i < children.length; i++)
            sum += children[i].countDescendants();

        return sum;
    }

    private static final double angleBetween(Matrix2 m, Vec2 v1, Vec2 v2)
    {
        Vec2 target = m.project(v1).difference(m.project(v2));
        return Math.atan2(target.y, target.x);
    }

    /**
     * Starts the search with this node as both candidates, the second already marked done.
     */
    final SearchNode nodeAlongRay(double radius, Vec2 basePt)
    {
        double invScale = 1.0 / radius;
        Vec2 direction = MathUtil.scaleVector(basePt, invScale);
        return SearchNode.selectNeighbor(this, false, this, true, Matrix2.frameOf(direction), direction);
    }

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    static final boolean equalsNullSafe(Object a, Object b)
    {
        if (a == null)
            return b == null;

        return a.equals(b);
    }

    /**
     * selectNeighbor passes a Matrix2 frame here, so distances are compared after that projection.
     */
    static final double projectedValue(Vec2 v, Projector p)
    {
        return p.project(v).length();
    }

    final Item getItem()
    {
        return item;
    }

    final Vec2 getLeftPosition()
    {
        return leftPosition;
    }

    final Vec2 getCenterPosition()
    {
        return centerPosition;
    }

    SearchNode(Item item, Vec2 position, Vec2 centerPosition, Vec2 leftPosition, Vec2 rightPosition, SearchNode children[], double angle, Vec2 basePoint)
    {
        active = true;
        this.item = item;
        this.position = position;
        this.centerPosition = centerPosition;
        this.leftPosition = leftPosition;
        this.rightPosition = rightPosition;
        this.children = children;
        this.angle = angle;
        this.basePoint = new Vec2(basePoint);
        item.attach(this);
    }


    /**
     * Shared by every build. Its scale and ratio fields are read right after each computeDistances
     * call, so they describe the most recent call.
     */
    static DistanceCalc distanceCalc;
    static final double baseStep;
    static final SearchNode NO_CHILDREN[] = new SearchNode[0];

    static
    {
        // Sets the smallest factor and spread allowed; both createNode and expand raise smaller
        // values to this.
        baseStep = MathUtil.spread(0.12D, 0.12D);
        distanceCalc = new DistanceCalc();
    }

}
