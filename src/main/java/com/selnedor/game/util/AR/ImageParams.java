/*
 * Size, row strides and direct-buffer copies of a camera image's luma plane and combined chroma
 * planes.
 */
package com.selnedor.game.util.AR;

import java.nio.ByteBuffer;

public class ImageParams
{
    int     width = 0;
    int     height = 0;

    ByteBuffer  y_buffer;
    int         y_pitch = 0;

    ByteBuffer  cb_cr_buffer;
    int         cb_cr_pitch = 0;
}
