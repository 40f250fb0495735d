// Stand-in for the physics library's ShapeInfo, which no package registry serves:
// only the members that zenratia calls.
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 *  The shape of an entity, its name kept as an id in the entity
 *  data's string index.
 */
public class ShapeInfo implements EntityComponent
{
    private final int shapeId;
    private final double scale;

    private ShapeInfo( int shapeId, double scale )
    {
        this.shapeId = shapeId;
        this.scale = scale;
    }

    public static ShapeInfo create( String shapeName, double scale, EntityData ed )
    {
        return new ShapeInfo( ed.getStrings().getStringId(shapeName, true), scale );
    }

    public String getShapeName( EntityData ed )
    {
        return ed.getStrings().getString(shapeId);
    }
}
