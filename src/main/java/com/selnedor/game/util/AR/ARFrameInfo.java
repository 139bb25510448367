/*
 * Holds one frame's camera pose, matrices, field of view, image copy, light estimate and plane
 * heights, filled by ARSupport and handed to native code.
 */
package com.selnedor.game.util.AR;

import android.graphics.Color;

public class ARFrameInfo
{
    float camera_aspect_x_to_y;
    float vert_fov;

    float[] camera_pos;
    Euler   camera_euler;
    float[] camera_proj_matrix = new float[16];
    float[] camera_view_matrix = new float[16];

    ImageParams image_params = new ImageParams();

    float   light_intensity;
    Color   ambient_light_color;
    float[] light_color_correction = new float[4];

    float[] planes;
    long[]  planes_ids;
}
