/*
 * Bundles one target's local file paths with values copied from its Target model (name, call
 * actions, scale, rotation and aspect-ratio flag) and keeps the Target itself. The constructor is
 * package-private, so only code in this package, such as TargetProcessor, creates instances, each
 * from three local files. Every field is set once in the constructor, and there are no setters.
 */
package com.privania.visualintuition.sdk.files;

import com.privania.visualintuition.sdk.apis.campaign.models.CallAction;
import com.privania.visualintuition.sdk.apis.campaign.models.Rotation;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;

import java.io.File;
import java.util.List;

public class TrackableTarget {
    private final String name;
    private final String rgbPath;
    private final String alphaPath;
    /**
     * The same list instance the Target returns, not a copy.
     */
    private final List<CallAction> callActions;
    private final float scale;
    private final Rotation rotation;
    private final Integer maintainAspectRatio;
    private final Target target;
    private String modelZipPath;

    /**
     * Every argument is dereferenced, so none may be null. Paths are stored as absolute, so they
     * do not depend on the working directory.
     */
    TrackableTarget(Target t, File rgb, File alpha, File model) {
        target          = t;
        name            = t.getName();
        rgbPath         = rgb.getAbsolutePath();
        alphaPath       = alpha.getAbsolutePath();
        modelZipPath    = model.getAbsolutePath();
        callActions     = t.getCallActions();
        scale           = t.getScale();
        rotation        = t.getRotation();
        maintainAspectRatio = t.getMaintainAspectRatio();
    }

    public String getName() {
        return name;
    }

    public String getRgbPath() {
        return rgbPath;
    }

    public String getAlphaPath() {
        return alphaPath;
    }

    public List<CallAction> getCallActions() {
        return callActions;
    }

    public float getScale() {
        return scale;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Integer getMaintainAspectRatio(){
        return maintainAspectRatio;
    }

    public Target getTarget() {
        return target;
    }

    public String getModelZipPath() {
        return modelZipPath;
    }
}
