/*
 * Keeps each character's display shape in step with its race, body type, hair and skin colors and
 * worn clothing. A listener registered in start queues changes to those component types. update
 * drains the queue, maps each change to the entity whose appearance it affects, and calls
 * recalculate once per entity. The rebuilt ShapeName takes its model from the BodyConfig chosen by
 * race and body type, adds color entries, and adds one fabric entry naming a cell array that
 * merges all worn clothing cells. Its composite string is written back as the entity's ShapeInfo,
 * and initialize must run before start so the entity data and lookups exist.
 */
package zenratia.sim;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityChange;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityComponentListener;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.db.CellArrayId;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import zenratia.character.BodyConfig;
import zenratia.character.BodyConfigIndex;
import zenratia.es.BodyType;
import zenratia.es.ClothingInfo;
import zenratia.es.HairColor;
import zenratia.es.Race;
import zenratia.es.SkinColor;
import zenratia.es.WornBy;
import zenratia.fabric.ClothingAccumulator;
import zenratia.shape.ShapeName;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Creates the composite shape for display that is
 *  based on entity specific attributes like race, hair
 *  and skin color, and worn clothing.
 */
public class AppearanceSystem extends AbstractGameSystem
{
    static Logger log = LoggerFactory.getLogger(AppearanceSystem.class);
 
    private EntityData ed;
    
    /**
     * Parent entity under which default clothing designs are looked up by name.
     */
    private EntityId worldEntity;
    
    private WorldManager worldManager;
    private BodyConfigIndex bodyConfigs;
                
    private EntityChangeObserver entityListener = new EntityChangeObserver();   
    
    /**
     * The listener adds to this queue and processChanges drains it; the concurrent queue allows
     * additions from another thread while update polls.
     */
    private ConcurrentLinkedQueue<EntityChange> changes = new ConcurrentLinkedQueue<>();
    
    // The wearer of each worn item, by item, as of the last processed change.
    private Map<EntityId,EntityId> wearers = new HashMap<>();
    
    /**
     * Only these types are queued. ShapeInfo is not among them, so the ShapeInfo set by
     * recalculate does not queue a new change for the same entity.
     */
    private Set<Class> components = new HashSet<Class>(Arrays.asList( Race.class,
                                                                      BodyType.class,
                                                                      WornBy.class,
                                                                      SkinColor.class,
                                                                      HairColor.class ));   
    
    /**
     * Maps a design name to its parsed clothing shape and keeps it with no eviction. The same
     * instance goes to every caller and ends up in several shapes' add-on lists, so callers must
     * not change it.
     */
    private LoadingCache<String,ShapeName> baseClothes = CacheBuilder.newBuilder().build( new CacheLoader<String,ShapeName>() {
            public ShapeName load(String key) {
                return loadClothing(key);
            }
        });
 
    public AppearanceSystem()
    {
    }

    /**
     * Matches the exact class only, not subclasses, skips null arguments, returns the first match
     * and returns null when none matches.
     */
    protected <T extends EntityComponent> T find( Class<T> type, EntityComponent... components )
    {
        for( EntityComponent c : components ) {
            if( c == null )
                continue;
            if( c.getClass() == type ) {
                return type.cast(c);
            }
        }
        
        return null;    
    }

    // Collects race, body type and any color information and uses that
    // to map to the basic body, including its default clothing.
    public ShapeName calculateBaseShape( EntityComponent... components )
    {        
        log.info( "calculateBaseShape(" + Arrays.asList(components) + ")" );
     
        // Passing true adds the body's default clothing as an add-on, unlike recalculate, which
        // builds the outfit from worn items.
        ShapeName mainName = createBaseShape(true, components);
 
        // Don't try to apply other customizations like
        // spells and long-term temporary changes 
                
        return mainName;           
    }
    
    protected BodyConfig getBodyConfig( EntityComponent... components )
    {     
        Race race = find(Race.class, components);
        // A missing Race or BodyType passes a null id to the body config lookup.
        String raceId = race == null ? null : race.getTypeName(ed);
        
        BodyType body = find( BodyType.class, components );
        String bodyId = body == null ? null : body.getTypeName(ed);
        
        return bodyConfigs.find(raceId, bodyId);
    }
    
