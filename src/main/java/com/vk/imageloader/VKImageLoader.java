package com.vk.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import io.reactivex.Observable;

public class VKImageLoader {

    /** Whether the image of the url is in the memory or disk cache already. */
    public static boolean isCached(String url) {
        Uri uri = Uri.parse(url);
        return FrescoWrapper.getImagePipeline().isInBitmapMemoryCache(uri)
                || FrescoWrapper.getImagePipeline().isInDiskCacheSync(uri);
    }

    /** The image at [uri], decoded by the image pipeline; an error when it can't be had. */
    public static Observable<Bitmap> getBitmap(Uri uri) {
        return Observable.create(emitter -> FrescoWrapper.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), null)
                .subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null) {
                            emitter.onError(new IllegalStateException("no image at " + uri));
                            return;
                        }
                        // the pipeline recycles its bitmap once this returns
                        emitter.onNext(bitmap.copy(bitmap.getConfig(), false));
                        emitter.onComplete();
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        Throwable cause = dataSource.getFailureCause();
                        emitter.onError(cause != null ? cause : new IllegalStateException("no image at " + uri));
                    }
                }, CallerThreadExecutor.getInstance()));
    }

    /** The drawable [res] drawn into a bitmap of its own size. */
    public static Observable<Bitmap> getBitmapFromResource(int res, Resources resources) {
        return Observable.fromCallable(() -> {
            Drawable drawable = resources.getDrawable(res, null);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        });
    }
}
