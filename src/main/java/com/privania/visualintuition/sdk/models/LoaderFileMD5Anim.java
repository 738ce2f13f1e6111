package com.privania.visualintuition.sdk.models;

import org.rajawali3d.loader.md5.LoaderMD5Anim;
import org.rajawali3d.renderer.Renderer;

import java.io.File;

/**
 * Rajawali's MD5 animation loader reading an absolute file path (see LoaderFileMD5Mesh).
 */
public class LoaderFileMD5Anim extends LoaderMD5Anim {

    public LoaderFileMD5Anim(String animationName, Renderer renderer, String filePath) {
        super(animationName, renderer, filePath);
        mFile = new File(filePath);
    }
}
