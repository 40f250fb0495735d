package zenratia.character;

import java.util.Arrays;
import java.util.List;

/**
 *  Looks up the body config of a race and body type.
 */
public class BodyConfigIndex
{
    private final List<BodyConfig> configs;

    public BodyConfigIndex( BodyConfig... configs )
    {
        // The given order is kept, and the first match wins in find().
        this.configs = Arrays.asList(configs);
    }

    /**
     *  Returns the config of that race and body type, the race's first
     *  config when the body type is null, or null when none matches.
     */
    public BodyConfig find( String race, String bodyType )
    {
        for( BodyConfig config : configs ) {
            // With a null body type the race's earliest config wins, e.g. elf gives elf-tall over
            // elf-short. A null race matches nothing.
            if( config.race.equals(race) && (bodyType == null || bodyType.equals(config.bodyType)) ) {
                return config;
            }
        }
        return null;
    }
}
