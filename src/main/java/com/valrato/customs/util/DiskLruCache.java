package com.valrato.customs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.valrato.customs.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple disk LRU bitmap cache.
 */
public class DiskLruCache
{

    private final static String TAG = "DiskLruCache";
    private final static int maxCacheItemSize = 64; // 64 item
    private final static String CACHE_FILENAME_PREFIX = "cache_";
    private final static String DISK_MAIN_DIR = "UMC";
    private int cacheSize = 0;
    private int cacheByteSize = 0;
    private final static int INITIAL_CAPACITY = 32;
    private final static float LOAD_FACTOR = 0.75f;
    private final static int MAX_REMOVALS = 4;
    private final static int MB = 1024 * 1024;
    /**
     * Only files with the cache prefix are counted as cache entries, so clearing leaves other
     * files in the directory alone.
     */
    private final static FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    private final File mCacheDir;
    private long maxCacheByteSize = 5 * MB;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 100;

    private final Map<String, String> mLinkedHashMap;

    private DiskLruCache(File cacheDir, long maxByteSize)
    {
        // The third argument, true, puts the map in access order, so iteration starts at the least
        // recently used key and eviction takes it first.
        mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
        mCacheDir = cacheDir;
        maxCacheByteSize = maxByteSize;
    }

    /**
     * Used to fetch an instance of DiskLruCache.
     *
     * @param cacheDir    缓存目录
     * @param maxByteSize 缓存的大小
     *
     * @return the cache, or null if the directory is unusable or lacks free space
     */
    public static DiskLruCache openCache(File cacheDir, long maxByteSize)
    {
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }

