package com.x.xjr.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.x.xjr.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 工具类
 */

public class DeviceUtils {

    //define the min free space on the sdcard
    private static final long MIN_FREE_SPACE_NEEDED = 50 * 1024 * 1024;
    //define the min free space in internal storage
    private static final long MIN_FREE_SPACE_NEEDED_INMEMORY = 60 * 1024 * 1024;


    /**
     * get screen width
     *
     * @param ctx
     * @return
     */
    public static int getScreenWidth(Context ctx) {
        // A null context yields 0 instead of throwing.
        if (ctx == null) {
            return 0;
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * get screen height
     *
     * @param ctx
     * @return
     */
    public static int getScreenHeight(Context ctx) {
        if (ctx == null) {
            return 0;
        }

        // For an Activity on API 17+, the real display size is used, which includes areas such as
        // the navigation bar; other contexts get the resource metrics, which may exclude them.
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            Display d = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                d.getRealMetrics(realDisplayMetrics);
                return realDisplayMetrics.heightPixels;
            }
        }

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static class Filer {
        /**
         * 根据文件路径得到文件对象
         *
         * @param fullName 完整文件路径（包含文件名称）
         * @return File 当所指定的文件路径存在或创建成功时，返回File对象，否则返回null。
         */
        public static File createFileIfNotExists(String fullName) {
            // An existing path is returned as is, even when it is a directory.
            File file = new File(fullName);
            boolean bFlag = true;
            if (!file.exists()) {
                try {
                    bFlag = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    bFlag = false;
                }
            }
            if (!bFlag) {
                file = null;
            }
            return file;
        }

        /**
         * 根据目录路径得到文件对象
         *
         * @param fullName 完整目录路径（包含文件名称）
         * @return File 当所指定的文件路径存在或创建成功时，返回File对象，否则返回null。
         */
        public static File createDirIfNotExists(String fullName) {
            File folder = new File(fullName);
            boolean bFlag = true;
            if (!folder.exists()) {
                // mkdir creates only the last path segment, so the parent must already exist; an
                // existing path is returned even if it is a file.
                bFlag = folder.mkdir();
            }
            if (!bFlag) {
                folder = null;
            }
            return folder;
        }

        /**
         * 查找指定目录下指定后缀的文件名列表
         *
         * @param tail          后缀名
         * @param directoryName 目录名
         * @return 名字列表
         */
        public static File[] findFilesEndWith(final String tail, String directoryName) {
            File[] files;
            // A null tail or empty directory name gives an empty array, but listFiles returns null
            // when the path is not a directory or cannot be listed, so callers must check for
            // null.
            if (tail == null || directoryName == null || directoryName.length() <= 0) {
                files = new File[0];
                return files;
            }
            File dir = new File(directoryName);
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Plain case-sensitive suffix match on the name; tail "apk" also matches
                    // "myapk".
                    return name.endsWith(tail);
                }
            });
            return files;
        }
    }

    /**
     * Prefers eth0, then wlan0, else the first interface listed; returns null when no interface is
     * found.
     */
    public static String getMac() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        List<String> macList = new ArrayList<String>();
        while (interfaces.hasMoreElements()) {
            NetworkInterface nin = interfaces.nextElement();
            macList.add(nin.getName());
        }
        String macStr = null;
        if (macList.size() > 0) {
            if (macList.contains("eth0")) {
                NetworkInterface intf = NetworkInterface.getByName("eth0");
                macStr = HexUtils.toHex(intf.getHardwareAddress());
            } else if (macList.contains("wlan0")) {
                NetworkInterface intf = NetworkInterface.getByName("wlan0");
                macStr = HexUtils.toHex(intf.getHardwareAddress());
            } else {
                NetworkInterface intf = NetworkInterface.getByName(macList.get(0));
                macStr = HexUtils.toHex(intf.getHardwareAddress());
            }

        }
        // Uppercased so the same address always gives the same string.
        if (macStr != null && !"".equals(macStr)) {
            macStr = macStr.toUpperCase();
        }

        return macStr;

    }

    /**
     * caculate the available size;
     *
     * @param path The path to check
     * @return The number of available bytes on the given path.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpaceInByte(String path) {
        long space = 0;
        StatFs statEx = new StatFs(path);

        if (null != statEx && statEx.getBlockCount() > 0) {
            // space is a long before the multiply, so int × int overflow is avoided: 4096 ×
            // 1,000,000 = 4,096,000,000 exceeds int range. getFreeBlocks counts root-reserved
            // blocks, unlike getAvailableBlocks used elsewhere.
            space = statEx.getBlockSize();
            space *= statEx.getFreeBlocks();
        } else {
            // A path reporting no blocks falls back to internal storage free space.
            space = getAvailableInternalMemorySize();
        }
        return space;
    }

    /**
     * @see InetAddressUtils#isIPv4Address
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in interface order, or null if
                    // none is found or on error.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param context
     * @return The maximum index that can be played
     */
    public static int getStreamMaxVolume(Context context) {
        int result = 0;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                result = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        return result;
    }

    /**
     * @param context
     * @return The current playback index (Range: 0-100)
     */
    public static int getStreamVolume(Context context) {
        int result = 0;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Integer percentage of the music stream index: 7 of max 15 gives 700 / 15 = 46.
                result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / getStreamMaxVolume(context);
            }
        }
        return result;
    }

    /**
     * @param context the context may not set to "null"
     * @param volume  the value want to set, "0" <= value <= "100"
     */
    public static synchronized void setStreamVolume(final Context context, int volume) {
        setVolume(volume, context);
    }

    /**
     * @param volume  the value want to set
     * @param setting supposed to be context
     * @return
     */
    private static boolean setVolume(int volume, Object setting) {
        boolean result = false;
        if (setting != null && setting instanceof Context) {
            Context context = (Context) setting;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Converts the percentage back to an index rounding up, so 46 of max 15 gives
                // (690 + 99) / 100 = 7, the 7 it came from; flag 0 shows no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (getStreamMaxVolume(context) * volume + 99) / 100, 0);
                result = true;
            }
        }
        return result;
    }

    /**
     *
     * @return {@link Long} size of the available insternal storage
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Counts only blocks available to the app, excluding root-reserved ones.
        return availableBlocks * blockSize;
    }


    /**
     * @return {@link Long} total storage size
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }


    /**
     * @param context
     * @return availabe memory
     */
    public static long getAvailableMemory(Context context) {
        // context must not be null here, unlike the volume helpers.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }


    /**
     * @param context
     * @return the path to store the APK
     */
    public static String getSelfUpdateDirPath(final Context context) {
        String result = null;
        String dirTmpPrivate = context.getFilesDir().toString();
        // The internal files dir is preferred when it has at least 60 MB free; the free-space
        // helpers return -1 on error, which fails both thresholds.
        if (getFreeSpaceInBytesForPath(dirTmpPrivate) >= MIN_FREE_SPACE_NEEDED_INMEMORY) {
            result = dirTmpPrivate;
        } else if (getFreeSpaceInBytes() >= MIN_FREE_SPACE_NEEDED) {
            String dirSDCard = getPath();
            // The dot prefix hides the directory; only this one level is created under the storage
            // root.
            File dir = Filer.createDirIfNotExists(dirSDCard + "/.xjr_self_update");
            if (dir != null) {
                result = dir.toString();
            } else {
                //toast update dir create failed
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.disk_update_dir_create_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            //toast disk space not enough
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.disk_space_not_enough_msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        // null means no location had enough space or the directory could not be created; a toast
        // has already been queued.
        return result;
    }


    /**
     * @return ExternalStorage Path
     */
    public static String getPath() {
        File sdDir = null;
        // Only MEDIA_MOUNTED counts; a read-only mount yields null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir == null ? null : sdDir.toString();
    }


    /**
     * @return the size of the available Storage of the sdcard
     */
    public static long getFreeSpaceInBytes() {
        // get sdcard root dir.
        String sdPath = getPath();
        // -1 means unknown (no mounted storage or a StatFs error), distinct from 0 bytes free.
        long freeSpace = -1;

        if (sdPath != null && sdPath.length() > 0) {
            try {
                // get the StatFs object
                StatFs statfs = new StatFs(sdPath);
                // block size
                long blocSize = statfs.getBlockSize();
                // available blocks
                long availaBlock = statfs.getAvailableBlocks();
                // free space size
                freeSpace = availaBlock * blocSize; // byte
            } catch (Exception ex) {
            }
        }
        return freeSpace;
    }

    /**
     * @param path
     * @return the size of the available Storage of the path
     */
    public static long getFreeSpaceInBytesForPath(String path) {
        String sdPath = path;
        // The same -1 rule applies to a null, empty or unreadable path.
        long freeSpace = -1;

        if (sdPath != null && sdPath.length() > 0) {
            try {
                // get the StatFs object
                StatFs statfs = new StatFs(sdPath);
                // block size
                long blocSize = statfs.getBlockSize();
                // available blocks
                long availaBlock = statfs.getAvailableBlocks();
                // free space size
                freeSpace = availaBlock * blocSize; // byte
            } catch (Exception ex) {
            }
        }
        return freeSpace;
    }

}