    // Builds the body shape with its color add-ons, optionally including
    // the body's default clothing.
    protected ShapeName createBaseShape( boolean includeDefaultClothing, EntityComponent... components )
    {
        log.info( "calculateBaseShape(" + Arrays.asList(components) + ")" );
        
        BodyConfig bodyConfig = getBodyConfig(components);        
        // Without a matching config there is no model to parse, so the caller gets an exception
        // instead of a shape.
        if( bodyConfig == null ) {
            throw new IllegalArgumentException( "No body config found for:" + Arrays.asList(components) );
        }
  
        // parse returns a new instance with its own add-on list, so the additions below do not
        // touch the config.
        ShapeName mainName = ShapeName.parse(bodyConfig.getModel());
                
        if( includeDefaultClothing ) {
            // Adds the cached shared instance from baseClothes; an unknown design makes the
            // loader's exception surface through getUnchecked.
            mainName.getAddOns().add( getClothing(bodyConfig.getClothing()) );
        }
                     
        // Color add-ons follow the argument order; recalculate passes hair before skin.
        for( EntityComponent comp : components ) {
            if( comp == null )
                continue;
            if( comp.getClass() == HairColor.class ) {
                int color = ((HairColor)comp).getColorArgb();
                // Masking drops alpha and %06x zero-pads six lowercase digits: ARGB 0xFF0080C0
                // gives name "0080c0" and type "hc".
                mainName.getAddOns().add( new ShapeName( "hc", String.format("%06x", color & 0xffffff) ) );   
            } else if( comp.getClass() == SkinColor.class ) {
                int color = ((SkinColor)comp).getColorArgb();
                mainName.getAddOns().add( new ShapeName( "sc", String.format("%06x", color & 0xffffff) ) );
            }            
        }
        
        return mainName;                
    }
       
    protected EntityId findClothingDesign( EntityId parent, String name )
    {
        ComponentFilter filter1 = Filters.fieldEquals( ClothingInfo.class, "parent", parent );
        ComponentFilter filter2 = Filters.fieldEquals( ClothingInfo.class, "name", name );
        
        // Matches only a ClothingInfo whose parent and name both equal the arguments; a null
        // result is handled by loadClothing.
        return ed.findEntity( Filters.and( ClothingInfo.class, filter1, filter2 ), ClothingInfo.class );
    }
    
    protected EntityId findDefaultClothingDesign( String name )
    {
        return findClothingDesign( worldEntity, name ); 
    }
 
    protected void initialize()
    {
        log.info( "initialize()" );
        ed = getSystem( EntityData.class, true );
        // The world manager is fetched before its world entity is read, and it also supplies the
        // cell array storage that buildOutfit uses later.
        worldManager = getSystem( WorldManager.class, true );
        
        worldEntity = worldManager.getWorldEntity();
        bodyConfigs = getSystem( BodyConfigIndex.class, true );
    }

    protected ShapeName getClothing( String designName )
    {
        return baseClothes.getUnchecked(designName); 
    }
    
    protected ShapeName loadClothing( String designName )
    {
        // Default designs are looked up under the world entity, not under any character.
        EntityId id = findDefaultClothingDesign(designName);
        if( id == null ) {
            throw new IllegalArgumentException( "No clothing found for:" + designName );
        }
        
        ShapeInfo shape = ed.getComponent( id, ShapeInfo.class );
        return ShapeName.parse( shape.getShapeName(ed) );
    }
  
    protected void terminate()
    {        
    }

    /**
     * Changes made before start are never seen, and the cast requires the entity data to be
     * observable.
     */
    public void start()
    {
        log.info( "start()" );
        
        ((ObservableEntityData)ed).addEntityComponentListener( entityListener );       
    }
 
    public void update( SimTime time )
    {
        // Process any changes that may require the appearance
        // to be recalculated.
        processChanges();
    }
 
    protected void processChanges()
    {
        // Skips the per-frame set allocation when nothing was queued.
        if( changes.isEmpty() )
            return;
 
        // A set means an entity touched by several changes in one update is rebuilt only once.
        Set<EntityId> recalculate = new HashSet<>();           
        EntityChange change = null;
        
        while( (change = changes.poll()) != null ) {
            
            Class type = change.getComponentType();
            
            // Clothing changes recalculate the wearer, not the item; a removal carries a null
            // component, so the former wearer comes from the wearers seen before.
            if( type == WornBy.class ) {
                WornBy comp = (WornBy)change.getComponent();
                EntityId former = wearers.remove( change.getEntityId() );
                if( former != null ) {
                    recalculate.add( former );
                }
                // Moving an item from A to B first queues A, the former wearer taken from the map,
                // and then records and queues B, so both outfits are rebuilt.
                if( comp != null && comp.getTarget() != null ) {
                    wearers.put( change.getEntityId(), comp.getTarget() );
                    recalculate.add( comp.getTarget() );
                }               
            } else if( type == Race.class || type == BodyType.class ) {
                // Body and color changes affect the entity that carries the component.
                recalculate.add( change.getEntityId() );
            } else if( type == HairColor.class ) {
                recalculate.add( change.getEntityId() );
            } else if( type == SkinColor.class ) {
                recalculate.add( change.getEntityId() );
            }
        }    
           
        if( !recalculate.isEmpty() ) {
            for( EntityId id : recalculate ) {
                // Each rebuild reads the current components, so the final state counts and not the
                // order of the changes.
                recalculate(id);
            }
        }
    }
 
