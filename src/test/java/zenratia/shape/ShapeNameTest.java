/*
 * Checks ShapeName's parse and toCompositeString round trip, its equality and hash, the written
 * form when a name looks like a flag prefix, and the rejection of flags too wide for an int.
 */
package zenratia.shape;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShapeNameTest
{
    @Test
    public void parsesAndWritesBack()
    {
        // Add-ons come before the main shape, which is last; 0x1f_ is a hex flags prefix.
        String composite = "0x1f_shirt.fab,8040c0.hc,0x2_body.blocks";
        ShapeName name = ShapeName.parse(composite);

        ShapeName expected = new ShapeName( "blocks", "body", 2, new ShapeName("fab", "shirt", 0x1f),
                                            new ShapeName("hc", "8040c0") );
        assertEquals( expected, name );
        assertEquals( expected.hashCode(), name.hashCode() );
        assertNotEquals( ShapeName.parse("0x2_body.blocks"), name );
        assertEquals( composite, name.toCompositeString() );
        assertEquals( "ShapeName{name=x, flags=0, addOns=[]}", ShapeName.parse("x").toString() );
    }

    @Test
    public void nameWithFlagPrefixComesBackWhole()
    {
        ShapeName name = new ShapeName( "blocks", "0x5_body" );
        // A zero flags prefix is written so that parsing does not read 0x5 as flags.
        assertEquals( "0x0_0x5_body.blocks", name.toCompositeString() );
        assertEquals( name, ShapeName.parse(name.toCompositeString()) );
    }

    @Test( expected = NumberFormatException.class )
    public void flagsPastIntRangeAreRefused()
    {
        ShapeName.parse( "0x100000000_body.blocks" );
    }
}
