package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

/**
 *  Marks an item as worn by the target entity on a clothing layer;
 *  layer -1 means the item is not clothing.
 */
public class WornBy implements EntityComponent
{
    private final EntityId target;
    /**
     * Pieces on higher layers cover lower ones. A layer -1 item is left out of the outfit.
     */
    private final int layer;

    public WornBy( EntityId target, int layer )
    {
        this.target = target;
        this.layer = layer;
    }

    public EntityId getTarget()
    {
        return target;
    }

    public int getLayer()
    {
        return layer;
    }
}
