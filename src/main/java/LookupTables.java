// Plain stand-in stage data (the original data is not in the tree): all-zero background tile maps.
public class LookupTables
{
    // Tile maps of stages 1, 2 and 3, 11 tiles a row; [row * 11 + col] is a tile id of the sheet.
    public static final int[] stage1TileMap = new int[1111];
    /**
     * Each length is whole rows of 11: 1111, 1188 and 1221 are 101, 108 and 111 rows.
     */
    public static final int[] stage2TileMap = new int[1188];
    public static final int[] stage3TileMap = new int[1221];
}
