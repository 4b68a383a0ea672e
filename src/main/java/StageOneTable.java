// Plain stand-in stage data (the original data is not in the tree).
public class StageOneTable
{
    // One row per entry of stageSpawnTimes[0]: x, y, last state L, enemy kind, item, then per
    // state s = 1..L its move code, ticks and shot pattern.
    public static final int[][] entries = rows(177, 3);

    /**
     * A row holds 5 + 3 * L values; row 60 has L = 10, so 35. The tests meet the bosses at rows 60
     * and 139.
     */
    static
    {
        // Mid-boss and final boss: come down, then sway left and right until killed.
        entries[60] = new int[] {80, -60, 10, 5, 5, 11, 60, 0, 9, 29, 0, 10, 59, 0, 9, 59, 0, 10, 59, 0, 9, 59, 0, 10, 59, 0, 9, 59, 0, 10, 29, 0, 33, 0, 0};
        entries[139] = new int[] {80, -80, 13, 6, 6, 11, 40, 0, 33, 20, 0, 9, 19, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 19, 0, 33, 0, 0};
    }

    // Ordinary rows of enemy kind: they come down 6 px a tick and leave; every third row fires one
    // aimed shot after about 41 ticks, and every tenth drops an item.
    static int[][] rows(int count, int kind)
    {
        int[][] table = new int[count][];
        for (int r = 0; r < count; r++)
        {
            // r % 5 cycles five lanes: x = -40, 10, 60, 110, 160.
            int x = -40 + 50 * (r % 5);
            int item = 0;
            if (r % 10 == 7)
            {
                // Rows 7, 17, ..., 47 drop items 1 to 5; row 57 starts again at 1.
                item = (r / 10) % 5 + 1;
            }
            if (r % 3 == 2)
            {
                // L = 2: 40 ticks with shot pattern 5, then 49 ticks with none.
                table[r] = new int[] {x, -70, 2, kind, item, 2, 40, 5, 2, 49, 0};
            }
            else
            {
                table[r] = new int[] {x, -70, 1, kind, item, 2, 90, 0};
            }
        }
        return table;
    }
}
