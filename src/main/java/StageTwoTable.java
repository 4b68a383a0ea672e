// Plain stand-in stage data (the original data is not in the tree).
public class StageTwoTable
{
    // One row per entry of stageSpawnTimes[1], laid out as StageOneTable's rows.
    public static final int[][] entries = StageOneTable.rows(156, 13);

    /**
     * Both rows have L = 4, so 5 + 12 = 17 values each.
     */
    static
    {
        // Mid-boss and final boss: come down, then sway left and right until killed.
        entries[61] = new int[] {80, -60, 4, 15, 15, 11, 60, 0, 9, 29, 0, 10, 29, 0, 33, 0, 0};
        entries[139] = new int[] {80, -80, 4, 18, 18, 11, 70, 0, 9, 29, 0, 10, 29, 0, 33, 0, 0};
    }
}
