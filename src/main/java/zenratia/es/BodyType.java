package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 *  The body type of a character, its type name kept as an id in the
 *  entity data's string index.
 */
public class BodyType implements EntityComponent
{
    private final int type;

    private BodyType( int type )
    {
        this.type = type;
    }

    public static BodyType create( String typeName, EntityData ed )
    {
        // Adds the name to the index if it is missing. Only the int is kept, so read it back
        // through the same EntityData.
        return new BodyType( ed.getStrings().getStringId(typeName, true) );
    }

    public String getTypeName( EntityData ed )
    {
        return ed.getStrings().getString(type);
    }
}
