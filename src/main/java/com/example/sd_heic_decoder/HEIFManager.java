/*
 * Converts an image file to a quality-100 JPEG in a cache directory and reports the new path
 * asynchronously, or null on failure. Each public conversion method queues a task on a cached
 * thread pool. The task decodes the source with HeifReader or with the platform's BitmapFactory,
 * writes the JPEG to a file named by getFile, and posts the callback through a static Handler. The
 * sized variants also downsample with calculateInSampleSize and rotate by EXIF orientation before
 * writing. getInstance must first be called with a non-null Context, because the shared static
 * mContext supplies the cache directory and gates the HeifReader variants.
 */
package com.example.sd_heic_decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.example.sd_heic_decoder.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HEIFManager {
    /**
     * Starts true so the first getInstance call initializes HeifReader; it turns false only once a
     * non-null context has been stored.
     */
    private static boolean isInit = true;
    private static HEIFManager mHEIFManager = new HEIFManager();
    private final String TAG = "HEIFManager";
    /**
     * Static and shared by every call: getFile reads its cache directory when cachePath is empty,
     * and both HeifReader variants report failure while it is null.
     */
    private static Context mContext;
    private CallBack callBack;
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first loads
     * HEIFManager, and every callback runs on that thread.
     */
    private static Handler handler = new Handler();

    private final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {
        // Counts the threads this factory creates, so the first is named "HEIFManager thread id =
        // 1", the next 2, and so on.
        int id;

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The runnable here is the pool's worker loop, so anything thrown out of a
                    // task is logged at this point instead of reaching the thread's
                    // uncaught-exception handler.
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtils.error(e.getMessage());
                    }
                }
            };
            thread.setName(TAG + " thread id = " + (++id));
            return thread;
        }
    });

    private HEIFManager() {

    }

    /**
     * After a successful initialization, later calls keep the first context and do not initialize
     * again. A null context is only logged and the instance is still returned uninitialized, so a
     * later call with a real context will initialize it.
     */
    public static HEIFManager getInstance(Context context) {
        if (isInit || mContext == null) {
            mContext = context;
            if (mContext != null) {
                HeifReader.initialize(mContext);
                isInit = false;
            } else {
                LogUtils.debug("context is null");
            }
        }
        return mHEIFManager;
    }

    private void runBackground(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * Checks only the suffix, case-insensitively: "a.HEIC" and "photoheic" give true, "a.heif"
     * gives false.
     */
    public boolean isHeif(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        if (sourcePath.toLowerCase().endsWith("heic")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isHeif, the decision is left to HeifReader.isHeif; only an empty or null path is
     * rejected here.
     */
    public boolean isHeifP(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        return HeifReader.isHeif(sourcePath);
    }

    /**
     * 将heif图片库解码图片并操作磁盘写入到磁盘
     */
    public void HEIF2JPEGFile(final String sourcePath, final String cachePath, final CallBack callBack) {
        // Every outcome, including a null bitmap, an I/O error or anything else thrown, ends in
        // exactly one callback posted to the handler thread, with the file path or null.
        runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = HeifReader.decodeFile(sourcePath);
                    // The context is checked because getFile falls back to the context's cache
                    // directory when cachePath is empty.
                    if ((bitmap != null) && mContext != null) {
                        try {
                            final File file = getFile(cachePath, sourcePath);
                            FileOutputStream out = new FileOutputStream(file);
                            // The finally block closes the stream even when compress throws, and
                            // the IOException then takes the null-callback path.
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                            // Recycled only after the write; the bitmap must not be used past this
                            // point.
                            bitmap.recycle();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.cachePath(file.getPath());
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.error(e.getMessage());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.cachePath(null);
                                }
                            });
                        }
                    } else {
                        LogUtils.error("bitmap解码失败");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.cachePath(null);
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.error(e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.cachePath(null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Same steps as the three-argument overload, after which handlerHEIF bounds the saved JPEG to
     * width by height and rotates it.
     */
    public void HEIF2JPEGFile(final String sourcePath, final double width, final double height, final String cachePath, final CallBack callBack) {
        runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.debug("source path = " + sourcePath);
                    Bitmap bitmap = HeifReader.decodeFile(sourcePath);
                    if ((bitmap != null) && mContext != null) {
                        try {
                            final File file = getFile(cachePath, sourcePath);
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                            bitmap.recycle();
                            // The full-size JPEG written above is decoded again, downsampled and
                            // rotated by the original's EXIF, and then written over the same file.
                            // If that decode fails the full-size file's path is returned.
                            final String savePath = handlerHEIF(file.getPath(), width, height, sourcePath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.cachePath(savePath);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.error(e.getMessage());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.cachePath(null);
                                }
                            });
                        }
                    } else {
                        LogUtils.debug("bitmap解码失败");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.cachePath(null);
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.error(e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.cachePath(null);
                        }
                    });
                }
            }
        });
    }


    /**
     * 将heif图片用Android 10 的API解码图片并操作磁盘写入到磁盘
     */

    public void HEIF2JPEGFileTo10(final String sourcePath, final String cachePath, final CallBack callBack) {
        runBackground(new Runnable() {
            @Override
            public void run() {
                // Here the platform decoder is used and mContext is not checked, so an empty
                // cachePath before getInstance fails inside getFile. Only IOException is caught;
                // anything else thrown is logged by the thread wrapper and no callback is posted.
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
                if (bitmap != null) {
                    try {
                        final File file = getFile(cachePath, sourcePath);
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        bitmap.recycle();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.cachePath(file.getPath());
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.error(e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.cachePath(null);
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.cachePath(null);
                        }
                    });
                }

            }
        });
    }

    /**
     * With an empty cachePath the name is the current millis plus ".jpeg", and the source name is
     * not used. Otherwise the millis prefix keeps repeated conversions of the same source from
     * colliding.
     */
    private File getFile(String cachePath, String sourcePath) {
        File file;
        String fileName = getFileName(new File(sourcePath));
        LogUtils.debug(fileName);
        if (TextUtils.isEmpty(cachePath)) {
            file = new File(mContext.getCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpeg");
        } else {
            LogUtils.debug(cachePath);
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                // The file goes inside the cachePath directory, with or without a trailing slash:
                // "/sdcard/out" + 1700000000000 + "IMG_1.jpeg" gives
                // "/sdcard/out/1700000000000IMG_1.jpeg".
                file = new File(cachePath, System.currentTimeMillis() + fileName);
                LogUtils.debug("cacheFile is exists ");
            } else {
                // The result is only logged; if creation fails, opening the output stream later
                // throws and the caller gets null.
                boolean mkdirs = cacheFile.mkdirs();
                LogUtils.debug("mkdirs = " + mkdirs);
                file = new File(cachePath, System.currentTimeMillis() + fileName);
            }

        }
        LogUtils.debug(file.getPath());
        return file;
    }

    /**
     * 获得文件的String值
     */
    public String getFileName(File file) {
        String filename = "";
        if (file == null) {
            filename = ".jpeg";
        } else {
            String name = file.getName(); //获取文件名称
            if (!TextUtils.isEmpty(name)) {
                if (name.toLowerCase().contains("heic")) {
                    int index = name.toLowerCase().lastIndexOf("heic");
                    StringBuilder stringBuilder = new StringBuilder(name);
                    stringBuilder.replace(index, name.length(), "jpeg");
                    filename = stringBuilder.toString();
                } else {
                    filename = ".jpeg";
                }
            } else {
                filename = ".jpeg";
            }
        }
        return filename;
    }


    /**
     * No intermediate full-size file is written: the source is decoded once with sampling and
     * written straight to the new cache file. handlerHEIF returns null when that decode fails.
     */
    public void HEIF2JPEGFileTo10(final String sourcePath, final double width, final double height, final String cachePath, final CallBack callBack) {
        runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getFile(cachePath, sourcePath);
                    final String savePath = handlerHEIF(sourcePath, file.getPath(), width, height);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.cachePath(savePath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.cachePath(null);
                        }
                    });
                }

            }
        });
    }

    /**
     * 处理 heif，如果大于这个 width, height 缩小，并且将原图覆盖
     */
    private String handlerHEIF(String sourcePath, double width, double height, String exifPath) throws IOException {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, opts);
        // The doubles are truncated to int. A zero target makes a ratio infinite, which Math.round
        // turns into Integer.MAX_VALUE.
        opts.inSampleSize = calculateInSampleSize(opts, (int) width, (int) height);
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(sourcePath, opts);
        if (bitmap != null) {
            // Orientation is read from the original HEIF at exifPath, as the JPEG just written at
            // sourcePath has no EXIF.
            int degree = getBitmapDegree(exifPath);
            if (degree != 0) {
                bitmap = rotateBitmap(degree, bitmap);
            }
            // The old file is deleted only after the bitmap is fully in memory, so the source is
            // no longer being read when it is replaced.
            File file = new File(sourcePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            bitmap.recycle();
            sourcePath = file.getPath();
        }
        return sourcePath;
    }


    /**
     * 处理 heif，如果大于这个 width, height 缩小，并且写入到 savePath
     */
    private String handlerHEIF(String sourcePath, String savePath, double width, double height) throws IOException {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, opts);
        opts.inSampleSize = calculateInSampleSize(opts, (int) width, (int) height);
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(sourcePath, opts);
        if (bitmap != null) {
            int degree = getBitmapDegree(sourcePath);
            if (degree != 0) {
                bitmap = rotateBitmap(degree, bitmap);
            }
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            bitmap.recycle();
            sourcePath = file.getPath();
        }
        // If the bounded decode fails, null is returned, as the callback's failure.
        return bitmap != null ? sourcePath : null;
    }


    /**
     * Scales each axis on its own, so aspect ratio is not kept: 400x200 to 100x100 uses factors
     * 0.25 and 0.5.
     */
    private static Bitmap imageScale(Bitmap bitmap, float dst_w,
                                     float dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = dst_w / src_w;
        float scale_h = dst_h / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h,
                matrix, true);
    }

    /**
     * Takes the smaller of the two rounded ratios, so the more oversized side does not shrink the
     * other below its target. Example: 4000 wide by 3000 high against 1080 by 1920 gives
     * round(1.5625)=2 and round(3.70)=4, so 2. If the bounds decode failed, outWidth and outHeight
     * are -1, which is never larger than the target, so 1 is returned.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float) height / (float) reqHeight), Math.round((float) width / (float) reqWidth));
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap and leaves the input as it is. For 90 or 270 degrees the width and
     * height swap.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap
                , 0, 0, bitmap.getWidth()
                , bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Only the three pure rotation values map to a degree. Normal, flipped, transposed or missing
     * orientation gives 0, and so does an unreadable file, where the IOException is caught.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path); //从指定路径下读取图片，并获取其EXIF信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);//获取图片的旋转信息
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("图片旋转了：" + degree + " 度");
        return degree;
    }

    /**
     * Invoked on the handler thread with the written JPEG's path, or null when the conversion
     * failed.
     */
    public interface CallBack {
        void cachePath(String path);
    }

}
