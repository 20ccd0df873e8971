/*
 * Logs to Logcat and, when enabled, also appends timestamped verbose lines to one of two rotating
 * files on external storage. verbose adds lines to a shared in-memory buffer guarded by lock. The
 * buffer is written out by an explicit flush, or automatically once it holds 500 lines.
 * writeBuffer picks the starting file once through selectActiveFile and switches between the two
 * files when the current one reaches 5 MB. debug and error go only to Logcat.
 */
package qunar.platform.app;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class Logger {
    /**
     * Monitor guarding buffer; appendToBuffer calls flush while holding it, and flush re-enters
     * it, which Java monitors allow.
     */
    private static Integer lock = 0;
    /**
     * Which of the two log files, 1 or 2, receives the next write.
     */
    private static int currentFile = 1;
    /**
     * Set once selectActiveFile has chosen the starting file, so that choice is made only on the
     * first write.
     */
    private static boolean initialized = false;
    private static ArrayList buffer = new ArrayList();
    private static Calendar calendar = Calendar.getInstance();
    private static boolean enabled = false;

    private static void appendToBuffer(String data) {
        synchronized (lock) {
            buffer.add(timestamp() + "\t" + data + "\r\n");
            // At 500 lines the buffer is written out and cleared.
            if (buffer.size() >= 500) {
                flush();
                buffer.clear();
            }
        }
    }

    public static void verbose(String className, String msg) {
        Log.v(className, msg);
        if (!enabled) {
            return;
        }
        // The message is cut to its first 256 characters; the full text has already gone to Logcat
        // above.
        appendToBuffer(className + "\t" + (msg.length() > 256 ? msg.substring(0, 256) : msg));
    }

    public static void debug(String className, String msg) {
        Log.d(className, msg);
    }

    public static void error(String className, String msg) {
        Log.e(className, msg);
    }

    public static void flush() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            writeBuffer();
            buffer.clear();
        }
    }

    private static void selectActiveFile() {
        long tLastModified1 = 0;
        long tLastModified2 = 0;
        File file1;
        File file2;

        // 初始化
        if (!initialized) {
            // 确认文件状态
            file1 = new File("/sdcard/kxLog1.txt");
            file2 = new File("/sdcard/kxLog2.txt");
            try {
                if (file1.exists()) {
                    tLastModified1 = file1.lastModified();
                }
            } catch (SecurityException ioe) {
            }
            try {
                if (file2.exists()) {
                    tLastModified2 = file2.lastModified();
                }
            } catch (SecurityException ioe) {
            }

            // 选择正确的文件
            if (tLastModified2 >= tLastModified1) {
                currentFile = 2;
            }
            initialized = true;
        }
    }

    private static void writeBuffer() {
        // 切换文件
        selectActiveFile();

        // 输出数据
        File file;
        FileOutputStream fstr = null;
        try {
            String state = Environment.getExternalStorageState();
            if (state == null) {
                return;
            }

            if (currentFile == 1) {
                file = new File("/sdcard/kxLog1.txt");
                // At 5 MB (5,242,880 bytes), the other file is deleted and becomes current, so old
                // lines are dropped a whole file at a time. The size check runs before writing, so
                // a file can exceed 5 MB by up to one buffer.
                if (file.length() >= 1024 * 1024 * 5) {
                    file = new File("/sdcard/kxLog2.txt");
                    file.delete();
                    currentFile = 2;
                }
            } else {
                file = new File("/sdcard/kxLog2.txt");
                if (file.length() >= 1024 * 1024 * 5) {
                    file = new File("/sdcard/kxLog1.txt");
                    file.delete();
                    currentFile = 1;
                }
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened in append mode, so each flush adds to the end of the file.
            fstr = new FileOutputStream(file, true);
            Iterator it = buffer.iterator();
            while (it.hasNext()) {
                fstr.write(((String) it.next()).getBytes());
            }
            fstr.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
            if (fstr != null) {
                try {
                    fstr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats 9 March 09:05:07.042 as "03-09 9:5:7 42 ": month and day are zero-padded, but the
     * time fields are not. Synchronized because the shared Calendar is mutated.
     */
    private static synchronized String timestamp() {
        calendar.setTime(new Date(System.currentTimeMillis()));
        StringBuffer sbuf = new StringBuffer(20);

        int month = calendar.get(Calendar.MONTH) + 1;
        sbuf.append(month < 10 ? "0" + month : month);
        sbuf.append("-");
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        sbuf.append(day < 10 ? "0" + day : day);
        sbuf.append(" ");

        sbuf.append(calendar.get(Calendar.HOUR_OF_DAY) + ":");
        sbuf.append(calendar.get(Calendar.MINUTE) + ":");
        sbuf.append(calendar.get(Calendar.SECOND) + " ");
        sbuf.append(calendar.get(Calendar.MILLISECOND) + " ");

        return sbuf.toString();
    }
}
