// Stand-in for the block library's CellArray, which no package registry serves:
// only the members that zenratia calls.
package com.simsilica.mblock;

/**
 *  A block of int cells, 0 meaning empty.
 */
public class CellArray
{
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int[] cells;

    public CellArray( int sizeX, int sizeY, int sizeZ )
    {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.cells = new int[sizeX * sizeY * sizeZ];
    }

    public int getSizeX()
    {
        return sizeX;
    }

    public int getSizeY()
    {
        return sizeY;
    }

    public int getSizeZ()
    {
        return sizeZ;
    }

    public int getCell( int x, int y, int z )
    {
        return cells[index(x, y, z)];
    }

    public void setCell( int x, int y, int z, int value )
    {
        cells[index(x, y, z)] = value;
    }

    private int index( int x, int y, int z )
    {
        return (z * sizeY + y) * sizeX + x;
    }
}
