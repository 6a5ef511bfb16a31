// Stand-in for Glide's DrawableRequestBuilder, the request chain: loads on a background thread, decodes with BitmapFactory, shows on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawableRequestBuilder<ModelType> {
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    // The latest request of each view (main thread only): an older one finishing later is dropped.
    private static final Map<ImageView, DrawableRequestBuilder<?>> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final ModelType model;
    private int width;
    private int height;
    private boolean centerCrop;
    private Drawable placeholder;
    private int error;
    private RequestListener<? super ModelType, GlideDrawable> listener;

    DrawableRequestBuilder(Context context, ModelType model) {
        this.context = context;
        this.model = model;
    }

    /** Decodes at about this size (sampled down); a size of zero or less keeps the original. */
    public DrawableRequestBuilder<ModelType> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Center crop: the bitmap is cut to exactly the requested size. */
    public DrawableRequestBuilder<ModelType> centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Don't animate: this loader never fades images in, so there is nothing to switch off. */
    public DrawableRequestBuilder<ModelType> dontAnimate() {
        return this;
    }

    public DrawableRequestBuilder<ModelType> placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** The drawable resource shown when the load fails. */
    public DrawableRequestBuilder<ModelType> error(int error) {
        this.error = error;
        return this;
    }

    public DrawableRequestBuilder<ModelType> listener(RequestListener<? super ModelType, GlideDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView view) {
        final Target<GlideDrawable> target = new Target<>(view);
        final Handler main = new Handler(Looper.getMainLooper());
        CURRENT.put(view, this);
        view.setImageDrawable(placeholder);
        LOADERS.execute(() -> {
            try {
                final GlideDrawable resource = new GlideDrawable(context.getResources(), decode(read()));
                main.post(() -> {
                    if (CURRENT.get(view) != this) return;
                    CURRENT.remove(view);
                    if (listener == null || !listener.onResourceReady(resource, model, target, false, true)) {
                        target.onResourceReady(resource);
                    }
                });
            } catch (final Exception e) {
                main.post(() -> {
                    if (CURRENT.get(view) != this) return;
                    CURRENT.remove(view);
                    if ((listener == null || !listener.onException(e, model, target, true)) && error != 0) {
                        view.setImageResource(error);
                    }
                });
            }
        });
    }

    private byte[] read() throws IOException {
        InputStream in;
        if (model instanceof Integer) {
            in = context.getResources().openRawResource((Integer) model);
        } else if (model instanceof File) {
            in = new FileInputStream((File) model);
        } else if (model == null) {
            throw new IOException("No model to load");
        } else {
            String path = (String) model;
            String scheme = Uri.parse(path).getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(path).openConnection().getInputStream();
            } else if (scheme == null) {
                in = new FileInputStream(path);
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(Uri.parse(path).getPath());
            } else {
                in = context.getContentResolver().openInputStream(Uri.parse(path));
            }
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(byte[] bytes) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) throw new IOException("Cannot decode " + model);
        if (!centerCrop || width <= 0 || height <= 0) return bitmap;
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }
}
