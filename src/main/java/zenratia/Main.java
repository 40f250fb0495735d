/*
 * Runs the appearance system once by hand: it builds the systems, adds the default clothing
 * designs under the world entity, gives a character race, colors and two worn pieces, prints the
 * base shape straight from AppearanceSystem, then after one update prints the shape stored on the
 * character.
 */
package zenratia;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.sim.GameSystemManager;

import zenratia.character.BodyConfig;
import zenratia.character.BodyConfigIndex;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Race;
import zenratia.es.SkinColor;
import zenratia.es.WornBy;
import zenratia.sim.AppearanceSystem;
import zenratia.world.WorldManager;

/**
 *  Sets the appearance system going in SiO2's GameSystemManager and
 *  does the host's part once: dresses one character and prints its shape.
 */
public class Main
{
    /**
     *  Registers the entity data, the world and the body configs that
     *  AppearanceSystem.initialize() looks up, and the appearance system.
     */
    public static GameSystemManager createSystems( BodyConfig... configs )
    {
        GameSystemManager systems = new GameSystemManager();
        // EntityData is registered first because the WorldManager constructor creates the world
        // entity in it.
        EntityData ed = systems.register( EntityData.class, new DefaultEntityData() );
        systems.register( WorldManager.class, new WorldManager(ed) );
        systems.register( BodyConfigIndex.class, new BodyConfigIndex(configs) );
        systems.register( AppearanceSystem.class, new AppearanceSystem() );
        return systems;
    }

    public static void main( String... args )
    {
        // Order matters here: BodyConfigIndex.find returns a race's first config when no body type
        // is given, so this character, which has no BodyType, gets the stout body, as
        // AppearanceSystemTest shows for elves.
        GameSystemManager systems = createSystems( new BodyConfig("human", "stout", "human-stout.blocks", "tunic"),
                                                   new BodyConfig("human", "slender", "human-slender.blocks", "robe") );
        systems.initialize();
        systems.start();

        EntityData ed = systems.get(EntityData.class);
        WorldManager world = systems.get(WorldManager.class);
        // Each config's clothing name needs a ClothingInfo design here; AppearanceSystemTest shows
        // that a missing design makes calculateBaseShape throw.
        for( String design : new String[] { "tunic", "robe" } ) {
            ed.setComponents( ed.createEntity(), new ClothingInfo(world.getWorldEntity(), design),
                              ShapeInfo.create(design + ".blocks", 1.0, ed) );
        }

        EntityId character = ed.createEntity();
        Race race = Race.create( "human", ed );
        HairColor hair = new HairColor( 0xff8040c0 );
        SkinColor skin = new SkinColor( 0xffe0b090 );
        ed.setComponents( character, race, hair, skin );

        // A shirt, and a cloak on the layer above it
        wear( ed, world, character, 0, 1 );
        wear( ed, world, character, 1, 2 );

        AppearanceSystem appearance = systems.get(AppearanceSystem.class);
        System.out.println( "Base shape: " + appearance.calculateBaseShape(race, hair, skin).toCompositeString() );

        // The character has no ShapeInfo until an update has built one, so the next line needs
        // this call.
        systems.update();
        System.out.println( "Character shape: " + ed.getComponent(character, ShapeInfo.class).getShapeName(ed) );

        systems.stop();
        systems.terminate();
    }

    /**
     * Stores a 4x4x4 cell array with one cell set at x = layer, then gives a new item entity
     * WornBy and a .fab shape named by the storage id, so the first call yields 1.fab.
     */
    private static void wear( EntityData ed, WorldManager world, EntityId wearer, int layer, int cell )
    {
        CellArray cells = new CellArray( 4, 4, 4 );
        cells.setCell( layer, 0, 0, cell );
        CellArrayId id = world.getCellArrayStorage().store(cells);
        ed.setComponents( ed.createEntity(), new WornBy(wearer, layer), ShapeInfo.create(id.toIdString() + ".fab", 1.0, ed) );
    }
}
