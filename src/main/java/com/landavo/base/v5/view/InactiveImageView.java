/*
 * Draws one bitmap scaled to fit inside the canvas clip bounds, keeping its aspect ratio and
 * centring it. Each image setter goes through setDrawble, which turns the Drawable into a Bitmap
 * stored in mBitmap. setImageUrl downloads on an AsyncTask and applies the result on the UI
 * thread, then invalidates so onDraw repaints. A null drawable or a failed download leaves mBitmap
 * null, and then nothing is drawn.
 */
package com.landavo.base.v5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InactiveImageView extends View {
    private Bitmap mBitmap;

    /**
     * Reused as the destination rectangle so onDraw allocates no Rect per frame.
     */
    private Rect mTempRect = new Rect();
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InactiveImageView(Context context) {
        super(context);
    }

    public InactiveImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            Rect clipBounds = canvas.getClipBounds();

            // Skips drawing while the clip is empty, which also avoids scaling to zero size.
            if (clipBounds.width() > 0 && clipBounds.height() > 0) {

                float widthRatio = (float) clipBounds.width() / mBitmap.getWidth();
                float heightRatio = (float) clipBounds.height() / mBitmap.getHeight();
                // The smaller ratio makes the whole bitmap fit. For example, a 200x100 clip and a
                // 50x50 bitmap give ratios 4 and 2, so ratio 2 and a 100x100 result.
                float ratio = Math.min(widthRatio, heightRatio);

                float newWidth = ratio * mBitmap.getWidth();
                float newHeight = ratio * mBitmap.getHeight();
                // Half of the leftover space on each axis. In the example, xDiff is 100/2 = 50 and
                // yDiff is 0, so the image spans left+50 to right-50.
                int xDiff = (int) (clipBounds.width() - newWidth) / 2;
                int yDiff = (int) (clipBounds.height() - newHeight) / 2;

                mTempRect.set(clipBounds.left + xDiff, clipBounds.top + yDiff, clipBounds.right - xDiff, clipBounds
                        .top + yDiff + (int) newHeight);
                canvas.drawBitmap(mBitmap, null, mTempRect, mBitmapPaint);
            }
        }
    }

    public void setImageUrl(String url) {
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Void, Drawable> loadTask = new AsyncTask<String, Void,
                Drawable>() {
            @Override
            protected Drawable doInBackground(String... params) {
                return drawableFromUrl(params[0]);
            }

            @Override
            protected void onPostExecute(Drawable result) {
                // Runs on the UI thread. A null result clears mBitmap.
                setDrawble(result);
                invalidate();
            }
        };
        loadTask.execute(url);
    }

    /**
     * Blocks while downloading and returns null on any IOException, so setImageUrl calls it from
     * the background task.
     */
    public Drawable drawableFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return new BitmapDrawable(getResources(), bitmap);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void setImageResource(int id) {
        setImageDrawable(getResources().getDrawable(id));
    }

    public void setImageDrawable(Drawable drawable) {
        setDrawble(drawable);
        invalidate();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        final Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // An existing bitmap is returned directly rather than redrawn.
                return bitmapDrawable.getBitmap();
            }
        }

        if (drawable != null) {
            // Drawables with no intrinsic size, such as a plain colour, are rendered into a 1x1
            // bitmap.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of
                // 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap
                        .Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // Stretches the drawable over the whole new bitmap before drawing it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    public void setDrawble(Drawable d) {
        mBitmap = drawableToBitmap(d);
    }
}
