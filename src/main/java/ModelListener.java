/*
 * Serves as a listener type with no methods, registered through NodeModel.addModelListener.
 */
import java.util.EventListener;

public interface ModelListener
    extends EventListener
{
}
