package zenratia.fabric;

import com.simsilica.mblock.CellArray;

/**
 *  Lays worn pieces over each other: each non-empty cell of a later
 *  piece replaces the cell beneath it.
 */
public class ClothingAccumulator
{
    private final CellArray cells;

    public ClothingAccumulator( int sizeX, int sizeY, int sizeZ )
    {
        // The size is fixed here, and pieces are clipped to it.
        this.cells = new CellArray( sizeX, sizeY, sizeZ );
    }

    /**
     *  Empty cells of the piece leave what is beneath; cells outside
     *  either array are skipped.
     */
    public void addCells( CellArray piece )
    {
        // Only the overlap of both sizes is copied, so a larger piece is clipped and a smaller one
        // leaves the rest untouched.
        int sizeX = Math.min( piece.getSizeX(), cells.getSizeX() );
        int sizeY = Math.min( piece.getSizeY(), cells.getSizeY() );
        int sizeZ = Math.min( piece.getSizeZ(), cells.getSizeZ() );
        for( int z = 0; z < sizeZ; z++ ) {
            for( int y = 0; y < sizeY; y++ ) {
                for( int x = 0; x < sizeX; x++ ) {
                    int value = piece.getCell(x, y, z);
                    // Zero means empty, so a later piece can never clear a cell beneath it.
                    if( value != 0 ) {
                        cells.setCell(x, y, z, value);
                    }
                }
            }
        }
    }

    public CellArray getCells()
    {
        // This is the live array that later addCells calls keep changing.
        return cells;
    }
}
