package zenratia.es;

import com.simsilica.es.EntityComponent;

/**
 *  The skin color of a character as ARGB.
 */
public class SkinColor implements EntityComponent
{
    /**
     * The alpha byte is ignored in the shape name: 0x11e0b090 gives e0b090.sc.
     */
    private final int colorArgb;

    public SkinColor( int colorArgb )
    {
        this.colorArgb = colorArgb;
    }

    public int getColorArgb()
    {
        return colorArgb;
    }
}
