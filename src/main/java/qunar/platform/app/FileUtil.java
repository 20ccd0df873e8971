/*
 * Small file helpers: delete a path and ignore failures, read a whole file as UTF-8, and read an
 * asset as text line by line. Both readers close their streams on each exit path. For ordinary
 * exceptions they return null or the text read so far instead of throwing.
 */
package qunar.platform.app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    public static void deleteFile(String path) {
        try {
            new File(path).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String readFile(String path) {
        FileInputStream inputStream = null;
        try {
            String result;
            inputStream = new FileInputStream(new File(path));
            StringBuffer sb = new StringBuffer();
            // The buffer is sized from available() plus one, before any read, and the loop fills
            // it from offset 0.
            byte[] buffer = new byte[(inputStream.available() + 1)];
            int offset = 0;
            while (true) {
                // Each chunk is min(available, 1024). Once available() reaches 0, a zero-length
                // read returns 0 and ends the loop. Example: a 2500-byte file reads 1024, 1024 and
                // 452, then stops with offset 2500.
                int length = inputStream.read(buffer, offset, inputStream.available() > 1024 ? 1024 : inputStream.available());
                if (length <= 0) {
                    break;
                }
                offset += length;
            }
            // Only the bytes actually read are decoded, as UTF-8.
            result = new String(buffer, 0, offset, "utf-8");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * readLine strips line terminators, and each line is re-appended with '\n'. So "a\r\nb"
     * becomes "a\nb\n": CRLF turns into LF, and a final newline is always added.
     */
    public static String readAssetFile(Context context, String path) {
        InputStream stream = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            stream = context.getAssets().open(path);
            // InputStreamReader without a charset uses the platform default.
            reader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append('\n');
            }
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // whatever was read before the failure is still returned
            return sb.toString();
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            throw th;
        }
    }
}
