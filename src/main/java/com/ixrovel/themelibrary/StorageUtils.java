/*
 * Reports the free and total bytes of the data partition through StatFs. It also formats byte
 * counts as short text with a KB, MB or GB suffix, rounded to two decimals by roundTo.
 */
package com.ixrovel.themelibrary;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;

public class StorageUtils {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        // Multiplies the available blocks by the block size: 1000 blocks of 4096 bytes give
        // 4096000.
        return availableBlocks * blockSize;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long totalBlocks = statFs.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static double roundTo(double value, int precision) {
        if (precision < 0) {
            throw new IllegalArgumentException();
        }

        // A precision of 2 gives n = 100, so 1.236 becomes round(123.6) / 100 = 1.24.
        final long n = (long)Math.pow(10, precision);

        return (double)Math.round(value*n) / n;
    }

    public static String formatFileSize(long size) {
        String hrSize = null;

        double value = size;

        // Each step divides by 1024 and moves up one unit, stopping at GB. 1536 gives "1.5 KB",
        // while sizes under 1024 get no unit, so 500 gives "500.0".
        if (value >= 1024.0) {
            hrSize = " KB";
            value /= 1024.0;

            if (value >= 1024.0) {
                hrSize = " MB";
                value /= 1024.0;

                if (value >= 1024.0) {
                    hrSize = " GB";
                    value /= 1024.0;
                }
            }
        }
        value = roundTo(value, 2);
        StringBuilder sb = new StringBuilder(Double.toString(value));
        if(hrSize!=null) {
            sb.append(hrSize);
        }
        return sb.toString();
    }

}
