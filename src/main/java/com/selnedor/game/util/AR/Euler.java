/*
 * Yaw, pitch and roll in radians, computed from a rotation quaternion.
 */
package com.selnedor.game.util.AR;

public class Euler
{
    double   yaw;
    double pitch;
    double roll;
}
