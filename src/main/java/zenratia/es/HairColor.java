package zenratia.es;

import com.simsilica.es.EntityComponent;

/**
 *  The hair color of a character as ARGB.
 */
public class HairColor implements EntityComponent
{
    /**
     * The alpha byte is kept here but left out of the shape name.
     */
    private final int colorArgb;

    public HairColor( int colorArgb )
    {
        this.colorArgb = colorArgb;
    }

    public int getColorArgb()
    {
        return colorArgb;
    }
}
