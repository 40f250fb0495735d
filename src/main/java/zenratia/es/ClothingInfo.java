package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

/**
 *  A named clothing design under a parent entity.
 */
public class ClothingInfo implements EntityComponent
{
    /**
     * In the shown code this is the world entity, and the name matches a BodyConfig clothing name.
     */
    private final EntityId parent;
    private final String name;

    public ClothingInfo( EntityId parent, String name )
    {
        this.parent = parent;
        this.name = name;
    }
}
