/*
 * Mutable position of one aurora sprite, updated in place by Aurora2.draw.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

public class AuroraFragment2
{
    protected float x;
    protected int y;

    public AuroraFragment2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
