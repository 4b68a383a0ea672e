/**
 * Holds the state of one moving game object as public fields read and written by other code. clear
 * switches it off and resets hp, count, the hit and blink flags and flipped, without touching
 * position; spawn activates it at a point with stage 1 and substage 0; respawnAt reactivates it at
 * a point and resets count, shotTimer and limit (to 100), while keeping hp and stage.
 */
public final class Mover
{
    public Mover()
    {
        clear();
    }

    public final void clear()
    {
        flipped = false;
        stopped = false;
        active = false;
        hp = 0;
        count = 0;
        blinking = false;
        invincible = false;
        hitFlashFrame = 0;
        hit = false;
    }

    public final void spawn(int sx, int sy)
    {
        active = true;
        stopped = false;
        x = sx;
        y = sy;
        count = 0;
        // spawn always starts at stage 1 with substage 0, whereas respawnAt leaves both as they
        // were.
        stage = 1;
        substage = 0;
        blinking = false;
        invincible = false;
        hitFlashFrame = 0;
        hit = false;
    }

    public final void respawnAt(int sx, int sy)
    {
        stopped = false;
        active = true;
        x = sx;
        y = sy;
        count = 0;
        shotTimer = 0;
        // Only respawnAt sets limit; spawn and clear leave it unchanged.
        limit = 100;
    }

    public int stage;
    public int x;
    public int y;
    public int limit;
    public int count;
    public int substage;
    public boolean blinking;
    public boolean invincible;
    public int hitFlashFrame;
    public boolean active;
    public boolean stopped;
    public boolean flipped;
    public boolean hit;
    public int hp;
    public int damage;
    public int speed;
    public int shotTimer;
    public int halfWidth;
    public int kind;
    public int halfHeight;
    public int dy;
    public int type;
    public int index;
    public int hitOffsetX;
    public int hitOffsetY;
    public int variant;
    public int moveDirection;
    public int dx;
    public int score;
    public int itemType;
    public int frame;
}
