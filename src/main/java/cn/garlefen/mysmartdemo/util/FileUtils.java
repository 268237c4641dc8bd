/*
 * Builds absolute paths for the app's folders on external storage and provides copy, move, read
 * and write helpers for plain files. Each path getter derives from getSDCardPath, which returns
 * null unless storage is mounted or shared, and that null is passed back unchanged instead of a
 * path. The getters only join strings and never create directories; moveFile and moveDirectory
 * create their own target folders. Instance methods are reached through the lazily created
 * singleton from getInstance, while readFile and writeFile are static. moveDirectory walks a tree
 * and hands each regular file to moveFile.
 */
package cn.garlefen.mysmartdemo.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The path constants below are relative segments with no leading separator. They are appended to
 * the SD-card root, which already ends in a separator, so a root of /sdcard/ plus MEDIA_FILE_PATH
 * gives /sdcard/jcyh/media.
 */
public class FileUtils {
    //app文件根目录
    private final static String FILE_NAME = "jcyh";
    //录像地址
    private final static String RECORD_FILE_PATH = FILE_NAME + File.separator + "record";
    //媒体图片 视频
    private final static String MEDIA_FILE_PATH = FILE_NAME + File.separator + "media";
    //文件
    private final static String GWELL_FILE_PATH = FILE_NAME + File.separator + "gwell";
    //补丁
    private final static String APATCH_FILE_PATH = FILE_NAME + File.separator + "apatch";
    //音频
    private final static String AUDIO_WORDS_FILE_PATH = FILE_NAME + File.separator + "audio";

    private static FileUtils instance;

