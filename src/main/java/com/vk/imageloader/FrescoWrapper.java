/*
 * Forwards to Fresco's static entry points. Callers reach the controller builder through the
 * shared instance, and the pipeline and its factory through static calls.
 */
package com.vk.imageloader;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

/** The image pipeline that the Application initializes (Fresco). */
public class FrescoWrapper {
    public static final FrescoWrapper instance = new FrescoWrapper();

    /**
     * Fresco hands out a new builder on each call, so builders are not shared between callers.
     */
    public PipelineDraweeControllerBuilder newControllerBuilder() {
        return Fresco.newDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return Fresco.getImagePipeline();
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return Fresco.getImagePipelineFactory();
    }
}
