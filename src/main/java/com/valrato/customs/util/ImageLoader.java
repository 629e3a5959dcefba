/*
 * Binds bitmaps to ImageViews, served from a memory cache when it can and otherwise loaded on a
 * thread pool. addTask draws a cached bitmap at once; otherwise it stores the request as the
 * view's tag and queues the view in taskMap. doTask submits queued views, unless lock has paused
 * loading, in which case unlock submits them later. A worker reads the file cache, fills the
 * memory cache and posts the bitmap to a TaskHandler. That handler shows the bitmap only if the
 * view's tag is still the same request, then forwards what and arg1 to the caller's Handler.
 */
package com.valrato.customs.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.valrato.customs.MyApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载器
 *
 */
public class ImageLoader {

    private ExecutorService executorService;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;
    private boolean allowLoad = true;
    private Object waitObject = new Object();
    private static ImageLoader instance = null;
    private Map<String, ImageView> taskMap;
    public static Point screenSize;
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_APK = 2;

    class picType {
        int type;
        String url;
        String fileName;
        long lastUpdateTime;
        int pic_type;
        boolean update;
        WeakReference<Handler> handler = null;
        Object lockStatus;
    }

    /**
     * The pool has one thread more than there are processors, so four cores give five workers.
     * screenSize is static but is set here, so it is only filled once the singleton exists.
     */
    private ImageLoader() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        executorService = Executors.newFixedThreadPool(cpuNums + 1);
        memoryCache = new ImageMemoryCache();
        fileCache = new ImageFileCache();
        taskMap = new HashMap<String, ImageView>();
        screenSize = PublicFunction.getDisplayMetrics();
    }

    /**
     * The instance is created lazily, and the class lock means concurrent first calls still build
     * only one.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
        	  LogUtil.i("gwtest", "no ImageLoader instance");
            instance = new ImageLoader();
        }
        return instance;
    }

    public synchronized void restore() {
        allowLoad = true;
    }

    /**
     * While allowLoad is false, addTask still queues views but does not submit them, so requests
     * pile up in taskMap until unlock.
     */
    public synchronized void lock() {
        allowLoad = false;
    }

    /**
     * Restores loading and at once submits everything queued while locked.
     */
    public void unlock() {
        restore();
        doTask();
    }

    public void addAPKPhotoTask(String url, ImageView img) {
        picType data = new picType();
        data.type = TYPE_APK;
        data.fileName = url;

        int separator = url.lastIndexOf('/');
        if (separator > 0) {
            data.fileName = url.substring(separator + 1);
        }
        data.url = url;
        data.update = false;

        addTask(data, img);
    }

    public void addPhotoTask(String url, ImageView img) {
        picType data = new picType();
        data.type = TYPE_FILE;
        data.fileName = url;

        int separator = url.lastIndexOf('/');
        if (separator > 0) {
            data.fileName = url.substring(separator + 1);
        }
        data.url = url;
        data.update = false;

        addTask(data, img);
    }

    /**
     * @param fileName
     * @param updateTime
     * @param handler
     * @param img
     */
    public void addHeadPhotoTask(String fileName, long updateTime, Handler handler, ImageView img) {
        // Returns early when there is no name, the update time is zero or the SD path is empty.
        if ("".equals(fileName) || updateTime == 0 || "".equals(PublicFunction.getSDPath())) {
            return;
        }

        picType data = new picType();
        data.type = TYPE_HEAD;
        data.fileName = fileName;
        data.lastUpdateTime = updateTime;
        data.handler = new WeakReference<Handler>(handler);
        // The update time is part of the key, so "u1" at time 5 maps to the icon path plus "u1_5",
        // and a newer time misses the old cached bitmap.
        data.url = PublicFunction.getPersonIconPath() + fileName + "_" + updateTime;
        data.update = false;

        addTask(data, img);
    }

    public void addHeadPhotoTask(String fileName, int pic_type, Handler handler, ImageView img, boolean update) {
        if ("".equals(fileName) || "".equals(PublicFunction.getSDPath())) {
            return;
        }

        picType data = new picType();
        data.pic_type = pic_type;
        data.type = TYPE_HEAD;
        data.fileName = fileName;
        data.handler = new WeakReference<Handler>(handler);
        // This overload keys by a .jpg in the app's files directory; update true skips both caches
        // in addTask and getBitmap.
        data.url = MyApplication.mContext.getFilesDir().getAbsolutePath() + File.separator + fileName + ".jpg";
        data.update = update;

        addTask(data, img);
    }

    /**
     * 按183dp宽度等比缩放头像
     *
     * @param bt
     *
     * @return
     */
    private Bitmap getBigBitmap(Bitmap bt) {
        // Scales uniformly so the width becomes 183dp; the height follows the aspect ratio.
        int i = PublicFunction.dip2px(183);

        float scaleWidth = (float) i / (float) bt.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizedBitmap = Bitmap.createBitmap(bt, 0,
                0, bt.getWidth(), bt.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * File and APK hits are drawn directly and then fall through to a condition that is false for
     * them. Head hits return after framing. Misses, update requests and head types are queued.
     */
    @SuppressLint("NewApi")
    private void addTask(picType data, ImageView img) {
        Bitmap bitmap = memoryCache.getBitmapFromCache(data.url);
        if (bitmap != null && !data.update) {
            LogUtil.i("gwtest", "exists in memoryCache");
            if (data.type == TYPE_FILE || data.type == TYPE_APK) {
                img.setImageBitmap(bitmap);
            } else {
                // Frames the scaled head: if dip2px(183) gives 366 for a 100x50 bitmap, the scaled
                // image is 366x183, the canvas is 386x203, and the 10 px offset leaves a white
                // border of 10 px on each side.
                Bitmap b = Bitmap.createBitmap(getBigBitmap(bitmap).getWidth() + 20,
                        getBigBitmap(bitmap).getHeight() + 20, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawColor(Color.WHITE);
                Paint paint = new Paint();
                c.drawBitmap(getBigBitmap(bitmap), 10, 10, paint);
                c.save();
                img.setImageBitmap(b);
                return;
            }
        }

        if (data.update || bitmap == null || data.type == TYPE_HEAD) {
            synchronized (taskMap) {
                img.setTag(data);
                // Keying by the view's hash code keeps one entry per view; queuing it again
                // replaces the tag, so the older pending request is later ignored by the tag
                // check.
                taskMap.put(Integer.toString(img.hashCode()), img);
            }

            if (allowLoad) {
                doTask();
            }
        }
    }

    /**
     * Builds a TaskHandler with Handler's no-argument constructor, so results are delivered on the
     * looper of the thread that runs this, and that thread must have one.
     */
    private void doTask() {
        synchronized (taskMap) {
            Collection<ImageView> con = taskMap.values();
            for (ImageView i : con) {
                if(i == null || i.getTag() == null) {
                    continue;
                }

                LogUtil.i("gwtest", i.getTag() +  " is on background running");
                loadImage((picType) i.getTag(), i);
            }

            // Clearing after the loop empties the queue only once all its views have been
            // submitted.
            taskMap.clear();
        }
    }

    private void loadImage(picType data, ImageView img) {
        executorService.submit(new TaskWithResult(new TaskHandler(data, img), data));
    }

    private class TaskHandler extends Handler {
        protected WeakReference<ImageView> img = null;
        picType data;

        /**
         * The view is held weakly so a pending load does not keep a discarded view alive;
         * handleMessage skips it once collected.
         */
        public TaskHandler(picType data, ImageView img) {
            this.data = data;
            this.img = new WeakReference<ImageView>(img);
        }

        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (img.get() != null) {
                // A result is set on the view and forwarded only if the view still carries this
                // exact request. The caller's Handler receives what and arg1 but not the bitmap.
                if (data.equals(img.get().getTag())) {
                    img.get().setImageBitmap((Bitmap) msg.obj);
                    Handler h;
                    Message uiMsg;
                    // 转发给调用方的Handler
                    if (data.handler != null && data.handler.get() != null) {
                        LogUtil.i("gwtest", "handler is no null");
                        h = data.handler.get();
                        uiMsg = h.obtainMessage();
                        uiMsg.what = msg.what;
                        uiMsg.arg1 = msg.arg1;
                        uiMsg.sendToTarget();
                    } else {
                        LogUtil.i("gwtest", "handler is null");
                    }
                }
            }
        }
    }

    private class TaskWithResult implements Callable<String> {
        private picType data;
        private Handler handler;

        public TaskWithResult(Handler handler, picType data) {
            this.data = data;
            this.handler = handler;
        }

        /**
         * what carries the request type and arg1 stays 0. A null bitmap sends no message, so the
         * view keeps its current image.
         */
        public String call() throws Exception {
            Message msg = new Message();
            msg.what = data.type;
            msg.obj = getBitmap(handler, data);

            if (msg.obj != null) {
                handler.sendMessage(msg);
            }
            return data.url;
        }
    }

    private Bitmap getBitmap(Handler handler, picType data) {
        boolean isFound = true;
        Bitmap bmp = null;

        if (!data.update) {
            bmp = fileCache.getImage(data);
        }

        // For update requests bmp was never loaded and stays null. Head misses are not put in the
        // memory cache; every other result is.
        if (data.update || (bmp == null && data.type == TYPE_HEAD)) {
        	LogUtil.i("getest", "update head image");
        	LogUtil.e("caik", "++++++++++++++++++++++");
        } else {
            memoryCache.addBitmapToCache(data.url, bmp);
        }

        LogUtil.e("caik", "" + (bmp != null ? false : isFound));
        return bmp;
    }

    /**
     * Clears only the memory cache; the file cache is left as it is.
     */
    public void clearCache() {
        memoryCache.clearCache();
    }
}
