/*
 * Lets the game pick a gallery image, crop it to a square bitmap, save it as a PNG at a path the
 * caller chooses, and then tell native code where the file is. pickImageAndSaveToFile stores the
 * destination path and starts a pick chooser. The owner activity has to forward its results into
 * onActivityResult, which handles two round trips in order. A pick result launches a crop
 * activity. A crop result writes the bitmap to the stored path and posts nativeOnImagePicked to
 * the GL surface. The stored destination path is the only state carried between the two steps.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImagePicker {

    private final static String TAG = "ImagePicker";
    /**
     * Request codes that let onActivityResult tell which step a returning result belongs to: the
     * pick or the crop.
     */
    private final static int RC_PICK_IMAGE = 20302;
    private final static int RC_CROP_IMAGE = 20303;

    /**
     * Set by pickImageAndSaveToFile and read when the crop result arrives; while it is null, crop
     * results are not handled and onActivityResult returns false.
     */
    private String m_picked_image_destination_path;
    private final GameActivityBaseCore m_owner_activity;

    public ImagePicker(GameActivityBaseCore owner_activity)
    {
        m_picked_image_destination_path = null;
        m_owner_activity = owner_activity;
    }

    private void copy(String pathFrom, String pathTo) throws IOException {
        FileInputStream fromFile = new FileInputStream(pathFrom);
        FileOutputStream toFile = new FileOutputStream(pathTo);
        FileChannel fromChannel = fromFile.getChannel();
        FileChannel toChannel = toFile.getChannel();
        fromChannel.transferTo(0, fromChannel.size(), toChannel);
        fromFile.close();
        toFile.close();
    }


    /**
     * Returns true when the result belonged to this picker and false otherwise, including when
     * there is no owner activity. A crop result that yields no bitmap, or whose file write fails,
     * still returns true, but nothing is saved and native code is not notified.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_owner_activity == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RC_PICK_IMAGE && data != null && data.getData() != null) {
            Uri _uri = data.getData();

            // User had pick an image.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(_uri, "image/*");
            // These extras ask for a 1:1 crop scaled to 256x256 pixels, returned inline as a
            // Bitmap extra rather than written to a Uri.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);
            // Checks that some activity can handle the crop action before starting it, because
            // starting an intent that no activity handles throws ActivityNotFoundException.
            java.util.List<ResolveInfo> list = m_owner_activity.getPackageManager().queryIntentActivities(intent, 0);

            boolean isIntentSafe = list.size() > 0;
            if (!isIntentSafe) {
                Toast.makeText(m_owner_activity, "Cannot find image crop app", Toast.LENGTH_SHORT).show();
            }
            else {
                // Start the activity - the code will return here when it's done
                m_owner_activity.startActivityForResult(intent, RC_CROP_IMAGE);
            }
        }
        else
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CROP_IMAGE && data != null && m_picked_image_destination_path != null) {
            // cropped image comes back as a Bitmap extra; without one nothing was picked
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                return true;
            }

            //create a file to write bitmap data
            File f = new File(m_picked_image_destination_path);
            File f_parent;
            // Parent directories are only created when the target does not exist yet; the result
            // of mkdirs is not checked, so a failure shows up as the FileNotFoundException caught
            // below.
            if (!f.exists()) {
                String parentPath = f.getParent();
                if (parentPath != null) {
                    f_parent = new File(parentPath);
                    if (!f_parent.exists()) {
                        f_parent.mkdirs();
                    }
                }
            }

            //write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }

            // Only the path is handed over, not the bitmap; native code reads the saved file
            // itself, on the GL surface thread.
            m_owner_activity.runOnGlSurface(new Runnable() {
                public void run() {
                    nativeOnImagePicked(m_picked_image_destination_path);
                }
            });
        }
        else {
            // Reached for other request codes, cancelled results, null data, or a crop result that
            // arrives with no stored destination path.
            return false;
        }
        return true;
    }

    public native void nativeOnImagePicked(String a_result_path);

    /**
     * A null or empty destination is ignored: no activity is started and no callback ever fires.
     * If no activity can handle the chooser, the exception message is shown as a toast instead.
     */
    public void pickImageAndSaveToFile(String a_destination_path)
    {
        if (m_owner_activity == null) {
            return;
        }
        if (a_destination_path != null && !a_destination_path.isEmpty()) {
            m_picked_image_destination_path = a_destination_path;
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("scaleType", "centerCrop");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // The chooser lets the user choose the gallery app, and the read-grant flag lets
                // this app open the returned content Uri.
                Intent chooser = Intent.createChooser(intent, "pick image")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                m_owner_activity.startActivityForResult(chooser, RC_PICK_IMAGE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(m_owner_activity, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
