// Stand-in for the block library's CellArrayStorage, which no package registry serves:
// held in memory, with only the members that zenratia calls.
package com.simsilica.mblock.db;

import java.util.HashMap;
import java.util.Map;

import com.simsilica.mblock.CellArray;

/**
 *  Keeps cell arrays under ids of their own.
 */
public class CellArrayStorage
{
    private final Map<CellArrayId, CellArray> arrays = new HashMap<>();

    public CellArrayId store( CellArray cells )
    {
        // Nothing is ever removed, so the count gives a new id.
        CellArrayId id = new CellArrayId( arrays.size() + 1 );
        arrays.put( id, cells );
        return id;
    }

    public CellArray apply( CellArrayId id )
    {
        return arrays.get(id);
    }
}
