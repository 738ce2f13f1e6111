package com.privania.visualintuition.sdk.models;

import org.rajawali3d.loader.md5.LoaderMD5Mesh;
import org.rajawali3d.renderer.Renderer;

import java.io.File;

/**
 * Rajawali's MD5 mesh loader reading an absolute file path. The library's own String constructor
 * resolves the path against the external storage root, which is not where the models are
 * unzipped.
 */
public class LoaderFileMD5Mesh extends LoaderMD5Mesh {

    public LoaderFileMD5Mesh(Renderer renderer, String filePath) {
        super(renderer, filePath);
        mFile = new File(filePath);
    }
}
