/*
 * Describes a read-only tree node with indexed and enumerated children, child lookup by index, and
 * a parent link.
 */
import java.util.Enumeration;

public interface HierarchyNode {
	Enumeration enumerateChildren();

	HierarchyNode getChildAt(int n);

	int getChildCount();

	int indexOfChild(HierarchyNode child);

	HierarchyNode getParent();
}
