/*
 * Holds three rotation angles, roll, yaw and pitch, as doubles.
 */
package com.selnedor.paperbin;

public class Euler
{
	double roll;
	double yaw;
	double pitch;
}
