/*
 * Connects ARCore to the native game engine. initialize records device support, and
 * maybeEnableARFunctionality installs ARCore, checks the camera permission, and creates and
 * resumes a Session; pause, resume and terminate follow the activity lifecycle. Each
 * onBeforeNativeDrawFrame call makes an offscreen EGL context current, updates the session against
 * a camera texture, and copies the camera image, pose, intrinsics, light estimate and tracked
 * planes into an ARFrameInfo for nativeUpdateARFrameInfo. The session, the EGL context and the
 * frame state are shared fields, so draw calls do nothing until a session exists and has been
 * resumed.
 */
package com.selnedor.game.util.AR;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;
import android.widget.Toast;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.NotYetAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.selnedor.common.PermissionRequestCodes;
import com.selnedor.game.ge.GameEngineActivity;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ARSupport
{
    static final String TAG = ARSupport.class.getName();

    private GameEngineActivity gameActivity = null;
    CameraManager cameraManager;

    /**
     * Offscreen pbuffer context made current around each session update, so the camera texture and
     * Session.update have a GL context.
     */
    OfflineEGL mOfflineEGL = new OfflineEGL();
    boolean mARIsSupported = false;
    /**
     * Starts true so draw calls are ignored until resume runs.
     */
    boolean mARIsPaused = true;
    /**
     * Reset whenever a new session is created, so the camera texture is generated and attached on
     * the next draw.
     */
    boolean hasSetTextureNames = false;

    /**
     * Last display geometry given to the session; a different draw size triggers
     * setDisplayGeometry again.
     */
    int mWidth = 0;
    int mHeight = 0;

    /**
     * Created on demand in fillARFrameInfo and cleared at the end of a draw that gets past the
     * session update.
     */
    ARFrameInfo mARFrameInfo = null;
    /**
     * Set by the session update and read by fillARFrameInfo for updated planes, then cleared after
     * a successful update.
     */
    Frame mFrame;
    /**
     * Timestamp of the last copied camera image; an image with the same timestamp is skipped.
     */
    long mImgTimestamp = 0;

    /**
     * Cleared after the first INSTALL_REQUESTED result, so later requestInstall calls pass false.
     */
    private boolean mUserRequestedInstall = true;
    private Session  mSession = null;
    /**
     * Planes tracked across frames: added on any update that is not STOPPED and removed once
     * STOPPED; the HashSet keeps each plane once.
     */
    Collection<Plane> mPlaneAnchors;

    public ARSupport(GameEngineActivity ct)
    {
        gameActivity = ct;
    }

    public final boolean existsOnThisDevice()
    {
        return mARIsSupported;
    }

    /**
     * Must run before any draw reaches fillARFrameInfo, because that method uses mPlaneAnchors
     * created here.
     */
    public void initialize()
    {
        cameraManager = (CameraManager)gameActivity.getSystemService(Context.CAMERA_SERVICE);

        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(gameActivity);

        mARIsSupported = availability.isSupported();

        mPlaneAnchors = new HashSet<Plane>();
    }

    /**
     * Runs from resume before Session.resume, so the settings and camera config are reapplied on
     * every resume.
     */
    private void configureSession()
    {
        Config config = mSession.getConfig();

        // LATEST_CAMERA_IMAGE makes update return at once with the newest frame instead of waiting
        // for a new camera image.
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        config.setLightEstimationMode(Config.LightEstimationMode.AMBIENT_INTENSITY);

        if (  mSession.isDepthModeSupported(Config.DepthMode.AUTOMATIC))
        {
            config.setDepthMode(Config.DepthMode.AUTOMATIC);
        }
        else
        {
            config.setDepthMode(Config.DepthMode.DISABLED);
        }
        config.setGeospatialMode(Config.GeospatialMode.DISABLED);
        config.setInstantPlacementMode(Config.InstantPlacementMode.DISABLED);
        config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);

        mSession.configure(config);

        CameraConfig bestConfig = null;
        // Starts far above any real offset, so the first config always wins the first comparison.
        int best_config_vert_res_offset = 999999999;

        List<CameraConfig> cam_configs = mSession.getSupportedCameraConfigs();

        // Pick the camera config whose vertical resolution is closest to 720
        for (CameraConfig cc : cam_configs)
        {
            int vert_res_offset = Math.abs(cc.getImageSize().getHeight() - 720);

            // Strict less-than keeps the earliest of equally close configs; for example, heights
            // 480 (offset 240) and 1080 (offset 360) keep the 480 config.
            if (vert_res_offset < best_config_vert_res_offset)
            {
                bestConfig = cc;
                best_config_vert_res_offset = vert_res_offset;
            }
            else if (bestConfig == null)
            {
                bestConfig = cc;
            }
        }

        // With an empty config list, nothing is set, and onBeforeNativeDrawFrame creates the EGL
        // context at the draw size instead.
        if (bestConfig != null)
        {
            mSession.setCameraConfig(bestConfig);
            // Display geometry matches the camera image size with rotation 0 until the next frame
            // sets the surface's size.
            mWidth = bestConfig.getImageSize().getWidth();
            mHeight = bestConfig.getImageSize().getHeight();
            mSession.setDisplayGeometry(Surface.ROTATION_0, bestConfig.getImageSize().getWidth(), bestConfig.getImageSize().getHeight());

            // OfflineEGL.initialize returns at once if it was already initialized, so only the
            // first resume sizes the pbuffer.
            mOfflineEGL.initialize(bestConfig.getImageSize().getWidth(), bestConfig.getImageSize().getHeight());
        }
    }

    /**
     * Returns early on INSTALL_REQUESTED or a missing camera permission; only the transient case
     * re-posts itself, so the other cases need another call to finish creating the session.
     */
    public void maybeEnableARFunctionality()
    {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(gameActivity);
        // The checks below still run on this pass, so a transient result leaves mARIsSupported
        // false until a later pass gets the final answer.
        if (availability.isTransient())
        {
            // Re-query at 5Hz while compatibility is checked in the background.
            Handler handler = new Handler();
            handler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        maybeEnableARFunctionality();
                    }
                }, 200);
        }

        if (availability.isSupported())
        {
            mARIsSupported = true;

            if (mSession == null)
            {
                String message = "Failed to create AR session";

                try
                {
                    // INSTALL_REQUESTED means an install flow was started, and the session is
                    // created on a later call after it finishes.
                    switch (ArCoreApk.getInstance().requestInstall(gameActivity, mUserRequestedInstall))
                    {
                        case INSTALL_REQUESTED:
                            mUserRequestedInstall = false;
                            return;
                        default:
                            break;
                    }

                    // Without the permission, it returns with no session, and a later call creates
                    // it.
                    if ( !gameActivity.makeSurePermissionIsGranted(android.Manifest.permission.CAMERA, PermissionRequestCodes.PERMISSION_CAMERA_ACCESS_REQUEST_ID)) return;

                    mSession = new Session(gameActivity);
                    // A new session needs its camera texture name set again on the next draw.
                    hasSetTextureNames = false;
                    // resume configures and starts the session and reports a camera failure
                    // itself, so the message is cleared afterwards.
                    resume();
                    message = null;
                }
                catch (UnavailableApkTooOldException e)
                {
                    message = "Please update ARCore";
                }
                catch (UnavailableDeviceNotCompatibleException e)
                {
                    message = "This device does not support AR";
                }
                catch (UnavailableSdkTooOldException e)
                {
                    message = "Please update this app";
                }
                catch (UnavailableUserDeclinedInstallationException | UnavailableArcoreNotInstalledException e)
                {
                    message = "Please install ARCore";
                }
                catch (Exception e)
                {
                }

                // Any other exception keeps the default failure text, so every failed attempt
                // shows a toast.
                if (message != null)
                {
                    Toast.makeText(gameActivity,message, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        else
        {
            mARIsSupported = false;
        }
    }

    /**
     * Marks paused first, so draws stop even when no session exists.
     */
    public void pause()
    {
        mARIsPaused = true;
        if (mSession != null)
        {
            mSession.pause();
        }
    }

    /**
     * Clears the paused flag before trying; if the camera is unavailable, the session is dropped
     * and stays paused until maybeEnableARFunctionality creates a new one.
     */
    public void resume()
    {
        mARIsPaused = false;
        if (mSession != null)
        {
            try
            {
                configureSession();
                mSession.resume();
            }
            catch (CameraNotAvailableException e)
            {
                Toast.makeText(gameActivity, "Camera not available. try restarting app.", Toast.LENGTH_LONG).show();
                mSession = null;
                mARIsPaused = true;
            }
        }
    }

    /**
     * After this, draws do nothing until a new session exists; the EGL objects can be created
     * again later.
     */
    public void terminate()
    {
        if (mSession != null)
        {
            mSession.close();
            mSession = null;
        }

        mOfflineEGL.terminate();
    }

    /**
     * Creates an external OES texture with linear filtering for ARCore's camera image and returns
     * 0 if any GL step reports an error. A current GL context is required, which
     * onBeforeNativeDrawFrame provides by activating mOfflineEGL first.
     */
    private final int generateARTextureId()
    {
        int[] tex = {0};

        GLES20.glGenTextures(1, tex, 0);

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR)
        {
            return 0;
        }

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR)
        {
            return 0;
        }

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR)
        {
            return 0;
        }

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR)
        {
            return 0;
        }

        return tex[0];
    }

    /**
     * Converts a unit quaternion to three angles in radians, with q0 as the scalar part; for
     * example, w=0.7071 and z=0.7071 (90 degrees about z) give yaw=atan2(0,1)=0, pitch=asin(0)=0
     * and roll=atan2(1,0)=pi/2.
     */
    private Euler quaternionToEuler(float w, float x, float y, float z)
    {
        Euler euler = new Euler();

        float q0 = w;
        float q1 = x;
        float q2 = y;
        float q3 = z;

        float q1_sq = q1 * q1;
        float q2_sq = q2 * q2;
        float q3_sq = q3 * q3;
        float q0_sq = q0 * q0;

        euler.yaw = Math.atan2(2 * (q0 * q1 + q2 * q3), (q0_sq - q1_sq - q2_sq + q3_sq));
        euler.pitch = Math.asin(-2 * (q1 * q3 - q0 * q2));
        euler.roll = Math.atan2(2 * (q0 * q3 + q1 * q2), (q0_sq + q1_sq - q2_sq - q3_sq));

        return euler;
    }

    /**
     * Returns true only when a new camera image was copied. It returns false for a null frame, a
     * repeated timestamp or an image that is not yet available, and in those cases the pose,
     * matrices and planes are not filled.
     */
    private boolean fillARFrameInfo(Frame frame)
    {
        boolean success = false;

        if (frame == null) return success;

        // Because each draw clears mARFrameInfo, this usually creates a new object, whose fresh
        // ImageParams makes the buffer null checks below allocate again.
        if (mARFrameInfo == null)
        {
            mARFrameInfo = new ARFrameInfo();
        }

        Image image = null;

        try
        {
            try
            {
                image = frame.acquireCameraImage();

                // Same camera image as last time: nothing new to report
                if (image.getTimestamp() == mImgTimestamp)
                {
                    // Returning here still closes the image in the finally block.
                    return false;
                }

                mImgTimestamp = image.getTimestamp();

                // For example, 1280x720 gives about 1.778.
                mARFrameInfo.camera_aspect_x_to_y = image.getWidth() / (float)image.getHeight();

                mARFrameInfo.image_params.width = image.getWidth();
                mARFrameInfo.image_params.height = image.getHeight();
                // The row stride can exceed the width, and native code needs it to step from row
                // to row.
                mARFrameInfo.image_params.y_pitch = image.getPlanes()[0].getRowStride();

                if (mARFrameInfo.image_params.y_buffer == null)
                {
                    // put copies from the plane buffer's position to its limit, and throws
                    // BufferOverflowException if a later plane is larger than this buffer; that
                    // exception ends the draw in onBeforeNativeDrawFrame's catch.
                    mARFrameInfo.image_params.y_buffer = ByteBuffer.allocateDirect(image.getPlanes()[0].getBuffer().capacity());
                }
                mARFrameInfo.image_params.y_buffer.position(0);
                mARFrameInfo.image_params.y_buffer.put(image.getPlanes()[0].getBuffer());

                mARFrameInfo.image_params.cb_cr_pitch = image.getPlanes()[1].getRowStride();

                // Cb and Cr planes are copied back to back into one buffer, Cb first, so it is
                // sized to hold both.
                int capacity = image.getPlanes()[1].getBuffer().capacity() + image.getPlanes()[2].getBuffer().capacity();

                if (mARFrameInfo.image_params.cb_cr_buffer == null)
                {
                    mARFrameInfo.image_params.cb_cr_buffer = ByteBuffer.allocateDirect(capacity);
                }
                mARFrameInfo.image_params.cb_cr_buffer.position(0);
                mARFrameInfo.image_params.cb_cr_buffer.put(image.getPlanes()[1].getBuffer());
                mARFrameInfo.image_params.cb_cr_buffer.put(image.getPlanes()[2].getBuffer());

                success = true;
            }
            catch (NotYetAvailableException e)
            {
                // No camera image yet, which is common on the first frames after resume, so the
                // frame is skipped.
                e.printStackTrace();
                return false;
            }
        }
        finally
        {
            if (image != null)
            {
                image.close();
            }
        }

        // Pose and intrinsics are read only after the image copy succeeded.
        Camera camera = frame.getCamera();

        if (camera != null)
        {
            camera.getViewMatrix(mARFrameInfo.camera_view_matrix, 0);

            float[] rotationQuaternion = camera.getPose().extractRotation().getRotationQuaternion();

            // ARCore orders the quaternion x, y, z, w, so w is passed first as the scalar part.
            mARFrameInfo.camera_euler = quaternionToEuler(rotationQuaternion[3], rotationQuaternion[0], rotationQuaternion[1], rotationQuaternion[2]);
            mARFrameInfo.camera_pos = camera.getPose().getTranslation();
        }

        CameraIntrinsics cameraIntrinsics = camera.getImageIntrinsics();
        int[] cameraImageDimensions = cameraIntrinsics.getImageDimensions();

        float focal_length;
        int pixel_size = 0;

        // Uses the focal length and pixel count of the longer side; for example, a 640x480 image
        // takes fx and 640.
        if (cameraImageDimensions[0] > cameraImageDimensions[1])
        {
            focal_length = cameraIntrinsics.getFocalLength()[0];
            pixel_size = cameraImageDimensions[0];
        }
        else
        {
            focal_length = cameraIntrinsics.getFocalLength()[1];
            pixel_size = cameraImageDimensions[1];
        }

        // Angle of view in radians along the longer image side
        float angle_of_view = (float) (2.0 * Math.atan((pixel_size / 2.0f) / focal_length));

        // For example, 640 px and a focal length of 500 give 2*atan(0.64), about 1.139 rad (about
        // 65 degrees).
        mARFrameInfo.vert_fov = angle_of_view;
        // The near plane is 0.01 and the far plane is 100, in ARCore world units (meters).
        frame.getCamera().getProjectionMatrix(mARFrameInfo.camera_proj_matrix, 0, 0.01f, 100.0f);

        // mFrame is the frame just passed in; updated trackables cover only this frame, so
        // mPlaneAnchors carries planes across frames.
        for (Plane plane : mFrame.getUpdatedTrackables(Plane.class))
        {
            if (plane.getTrackingState() == TrackingState.STOPPED)
            {
                mPlaneAnchors.remove(plane);
            }
            else
            {
                mPlaneAnchors.add(plane);
            }
        }

        // The arrays are rebuilt in set iteration order, and index i pairs a plane's center height
        // with its hashCode as id; with no planes, they stay null on a fresh ARFrameInfo.
        if ( !mPlaneAnchors.isEmpty())
        {
            float floor_height = 1000000.0f;

            int count = mPlaneAnchors.size();
            int i = 0;

            mARFrameInfo.planes = new float[count];
            mARFrameInfo.planes_ids = new long[count];

            for (Plane plane : mPlaneAnchors)
            {
                mARFrameInfo.planes[i] = plane.getCenterPose().ty();
                mARFrameInfo.planes_ids[i++] = plane.hashCode();
                float height = plane.getCenterPose().ty();

                if (height < floor_height) floor_height = height;
            }
        }

        return success;
    }

    /**
     * Does nothing without a resumed session or with a zero dimension. It switches to the
     * offscreen context for texture creation and the session update, restores the previous context
     * in finally, then passes the filled info to native code.
     */
    public void onBeforeNativeDrawFrame(int width, int height)
    {
        if (mSession == null || mARIsPaused || width == 0 || height == 0) return;

        if ( !mOfflineEGL.isInitialized())
        {
            // Creates the context at draw size only if configureSession did not already create it.
            mOfflineEGL.initialize(width, height);
        }

        mOfflineEGL.activate();

        // Every size change is pushed to the session, and rotation is always reported as 0.
        if (mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;
            mSession.setDisplayGeometry(Surface.ROTATION_0, mWidth, mHeight);
        }

        // The texture name is set once per session.
        if ( !hasSetTextureNames)
        {
            // A result of 0 is passed on as is and the flag is still set, so generation is tried
            // again only with a new session.
            int textureId = generateARTextureId();

            mSession.setCameraTextureName(textureId);

            hasSetTextureNames = true;
        }

        boolean filledARFrameInfo = false;

        try
        {
            // update needs a current GL context with the camera texture already set, which the
            // steps above provide.
            mFrame = mSession.update();

            filledARFrameInfo = fillARFrameInfo(mFrame);

            LightEstimate lightEstimate = mFrame.getLightEstimate();
            // Raises pixel intensity to 2.2 and divides by 0.18; for example, 0.5 gives 0.2176 /
            // 0.18, about 1.21.
            float intensity = (float) (Math.pow(lightEstimate.getPixelIntensity(), 2.2) / 0.18);
            mARFrameInfo.light_intensity = intensity;

            // Fills the four-element array in place with the RGB scale factors and pixel
            // intensity.
            lightEstimate.getColorCorrection(mARFrameInfo.light_color_correction, 0);

            mFrame = null;
        }
        catch (Exception ex)
        {
            // Any failure skips the native update for this frame and keeps mARFrameInfo, so the
            // next call reuses it.
            return;
        }
        finally
        {
            // Restores the previously current context on every path, including the early return.
            mOfflineEGL.deactivate();
        }

        // Native code receives only frames with a newly copied image; light values computed for a
        // repeated image are discarded.
        if (filledARFrameInfo)
        {
            nativeUpdateARFrameInfo(mARFrameInfo);
        }

        // Dropping the object gives the next frame a new ARFrameInfo, so Java does not write again
        // to the one native code received.
        mARFrameInfo = null;
    }

    public native boolean nativeIsAREnabled();
    public native void nativeUpdateARFrameInfo(ARFrameInfo frame_info);
}