    /**
     *  Rebuilds the composite shape of the entity from its race, body type, colors
     *  and worn clothing and sets it on the entity.
     */
    protected void recalculate( EntityId entity )
    {
        log.info( "recalculate(" + entity + ")" );
        
        Race race = ed.getComponent( entity, Race.class );
        if( race == null ) {
            // No longer a character, e.g. removed: there is no body to build.
            return;
        }
        BodyType bodyType = ed.getComponent( entity, BodyType.class );
        HairColor hairColor = ed.getComponent( entity, HairColor.class );
        SkinColor skinColor = ed.getComponent( entity, SkinColor.class );
        
        // Build the 'name' part.
        ShapeName main =  createBaseShape( false, race, bodyType, hairColor, skinColor );
        
        // Build the outfit      
        CellArrayId clothingId = buildOutfit(entity);        
        // With no worn clothing there is no fabric entry, so the shape is the bare body with its
        // colors.
        if( clothingId != null ) {
            main.getAddOns().add( new ShapeName( "fab", clothingId.toIdString() ) );
        }
        
        // Update the entity's shape
        ShapeInfo shape = ShapeInfo.create( main.toCompositeString(), 1.0, ed );
        // The composite lists add-ons first, e.g. "0080c0.hc,<skin>.sc,<id>.fab,<model>" when both
        // colors and clothing exist.
        log.info( "Setting entity:" + entity + " shape:" + main.toCompositeString() );
        // Replaces any earlier ShapeInfo on the entity.
        ed.setComponent( entity, shape );
    }
    
    protected CellArrayId buildOutfit( EntityId entity )
    {
        log.info( "buildOutfit(" + entity + ")" );
        List<Clothing> worn = getWornItems(entity);
        // Null tells recalculate to add no fabric entry.
        if( worn.isEmpty() ) {
            return null;
        }
        
        // Build a clothing accumulator such that the entire costume
        // would fit in it.
        ClothingAccumulator accumulator = new ClothingAccumulator( 32, 32, 32 );       
 
        // Items are added lowest layer first, in the order given by getWornItems.
        for( Clothing c : worn ) {
            ShapeName shape = ShapeName.parse( c.shape.getShapeName(ed) );
            log.info( "  shape:" + shape );
            
            // The name part of an item's shape is read as a cell array id, so flags and type are
            // ignored.
            CellArrayId cellArrayId = CellArrayId.fromString(shape.getName());
            log.info( "  id:" + cellArrayId );
            
            CellArray cells = worldManager.getCellArrayStorage().apply(cellArrayId);
            log.info( "  cells:" + cells );
            accumulator.addCells(cells);
        }
        
        // Now get the final result
        CellArrayId clothingId = worldManager.getCellArrayStorage().store(accumulator.getCells());
        log.info( "clothingId:" + clothingId );
        return clothingId;
    }
 
    /**
     *  Returns a list of worn items sorted by layer (low index) and
     *  secondary sorted by the entity id so that the order is stable. 
     *  Also filters out non-clothing. 
     */
    protected List<Clothing> getWornItems( EntityId entity )
    {
        List<Clothing> results = new ArrayList<>();
        
        // Selects items whose WornBy target is this entity.
        ComponentFilter filter = Filters.fieldEquals( WornBy.class, "target", entity );
        for( EntityId item : ed.findEntities( filter, WornBy.class ) ) {
            WornBy worn = ed.getComponent( item, WornBy.class );
            ShapeInfo shape = ed.getComponent( item, ShapeInfo.class );  
            // Skips items that lack a WornBy or a ShapeInfo at the moment they are read.
            if( worn == null || shape == null )
                continue;
            if( worn.getLayer() == -1 )
                continue; // not clothing
            
            Clothing c = new Clothing( item, worn, shape );
            // binarySearch returns minus the insertion point minus one when there is no match, so
            // -3 becomes 3 and then 2, the sorted insert position; this keeps the list ordered
            // after every add.
            int index = Collections.binarySearch( results, c );
            if( index < 0 ) {
                index = -index;
                index--;
            }
            results.add( index, c );
        }
     
        return results;
    }
    
    /**
     * Undoes the registration made in start.
     */
    public void stop()
    {
        ((ObservableEntityData)ed).removeEntityComponentListener( entityListener );
    } 
    
    private class EntityChangeObserver implements EntityComponentListener
    {
        public void componentChange( EntityChange change ) 
        {
            Class type = change.getComponentType();
            // Filters by component type so that only appearance-related changes are queued.
            if( components.contains(type) ) {
                log.info( "componentChange(" + change + ")" );
                changes.add( change );
            }           
        }
    }
 
    private class Clothing implements Comparable<Clothing>
    {
        private final EntityId entityId;
        private final WornBy wornBy;
        private final ShapeInfo shape;
        
        public Clothing( EntityId entityId, WornBy wornBy, ShapeInfo shape )
        {
            this.entityId = entityId;
            this.wornBy = wornBy;
            this.shape = shape;
        }
        
        /**
         * Orders by layer, then by entity id: layer 0, id 12 sorts before layer 1, id 5, and two
         * items on one layer sort by id.
         */
        public int compareTo( Clothing other )
        {
            if( this == other )
                return 0;                       
            int layer1 = wornBy.getLayer();
            int layer2 = other.wornBy.getLayer();
            
            int result = Integer.compare( layer1, layer2 );
            if( result != 0 )
                return result;
            return Long.compare( entityId.getId(), other.entityId.getId() );
        }
    } 
}
