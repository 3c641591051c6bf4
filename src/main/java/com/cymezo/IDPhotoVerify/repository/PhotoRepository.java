package com.cymezo.IDPhotoVerify.repository;

/**
 * Where the crop tool's photos are kept (the tool keeps a field of it; the paths are FilePaths').
 */
public class PhotoRepository {
}
