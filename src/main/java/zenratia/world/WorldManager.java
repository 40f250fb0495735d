package zenratia.world;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.mblock.db.CellArrayStorage;

/**
 *  Holds the world's entity, the parent of the default clothing
 *  designs, and the world's cell array storage.
 */
public class WorldManager
{
    private final EntityId worldEntity;
    /**
     * Each manager has its own storage. Ids stored through it must be applied through the same
     * one.
     */
    private final CellArrayStorage cellArrayStorage = new CellArrayStorage();

    public WorldManager( EntityData ed )
    {
        // Created at construction, so the world entity exists before any system initializes.
        this.worldEntity = ed.createEntity();
    }

    public EntityId getWorldEntity()
    {
        return worldEntity;
    }

    public CellArrayStorage getCellArrayStorage()
    {
        return cellArrayStorage;
    }
}
