/*
 * Holds four distinct, consecutive integer constants used as request identifiers, so each request
 * can be told apart by the value it carries.
 */
package com.selnedor.common;

public class PermissionRequestCodes
{
    public final static int SHARE_WRITE_EXTERNAL_STORAGE_REQUEST_ID 	= 0x622C;
    public final static int EMAIL_WRITE_EXTERNAL_STORAGE_REQUEST_ID 	= 0x622D;
    public final static int PERMISSION_POST_NOTIFICATION_REQUEST_ID 	= 0x622E;
    public final static int PERMISSION_CAMERA_ACCESS_REQUEST_ID 	    = 0x622F;
}
