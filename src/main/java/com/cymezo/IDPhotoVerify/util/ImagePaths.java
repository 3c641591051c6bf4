package com.cymezo.IDPhotoVerify.util;

/**
 * The local picture that an order made from own photos pays for: the crop tool's result.
 */
public final class ImagePaths {
    private ImagePaths() {
    }

    public static final String LOCAL_IMAGE_PATH = FilePaths.cropPath;
}
