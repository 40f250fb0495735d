// Stand-in for the block library's CellArrayId, which no package registry serves:
// only the members that zenratia calls.
package com.simsilica.mblock.db;

/**
 *  Identifies a stored CellArray; its id string is a decimal number.
 */
public class CellArrayId
{
    private final long id;

    CellArrayId( long id )
    {
        this.id = id;
    }

    public static CellArrayId fromString( String s )
    {
        return new CellArrayId( Long.parseLong(s) );
    }

    public String toIdString()
    {
        return Long.toString(id);
    }

    @Override
    public boolean equals( Object o )
    {
        return o instanceof CellArrayId && ((CellArrayId)o).id == id;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(id);
    }
}