    public static FileUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops a thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (FileUtils.class) {
                if (instance == null)
                    instance = new FileUtils();
            }
        }
        return instance;
    }

    public String getBaseRecordFileSrc() {
        // A null root means external storage is unavailable. This getter and every other path
        // getter return null in that case, so callers must check before building a File.
        String sdCardPath = getSDCardPath();
        if (sdCardPath == null)
            return null;
        //   /mnt/sdcard/jcyh/record
        return sdCardPath + RECORD_FILE_PATH;
    }

    public String getAppApatchPath() {
        String sdCardPath = getSDCardPath();
        if (sdCardPath == null)
            return null;
        return sdCardPath + APATCH_FILE_PATH;
    }

    public String getAudioWordsFilePath() {
        String sdCardPath = getSDCardPath();
        if (sdCardPath == null)
            return null;
        return sdCardPath + AUDIO_WORDS_FILE_PATH;
    }

    /**
     * 文件保存在  /mnt/sdcard/jcyh/record/当前日期(yyyyMMdd)/文件名 如：/mnt/sdcard/jcyh/record/20160916/username.mp4
     * 得到存放门铃录像的文件路径
     */
    public String getDoorBellRecordFileSrc(String fileName) {
        String baseRecordFileSrc = getBaseRecordFileSrc();
        if (baseRecordFileSrc == null)
            return null;

        // The date folder is formatted in the device's default time zone, so recordings made
        // either side of local midnight land in different folders.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String time = format.format(new Date(System.currentTimeMillis()));
        // Only the string is built; the date folder is not created here.
        return baseRecordFileSrc + File.separator + time + File.separator + fileName;
    }

    private String getMediaFileSrc() {
        String sdCardPath = getSDCardPath();
        if (sdCardPath == null)
            return null;
        return sdCardPath + MEDIA_FILE_PATH;
    }


    private String getGwellFileSrc() {
        String sdCardPath = getSDCardPath();
        if (sdCardPath == null)
            return null;
        return sdCardPath + GWELL_FILE_PATH;
    }

    public String getGwellAlarmFileSrc(String time, String fileName) {
        String gwellFileSrc = getGwellFileSrc();
        if (gwellFileSrc == null)
            return null;
        // For time t1 and file a.jpg this yields root + jcyh/gwell/alarmImg/t1/a.jpg. The time is
        // used as a folder name exactly as passed.
        return gwellFileSrc + File.separator + "alarmImg"
                + File.separator + time + File.separator + fileName;
    }

    public String getMediaImgSrc() {
        String mediaFileSrc = getMediaFileSrc();
        if (mediaFileSrc == null)
            return null;
        return mediaFileSrc + File.separator + "img";
    }

    public String getMediaVideoSrc() {
        String mediaFileSrc = getMediaFileSrc();
        if (mediaFileSrc == null)
            return null;
        return mediaFileSrc + File.separator + "video";
    }

    /**
     * gwell媒体文件 （图片 视频）
     */
    public String getBaseGwellMediaSrc() {
        String gwellFileSrc = getGwellFileSrc();
        if (gwellFileSrc == null)
            return null;
        return gwellFileSrc + File.separator + "media";
    }


    /**
     * gwell视频截图保存根路径
     */
    private String getBaseGwellScreenShotSrc() {
        String gwellFileSrc = getGwellFileSrc();
        if (gwellFileSrc == null)
            return null;
        return gwellFileSrc + File.separator + "screen_shot";
    }


    /**
     * 得到外部文件存储的根目录  SDCard 路径，返回值以"/"结尾
     */
    public String getSDCardPath() {
        File dirDir = null;
        // Storage counts as present only for the MEDIA_MOUNTED state or the state string "shared".
        // Every other state leaves dirDir null, and the method returns null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals("shared") ? true
                : false;
        if (sdCardExist) {
            dirDir = Environment.getExternalStorageDirectory();
        }
        if (dirDir != null) {
            return dirDir.toString() + File.separator;
        } else {
            return null;
        }
    }

    public String getGwellDeviceImgPath(String deviceId, String username) {
        String sdPath = getSDCardPath();
        if (sdPath == null)
            return null;
        // Unlike the other getters, this path sits directly under the root, not under jcyh:
        // deviceId 42 and username u give root + screenshot/tempHead/42/u.jpg.
        return String.format(sdPath + "screenshot" + File.separator +
                "tempHead" + File.separator + "%1$s" +
                File.separator + "%2$s.jpg", deviceId, username
        );

    }

    //*********************************************************************************
    //********************************public method************************************
    //*********************************************************************************

    /**
     * 移动文件
     */
    public boolean moveFile(String srcFileName, String destFileName) {
        InputStream is = null;
        OutputStream os = null;
        boolean bret = false;

        try {
            File srcFile = new File(srcFileName);
            // A missing source, or a source that is a directory, returns false before the
            // destination is touched.
            if (!srcFile.exists() || !srcFile.isFile()) {
                return false;
            }
            File destFile = new File(destFileName);
            // Parent folders are created so the destination can be written. A destination with no
            // parent makes getParentFile() return null, and the resulting exception is caught, so
            // the method returns false.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            // createNewFile leaves an existing file alone, but the FileOutputStream opened next
            // truncates it, so any existing destination is overwritten.
            destFile.createNewFile();
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(destFileName);

            byte[] buf = new byte[1024];
            int i = -1;
            // Copies in 1024-byte chunks. read returns -1 only at end of file, and each write uses
            // the count actually read.
            while ((i = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, i);
            }
            bret = true;
            // The source is removed only after a full copy, so a failed copy leaves it in place.
            // bret is already true here, so the outcome of this delete does not change the return
            // value.
            srcFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bret;
    }

    public boolean moveDirectory(String oldPath, String newPath) {
        boolean bret = false;
        File dir = new File(oldPath);
        // A missing path, or a path that is a plain file, returns false without changes.
        if (dir.exists() && dir.isDirectory()) {

            File newdir = new File(newPath);
            if (!newdir.exists()) {
                newdir.mkdirs();
            }
            File files[] = dir.listFiles();

            // Files go through moveFile and subfolders recurse into the same layout under newPath;
            // the children's results are not collected here.
            for (File file : files) {
                if (file.isFile()) {
                    moveFile(file.getAbsolutePath(),
                            newdir.getAbsolutePath() + File.separator + file.getName());
                } else if (file.isDirectory()) {
                    moveDirectory(file.getAbsolutePath(), newdir.getAbsolutePath() + File.separator + file.getName());
                }
            }

            // delete only succeeds on an empty directory, so true means every entry was moved out.
            // If any child stayed behind, the old folder remains and false is returned.
            bret = dir.delete();
        }

        return bret;
    }

    /**
     * 把原文件复制到新文件中
     */
    public boolean copyFile(String srcFileName, String destFileName) {
        InputStream is = null;
        OutputStream os = null;
        boolean bret = false;

        try {
            File srcFile = new File(srcFileName);
            if (!srcFile.exists() || !srcFile.isFile()) {
                return false;
            }
            File destFile = new File(destFileName);
            // Unlike moveFile, no parent folders are created; a missing parent makes createNewFile
            // throw, which is caught and gives false. An existing destination is truncated by the
            // stream opened below.
            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            is = new FileInputStream(srcFile);
            os = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int i = -1;
            while ((i = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, i);
            }
            bret = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bret;
    }

    /**
     * 读出文件中的内容
     *
     * @param fileSrc 文件绝对路径
     * @return 内容字符串
     */
    public static String readFile(String fileSrc) {
        InputStream fileInput = null;
        ByteArrayOutputStream byteOutput = null;
        BufferedInputStream bufferInput = null;
        BufferedOutputStream bufferOutput = null;
        // Stays empty on any failure, so an unreadable file and an empty file both return an empty
        // string.
        String result = "";
        try {
            fileInput = new FileInputStream(fileSrc);
            byteOutput = new ByteArrayOutputStream();
            bufferInput = new BufferedInputStream(fileInput);
            bufferOutput = new BufferedOutputStream(byteOutput);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = bufferInput.read(buff, 0, buff.length)) != -1) {
                bufferOutput.write(buff, 0, len);
            }
            // Without this flush, bytes still held in the buffered wrapper would be missing from
            // byteOutput when toString runs.
            bufferOutput.flush();
            // Decodes with the platform default charset.
            result = byteOutput.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInput != null)
                    fileInput.close();
                if (bufferInput != null)
                    bufferInput.close();
                if (byteOutput != null)
                    byteOutput.close();
                if (bufferOutput != null)
                    bufferOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param file    目标文件
     * @param content 文件内容
     * @return 是否成功
     */
    public static boolean writeFile(File file, String content) {
        OutputStream out = null;
        ByteArrayInputStream byteInput = null;
        BufferedOutputStream bufferOutput = null;
        boolean result = false;
        try {
            // Creates the file or truncates an existing one. The parent folder must already exist,
            // or the exception caught below makes the method return false.
            out = new FileOutputStream(file);
            bufferOutput = new BufferedOutputStream(out);
            // Encoded with the platform default charset, the same one readFile uses to decode.
            byteInput = new ByteArrayInputStream(content.getBytes());
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = byteInput.read(buff, 0, buff.length)) != -1) {
                bufferOutput.write(buff, 0, len);
            }
            // the file stream is closed first below, so the buffer must be written out here
            bufferOutput.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
                if (byteInput != null)
                    byteInput.close();
                if (bufferOutput != null)
                    bufferOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
