/*
 * Bundles one camera frame's image data with camera pose, projection, ambient light and aspect
 * ratio.
 */
package com.selnedor.paperbin;

import android.graphics.Color;

public class ARFrameInfo
{
	ImageParams image_params;
	float camera_proj_matrix[];
	Euler camera_euler;
	float camera_pos[];
	Color ambient_light_color;
	float camera_aspect_x_to_y;

	public ARFrameInfo()
	{
		image_params = new ImageParams();
		// Sixteen floats hold a 4x4 matrix; the other references stay null until assigned.
		camera_proj_matrix = new float[16];
	}
}
