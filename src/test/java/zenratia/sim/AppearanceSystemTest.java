/*
 * Tests AppearanceSystem through the same setup as Main: three elf and orc configs, with design
 * entities for gown and cape but not for the orc's missing design. Tests either call
 * calculateBaseShape directly or run update and read the ShapeInfo name left on a character; the
 * wear helper makes items carrying WornBy and a .fab shape backed by stored cells.
 */
package zenratia.sim;

import static org.junit.Assert.*;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.sim.GameSystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenratia.Main;
import zenratia.character.BodyConfig;
import zenratia.es.BodyType;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Race;
import zenratia.es.SkinColor;
import zenratia.es.WornBy;
import zenratia.shape.ShapeName;
import zenratia.world.WorldManager;

public class AppearanceSystemTest
{
    private GameSystemManager systems;
    private EntityData ed;
    private WorldManager world;
    private AppearanceSystem appearance;

    @Before
    public void setUp()
    {
        systems = Main.createSystems( new BodyConfig("elf", "tall", "elf-tall.blocks", "gown"),
                                      new BodyConfig("elf", "short", "elf-short.blocks", "cape"),
                                      new BodyConfig("orc", "big", "orc.blocks", "missing") );
        systems.initialize();
        systems.start();
        ed = systems.get(EntityData.class);
        world = systems.get(WorldManager.class);
        appearance = systems.get(AppearanceSystem.class);
        for( String design : new String[] { "gown", "cape" } ) {
            ed.setComponents( ed.createEntity(), new ClothingInfo(world.getWorldEntity(), design),
                              ShapeInfo.create(design + ".blocks", 1.0, ed) );
        }
    }

    @After
    public void tearDown()
    {
        // Stop comes before terminate, the reverse of setUp's start and initialize.
        systems.stop();
        systems.terminate();
    }

    @Test
    public void baseShapeHasDefaultClothingColorsAndModel()
    {
        ShapeName shape = appearance.calculateBaseShape( Race.create("elf", ed), new HairColor(0xff8040c0),
                                                         new SkinColor(0x11e0b090) );
        // The alpha byte is dropped, so 0x11e0b090 becomes e0b090; with no BodyType the elf's
        // first config, tall, is used, and its gown comes first.
        assertEquals( "gown.blocks,8040c0.hc,e0b090.sc,elf-tall.blocks", shape.toCompositeString() );
    }

    @Test
    public void baseShapeFollowsBodyTypeAndRefusesMissingConfigs()
    {
        ShapeName shape = appearance.calculateBaseShape( Race.create("elf", ed), BodyType.create("short", ed) );
        assertEquals( "cape.blocks,elf-short.blocks", shape.toCompositeString() );

        // Dwarf has no config at all; orc has one, but its design was never added, so the
        // IllegalArgumentException arrives only as a cause.
        assertThrows( IllegalArgumentException.class, () -> appearance.calculateBaseShape(Race.create("dwarf", ed)) );
        RuntimeException e = assertThrows( RuntimeException.class,
                                           () -> appearance.calculateBaseShape(Race.create("orc", ed)) );
        assertTrue( e.getCause() instanceof IllegalArgumentException );
    }

    @Test
    public void updateRebuildsChangedCharacterWithOutfit()
    {
        EntityId character = ed.createEntity();
        ed.setComponents( character, Race.create("elf", ed), new HairColor(0xff8040c0), new SkinColor(0xffe0b090) );
        systems.update();
        // Unlike calculateBaseShape, the updated shape carries no default gown.
        assertEquals( "8040c0.hc,e0b090.sc,elf-tall.blocks", shapeName(character) );

        // The upper layer is created first: the order is by layer, not by entity id.
        wear( character, 2, 7, 0 );
        wear( character, 1, 5, 6 );
        // Layer -1 is not clothing, so its 9s must not reach the outfit.
        wear( character, -1, 9, 9, 9 );
        systems.update();
        ShapeName shape = ShapeName.parse( shapeName(character) );
        // Add-on 2 follows the hair and skin add-ons and names the merged outfit.
        String fabId = shape.getAddOns().get(2).getName();
        assertEquals( "8040c0.hc,e0b090.sc," + fabId + ".fab,elf-tall.blocks", shape.toCompositeString() );

        CellArray outfit = world.getCellArrayStorage().apply( CellArrayId.fromString(fabId) );
        // Layer 1's row 5,6 is laid first and layer 2's row 7,0 goes on top: 7 replaces 5, the
        // empty 0 keeps 6, and cell 2 stays empty.
        assertEquals( 7, outfit.getCell(0, 0, 0) );
        assertEquals( 6, outfit.getCell(1, 0, 0) );
        assertEquals( 0, outfit.getCell(2, 0, 0) );

        // Changing only the hair color is enough to trigger a rebuild.
        ed.setComponent( character, new HairColor(0xff102030) );
        systems.update();
        assertTrue( shapeName(character).startsWith("102030.hc,e0b090.sc,") );
    }

    @Test
    public void updateFollowsBodyTypeAndRemovedWear()
    {
        EntityId character = ed.createEntity();
        ed.setComponents( character, Race.create("elf", ed), BodyType.create("short", ed) );
        EntityId other = ed.createEntity();
        ed.setComponents( other, Race.create("elf", ed) );
        // Shirt and cloak each hold one cell, 3 and 4, at x = 0.
        EntityId shirt = wear( character, 0, 3 );
        EntityId cloak = wear( character, 1, 4 );
        systems.update();
        assertTrue( shapeName(character).endsWith(".fab,elf-short.blocks") );

        ed.setComponent( character, BodyType.create("tall", ed) );
        systems.update();
        assertTrue( shapeName(character).endsWith(".fab,elf-tall.blocks") );

        // Moving the shirt and dropping the cloak's WornBy leaves the character bare, and without
        // colors its shape is just the model.
        ed.setComponent( shirt, new WornBy(other, 0) );
        ed.removeComponent( cloak, WornBy.class );
        systems.update();
        assertEquals( "elf-tall.blocks", shapeName(character) );
        // The other entity has no BodyType, so it gets the elf's first config, tall.
        assertTrue( shapeName(other).endsWith(".fab,elf-tall.blocks") );

        // The removed character has the lower id, so it is rebuilt first.
        ed.removeEntity( character );
        ed.setComponent( other, new HairColor(0xff102030) );
        systems.update();
        assertTrue( shapeName(other).startsWith("102030.hc,") );
    }

    private String shapeName( EntityId entity )
    {
        return ed.getComponent( entity, ShapeInfo.class ).getShapeName(ed);
    }

    /**
     * Builds a row.length x 1 x 1 cell array from row, stores it, and gives a new item WornBy and
     * a .fab shape named by the storage id.
     */
    private EntityId wear( EntityId wearer, int layer, int... row )
    {
        CellArray cells = new CellArray( row.length, 1, 1 );
        for( int x = 0; x < row.length; x++ ) {
            cells.setCell( x, 0, 0, row[x] );
        }
        CellArrayId id = world.getCellArrayStorage().store(cells);
        EntityId item = ed.createEntity();
        ed.setComponents( item, new WornBy(wearer, layer), ShapeInfo.create(id.toIdString() + ".fab", 1.0, ed) );
        return item;
    }
}
