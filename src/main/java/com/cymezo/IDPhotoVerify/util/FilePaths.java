package com.cymezo.IDPhotoVerify.util;

import com.cymezo.IDPhotoVerify.config.Config;

/**
 * Working files of the crop-to-size tool: the photo being worked on and its cropped copy, in the
 * app's folder.
 */
public final class FilePaths {
    private FilePaths() {
    }

    public static final String photoPath = Config.INSTANCE.getBASE_FOLDER_NAME() + "/photo.jpg";
    public static final String cropPath = Config.INSTANCE.getBASE_FOLDER_NAME() + "/crop.jpg";
}
