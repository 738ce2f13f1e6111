package com.privania.visualintuition.sdk.models;

import org.rajawali3d.materials.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of one unzipped MD5 model: mesh and animation paths relative to the models directory, the
 * folder and names of its texture images, the shader names read from the mesh (one per sub-mesh)
 * and the materials made for them. tracerName is the name of the target that shows the model.
 */
public class Md5Model {

    private String meshPath;
    private String animPath;
    private String parentFileName;
    private String tracerName;
    private final List<String> textureName = new ArrayList<>();
    private final List<String> shader = new ArrayList<>();
    private final List<Material> materials = new ArrayList<>();

    public String getMeshPath() {
        return meshPath;
    }

    public void setMeshPath(String meshPath) {
        this.meshPath = meshPath;
    }

    public String getAnimPath() {
        return animPath;
    }

    public void setAnimPath(String animPath) {
        this.animPath = animPath;
    }

    public String getParentFileName() {
        return parentFileName;
    }

    public void setParentFileName(String parentFileName) {
        this.parentFileName = parentFileName;
    }

    public String getTracerName() {
        return tracerName;
    }

    public void setTracerName(String tracerName) {
        this.tracerName = tracerName;
    }

    public List<String> getTextureName() {
        return textureName;
    }

    public List<String> getShader() {
        return shader;
    }

    public List<Material> getMaterials() {
        return materials;
    }
}
