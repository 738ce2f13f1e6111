package com.privania.visualintuition.sdk.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.activities.WonderWomanView;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.entity.ImageEntity;
import com.privania.visualintuition.sdk.entity.Layer;
import com.privania.visualintuition.sdk.views.MotionView;

import java.io.File;

/**
 * A tap on one of the accessories (0 sword, 1 shield, 2 lasso) puts its image on the moving
 * layer and switches to picture adjusting mode, where the user places it before taking the photo.
 * Accessories already placed stay on the layer.
 */
public class OnWonderWomanItemClickListener implements View.OnClickListener {

    private final VICameraActivity activity;
    private final int item;

    public OnWonderWomanItemClickListener(VICameraActivity activity, int item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        final WonderWomanView wonderWomanView = activity.getViCameraActivityView().getWonderWomanView();
        final File file = getItemFile(wonderWomanView.getTarget());
        // Images are downloaded in the background; until this one has arrived the tap does nothing.
        if (file == null || !file.exists()) {
            return;
        }
        wonderWomanView.switchToPictureAdjustingMode();
        final MotionView motionView = wonderWomanView.getSilhouetteIv();
        // Posted so the entity is sized from the layer once it is laid out and visible.
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    return;
                }
                motionView.addEntity(new ImageEntity(new Layer(), bitmap,
                        motionView.getWidth(), motionView.getHeight()));
            }
        });
    }

    private File getItemFile(Target target) {
        if (target == null) {
            return null;
        }
        switch (item) {
            case 0:
                return target.getSwordFile();
            case 1:
                return target.getShieldFile();
            case 2:
                return target.getLassoFile();
            default:
                return null;
        }
    }
}
