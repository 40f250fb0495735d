package zenratia.character;

/**
 *  The body of one race and body type: its model's shape name and
 *  the name of its default clothing design.
 */
public class BodyConfig
{
    /**
     * These two are package-private and have no getters, because BodyConfigIndex matches on them
     * directly.
     */
    final String race;
    final String bodyType;
    /**
     * A shape name, e.g. human-stout.blocks.
     */
    private final String model;
    private final String clothing;

    public BodyConfig( String race, String bodyType, String model, String clothing )
    {
        this.race = race;
        this.bodyType = bodyType;
        this.model = model;
        this.clothing = clothing;
    }

    public String getModel()
    {
        return model;
    }

    public String getClothing()
    {
        return clothing;
    }
}
