// The two rows of the title menu; GameCanvas reads only the length, to wrap the cursor.
public class MenuLabels
{
    /**
     * With two rows, up from START wraps to EXIT and down wraps back.
     */
    public static final String[] labels = {"START", "EXIT"};
}