        // The cache is built only when free space is strictly larger than the requested budget.
        // freeSpaceOnSd casts to int, so more than about 2 GB of free space can come back as a
        // negative or wrapped value.
        if (cacheDir.isDirectory() && cacheDir.canWrite() && freeSpaceOnSd(cacheDir.getAbsolutePath()) > maxByteSize)
        {
            return new DiskLruCache(cacheDir, maxByteSize);
        }
        return null;
    }

    /**
     * Add a bitmap to the disk cache.
     *
     * @param key  A unique identifier for the bitmap.
     * @param data The bitmap to cache.
     */
    public void put(String key, Bitmap data)
    {
        synchronized (mLinkedHashMap)
        {
            String hasfile = mLinkedHashMap.get(key);
            //If not cached, try to cache
            if (hasfile == null)
            {
                try
                {
                        String file = createFilePath(mCacheDir, key);

                        LogUtil.i("gwtest", "file name:" + file);

                    // A file left by an earlier run is not tracked by this path and is not
                    // rewritten. It joins the map only through get or containsKey.
                    if (!new File(file).exists())
                    {
                        if (writeBitmapToFile(data, file))
                        {
                            // The entry is added first so the size counters include the new file
                            // before flushCache checks the limits.
                            put(key, file);
                            flushCache();
                        }
                    }
                } catch (FileNotFoundException e)
                {
                    LogUtil.e(TAG, "Error in put: " + e.getMessage());
                } catch (IOException e)
                {
                    LogUtil.e(TAG, "Error in put: " + e.getMessage());
                }
            } 
            else
            {
                // Removing and putting again moves the key to the newest end. With an
                // access-ordered map the get above already does this, so this step only repeats
                // it.
                mLinkedHashMap.remove(key);
                mLinkedHashMap.put(key, hasfile);
            }
        }
    }

    /**
     * Keeps cacheSize and cacheByteSize in step with the map. The byte total is a running sum, so
     * it only stays correct if each file is added once.
     */
    private void put(String key, String file)
    {
        mLinkedHashMap.put(key, file);
        cacheSize = mLinkedHashMap.size();
        cacheByteSize = (int) (cacheByteSize + new File(file).length());
    }

    /**
     * Removes at most MAX_REMOVALS (4) of the oldest entries per call, so a single put can leave
     * the cache still above its limits until later puts trim it further.
     */
    private void flushCache()
    {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;
        int count = 0;
        LogUtil.i("gwtest", "maxCacheItemSize:" + maxCacheItemSize);
        LogUtil.i("gwtest", "cacheSize:" + cacheSize);
        LogUtil.i("gwtest", "maxCacheByteSize:" + maxCacheByteSize);
        LogUtil.i("gwtest", "cacheByteSize:" + cacheByteSize);
        while (count < MAX_REMOVALS && (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize))
        {
            // The first entry in access order is the least recently used one. This must be called
            // with the map lock held, as put does, so the iterator is not disturbed.
            eldestEntry = mLinkedHashMap.entrySet().iterator().next();
            eldestFile = new File(eldestEntry.getValue());
            eldestFileSize = eldestFile.length();
            mLinkedHashMap.remove(eldestEntry.getKey());
            eldestFile.delete();
            cacheSize = mLinkedHashMap.size();
            // Uses the file length read before deleting, because after deletion length() reports 0
            // and the byte count would no longer go down.
            cacheByteSize = (int) (cacheByteSize - eldestFileSize);
            count++;
        }
    }

    /**
     * Get an image from the disk cache.
     *
     * @param key The unique identifier for the bitmap
     *
     * @return The bitmap or null if not found
     */
    public Bitmap get(String key)
    {
        synchronized (mLinkedHashMap)
        {
            String file = mLinkedHashMap.get(key);
            Bitmap bitmap = null;
            if (file != null)
            {
                // Returns null when the tracked file can no longer be decoded. The entry is not
                // removed in that case.
                bitmap = BitmapFactory.decodeFile(file);
            } 
            else
            {
                // A file that exists on disk but is not mapped, for example one left by an earlier
                // run, is adopted into the map and counted against the limits.
                String existingFile = createFilePath(mCacheDir, key);
                if (new File(existingFile).exists())
                {
                    put(key, existingFile);
                    bitmap = BitmapFactory.decodeFile(existingFile);
                }
            }
            return bitmap;
        }
    }

    /**
     * Checks if a specific key exist in the cache.
     *
     * @param key The unique identifier for the bitmap
     *
     * @return true if found, false otherwise
     */
    public boolean containsKey(String key)
    {
        synchronized (mLinkedHashMap)
        {
            // See if the key is in our HashMap
            if (mLinkedHashMap.containsKey(key))
            {
                return true;
            }

            // Now check if there's an actual file that exists based on the key
            String existingFile = createFilePath(mCacheDir, key);
            if (new File(existingFile).exists())
            {
                // File found, add it to the HashMap for future use
                put(key, existingFile);
                return true;
            }
            return false;
        }
    }

    /**
     * Removes all disk cache entries from this instance cache dir
     */
    public void clearCache()
    {
        synchronized (mLinkedHashMap)
        {
            DiskLruCache.clearCache(mCacheDir);
            mLinkedHashMap.clear();
            cacheSize = 0;
            cacheByteSize = 0;
        }
    }

    /**
     * Removes all disk cache entries from the cache directory in the uniqueName sub-directory.
     *
     * @param uniqueName A unique cache directory name to append to the cache directory
     */
    public static void clearCache(String uniqueName)
    {
        File cacheDir = getDiskCacheDir(uniqueName);
        clearCache(cacheDir);
    }

    /**
     * Deletes only the files. The in-memory map and the counters stay unchanged, so an instance
     * that owns the directory still lists entries whose files are gone unless its own clearCache
     * was used.
     */
    private static void clearCache(File cacheDir)
    {
        File[] files = cacheDir.listFiles(cacheFileFilter);
        if (files == null)
        {
            return;
        }
        for (int i = 0; i < files.length; i++)
        {
            files[i].delete();
        }
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param uniqueName A unique directory name to append to the cache dir
     *
     * @return The cache dir
     */
    public static File getDiskCacheDir(String uniqueName)
    {
        String cachePath = getSDPath();
        return new File(cachePath + File.separator + uniqueName);
    }

  //获取SD卡的目录
    private static String getSDPath()
    {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }

        return sdDir != null ? sdDir.toString() + File.separator + DISK_MAIN_DIR :
            MyApplication.mContext.getCacheDir().getPath() + File.separator  + DISK_MAIN_DIR;
    }

    /**
     * Get the free space in bytes at the given path.
     *
     * @param path
     */
    private static int freeSpaceOnSd(String path)
    {
        StatFs stat = new StatFs(path);
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize());
        return (int) sdFreeMB;
    }

    /**
     * '*' is removed and the key is URL-encoded so that a URL becomes a single file name. Keys
     * that differ only by '*' map to the same file. Returns null if UTF-8 is unsupported.
     */
    public static String createFilePath(File cacheDir, String key)
    {
        String file = null;
        try
        {
            file = cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            LogUtil.e(TAG, "createFilePath - " + e);
        }
        return file;
    }

    public String createFilePath(String key)
    {
        return createFilePath(mCacheDir, key);
    }

    /**
     * Sets the target compression format and quality for images written to the disk cache.
     *
     * @param compressFormat
     * @param quality
     */
    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality)
    {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException
    {
    	LogUtil.i("gwtest", "start to safe cache file");
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Copying to ARGB_8888 writes a mutable copy rather than the caller's bitmap. Quality
            // 100 by default; PNG ignores the quality value.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true).compress(mCompressFormat, mCompressQuality, out);
        } finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }
}
