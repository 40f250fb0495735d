package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 *  The race of a character, its type name kept as an id in the
 *  entity data's string index.
 */
public class Race implements EntityComponent
{
    private final int type;

    private Race( int type )
    {
        this.type = type;
    }

    public static Race create( String typeName, EntityData ed )
    {
        // Adds the name to the index if it is missing. Only the id is stored, so getTypeName needs
        // the same EntityData.
        return new Race( ed.getStrings().getStringId(typeName, true) );
    }

    public String getTypeName( EntityData ed )
    {
        return ed.getStrings().getString(type);
    }
}
