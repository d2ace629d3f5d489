package com.raldeza.walkingobjectslwp.theme.moonnight;

public class AuroraFragment
{
    /**
     * Updated in place by Aurora.draw every frame.
     */
    protected int x;
    protected int y;
    protected int len;

    public AuroraFragment(int x, int y, int len)
    {
        this.x = x;
        this.y = y;
        this.len = len;
    }
}
