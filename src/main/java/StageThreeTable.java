// Plain stand-in stage data (the original data is not in the tree).
public class StageThreeTable
{
    // One row per entry of stageSpawnTimes[2], laid out as StageOneTable's rows.
    public static final int[][] entries = StageOneTable.rows(158, 23);

    /**
     * Row 59 has L = 12, so 41 values; row 144 has L = 6, so 23. The final-stage test meets row
     * 144.
     */
    static
    {
        // Mid-boss and final boss: come down, then sway left and right until killed.
        entries[59] = new int[] {80, -60, 12, 26, 26, 11, 40, 0, 9, 19, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 39, 0, 9, 39, 0, 10, 19, 0, 33, 0, 0};
        entries[144] = new int[] {80, -80, 6, 27, 27, 11, 40, 0, 9, 19, 0, 10, 39, 0, 9, 19, 0, 33, 0, 0, 33, 0, 0};
    }
}
