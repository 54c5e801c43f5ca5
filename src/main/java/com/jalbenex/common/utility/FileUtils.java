/*
 * Static helpers for local file work: creating, copying, moving, deleting and sizing files or
 * directory trees, reading and writing text, editing Properties files, and guessing a text file's
 * charset. Directory work is recursive: delete, size, copy and listFiles call themselves on each
 * child, and copy passes every non-directory entry to the private stream-copy loop. The String
 * overloads only wrap the path in a File and delegate to the File version. Paths builds the target
 * names for the collision-free copy. No state is shared between calls besides the constants.
 */
package com.jalbenex.common.utility;

import com.jalbenex.common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileUtils {

    /**
     * Binary size units; GiB is 2^30, which still fits in an int.
     */
    public static final int KiB = 1024;
    public static final int MiB = KiB * KiB;
    public static final int GiB = MiB * KiB;

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = FileUtils.class.getName();
    /**
     * 复制文件和拷贝文件缓冲区大小
     */
    private static final int BUFFER_SIZE = 4 * KiB;

    /**
     * 创建新文件
     * 
     * @param newFile
     * @throws Exception
     */
    public static void createNewFile(File newFile)
            throws Exception {
        // Failures of mkdirs and createNewFile are only logged, not thrown, so the caller cannot
        // tell from a normal return whether the file now exists; only an IOException from
        // createNewFile escapes.
        if (!newFile.getParentFile().exists()) {
            if (!newFile.getParentFile().mkdirs()) {
                Logger.i(TAG, "mkdirs failed, file:%s", newFile.getName());
            }
        }
        if (!newFile.exists()) {
            if (!newFile.createNewFile()) {
                Logger.i(TAG, "create file failed, file:%s", newFile.getName());
            }
        }
    }

    /**
     * 确保目录存在
     * 
     * @param destination
     *            目录
     */
    public static void ensureDirectory(String destination) {
        ensureDirectory(new File(destination));
    }

    /**
     * 确保目录存在
     * 
     * @param destination
     *            目录
     */
    public static void ensureDirectory(File destination) {
        if (destination == null) {
            return;
        }

        // If the path exists as a regular file, mkdirs returns false and nothing changes; its
        // result is ignored, so a missing directory is not reported.
        if (!destination.exists() || !destination.isDirectory()) {
            destination.mkdirs();
        }
    }

    /**
     * 删除文件（或目录）
     * 
     * @param source
     *            目录
     */
    public static void delete(String source) {
        delete(new File(source));
    }

    /**
     * 删除文件（或目录）
     * 
     * @param source
     *            目录
     */
    public static void delete(File source) {
        // A missing path is a no-op, so deleting twice is harmless.
        if (!source.exists())
            return;

        // Children are deleted first because File.delete removes only empty directories; every
        // failure is silently ignored.
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    delete(child);
                }
            }
        }

        source.delete();
    }

    /**
     * 文件（或目录）大小
     * 
     * @param source
     *            目录
     */
    public static long size(String source) {
        return size(new File(source));
    }

    /**
     * 文件（或目录）大小
     * 
     * @param source
     *            目录
     */
    public static long size(File source) {
        long size = 0;
        // Anything that is not a regular file, including a missing path, goes to listFiles, which
        // returns null there and leaves the size at 0; directories are summed recursively over all
        // descendants.
        if (source.isFile()) {
            // 文件直接返回字节数
            size = source.length();
        } else {
            File[] children = source.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    size += size(child);
                }
            }

        }
        return size;
    }

    /**
     * 复制文件（或目录）
     * 
     * @param source
     *            原路径
     * @param destination
     *            目标路径
     * @throws IOException
     */
    public static void copy(File source, File destination)
            throws IOException {
        // A directory is mirrored by creating the destination directory and recursing on each
        // name, so existing target files are overwritten while extra ones are kept.
        if (source.isDirectory()) {
            ensureDirectory(destination);
            String[] files = source.list();
            if (files != null) {
                for (String file : files) {
                    File sourceFile = new File(source, file);
                    File destinationFile = new File(destination, file);
                    copy(sourceFile, destinationFile);
                }
            }
        } else {
            // A missing source is neither a directory nor readable, so this call throws
            // FileNotFoundException; the destination's parent must already exist for a plain file
            // copy.
            copyFile(source, destination);
        }
    }

    /**
     * 复制文件（或目录）
     * 
     * @param source
     *            原路径
     * @param destination
     *            目标路径
     * @throws IOException
     */
    public static void copy(String source, String destination)
            throws IOException {
        copy(new File(source), new File(destination));
    }

    /**
     * 复制文件到目标路径
     * 
     * @param source
     * @param destination
     * @throws IOException
     */
    private static void copyFile(String source, String destination)
            throws IOException {
        copyFile(new File(source), new File(destination));
    }

    /**
     * 复制文件到目标路径
     * 
     * @param source
     * @param destination
     * @throws IOException
     */
    private static void copyFile(File source, File destination)
            throws IOException {
        // The input is opened outside the try, but the try starts before the output is opened, so
        // if the destination cannot be created the finally block still closes the input.
        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);

            int bytesRead;

            byte[] buf = new byte[BUFFER_SIZE];
            // read returns -1 at the end of the stream; 0 cannot occur here because the buffer is
            // never empty.
            while ((bytesRead = fis.read(buf)) > 0) {
                fos.write(buf, 0, bytesRead);
            }
        } finally {
            IOUtils.close(fos);
            fis.close();
        }
    }

    /**
     * 复制文件流到目标路径
     * 
     * @param stream
     * @param destination
     * @throws IOException
     */
    public static void copyFile(InputStream stream, String destination)
            throws IOException {
        // Overwrites the destination and closes the caller's stream after copying, so that stream
        // cannot be reused afterwards.
        FileOutputStream fos = new FileOutputStream(destination);

        int bytesRead;

        byte[] buf = new byte[BUFFER_SIZE];
        while ((bytesRead = stream.read(buf)) > 0) {
            fos.write(buf, 0, bytesRead);
        }

        fos.close();
        stream.close();
    }

    /**
     * 复制单个文件
     * 
     * @param oldPath
     *            String 原文件路径
     * @param newPath
     *            String 复制后路径
     * @return 复制后文件的绝对路径，失败返回null
     */
    public static String copyOneFile(String oldPath, String newPath)
    {
        // newPath is treated as a target directory: the file keeps its name inside it, renamed
        // only when that name is taken. Every failure returns null instead of throwing.
        Logger.i(TAG, "copyFile, src:" + oldPath + ", dest:" + newPath);
        FileInputStream inBuff = null;
        FileOutputStream outBuff = null;
        File inFile = new File(oldPath);
        if (!inFile.exists() || inFile.isDirectory()) {
            Logger.v(TAG, "copyFile: file not exist or is directory, "
                    + oldPath);
            return null;
        }
        try {
            inBuff = new FileInputStream(inFile);
            File targetPath = new File(newPath);
            if (!targetPath.exists()) {
                // mkdirs also creates any missing parents; if it fails, the copy is abandoned
                // before any output file is made.
                if (!targetPath.mkdirs()) {
                    return null;
                }
            }

            // Example: copying a.jpg into a directory that already holds a.jpg and a 1.jpg writes
            // a 2.jpg and returns its absolute path.
            File outFile = getUnconflictFile(Paths.with(newPath).get(inFile.getName()).build());
            String outFileName = outFile.getAbsolutePath();
            if (!outFile.createNewFile()) {
                return null;
            }

             outBuff = new FileOutputStream(outFile);
             // A 2 MiB buffer (1024 * 2048 = 2,097,152 bytes) keeps the number of per-chunk syncs
             // low.
             byte[] buffer = new byte[1024 * 2048];
             int read;
             while ((read = inBuff.read(buffer, 0, buffer.length)) != -1) {
             outBuff.write(buffer, 0, read);
             outBuff.flush();
             // Flushing and syncing after each chunk forces the written data onto the storage
             // device before the next read, instead of leaving it in OS caches.
             outBuff.getFD().sync();
             }
             return outFileName;
        } catch (FileNotFoundException e) {
             Logger.e(TAG, "copyFile: file not found, " + oldPath);
             e.printStackTrace();
             return null;
        } catch (IOException ioe) {
             // An IOException is logged and falls through to the final return null after the
             // streams are closed.
             Logger.e(TAG, "copyFile: " + ioe.toString());
        } finally {
             try {
             if (inBuff != null) {
             inBuff.close();
             }
             if (outBuff != null) {
             outBuff.close();
             }
             } catch (IOException e2) {
             e2.printStackTrace();
             }
        }
        return null;
    }
    
    /**
     * 获取没有冲突的文件名. 路径加上  fileName 1.jpg,fileName 2.jpg...
     * @param filePath
     * @return
     */
    public static File getUnconflictFile(String filePath) {
        
        File file = new File(filePath);
        String path = file.getParent();
        String name = file.getName();
        

        // Each candidate is built from the original name, not from the previous candidate.
        // Example: report.pdf, with report.pdf and report 1.pdf present, yields report 2.pdf.
        int i = 1;
        while (file.exists()) {
            String targetName = Paths.name(name) + " " + i + "." + Paths.extension(name);
            file = new File(Paths.with(path).get(targetName).build());
            i++;
        }

        return file;
    }
    
    
    /**
     * 移动文件（或目录）
     * @param source 原路径
     * @param destination 目标路径
     * @throws IOException
     */
    public static void move(String source, String destination)
            throws IOException {
        // The source is deleted only when copy returns normally; an IOException leaves the source
        // in place.
        copy(source, destination);
        delete(source);
    }

    /**
     * 写入文件
     * 
     * @param destination
     *            目标路径
     * @param content
     *            内容
     * @throws IOException
     */
    public static void write(String destination, InputStream content)
            throws IOException {
        File des = new File(destination);
        // Missing parent directories are created first; the content stream is closed in the
        // finally block even when writing fails.
        ensureDirectory(des.getParentFile());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(des);

            int bytesRead;
            byte[] buf = new byte[BUFFER_SIZE];
            while ((bytesRead = content.read(buf, 0, BUFFER_SIZE)) > 0) {
                fos.write(buf, 0, bytesRead);
            }
        } finally {
            IOUtils.close(fos);
            content.close();
        }
    }

    /**
     * 写入文件
     * 
     * @param destination
     *            目标路径
     * @param content
     *            内容
     * @throws IOException
     */
    public static void write(File destination, String content)
            throws IOException {
        ensureDirectory(destination.getParentFile());
        // The text is encoded as UTF-8 and replaces any existing content of the file.
        ByteArrayInputStream bais = new ByteArrayInputStream(content
                .getBytes(Charset.forName("utf-8")));
        FileOutputStream fos = new FileOutputStream(destination);

        int bytesRead;
        byte[] buf = new byte[BUFFER_SIZE];
        while ((bytesRead = bais.read(buf, 0, BUFFER_SIZE)) > 0) {
            fos.write(buf, 0, bytesRead);
        }

        fos.close();
        bais.close();
    }

    /**
     * 写入文件
     * 
     * @param destination
     *            目标路径
     * @param content
     *            内容
     * @throws IOException
     */
    public static void write(String destination, String content)
            throws IOException {
        write(new File(destination), content);
    }

    /**
     * 读取文件
     * 
     * @param source
     *            路径
     * @return 内容
     * @throws IOException
     */
    public static String read(String source)
            throws IOException {
        return read(new File(source));
    }

    /**
     * 读取输入流
     * 
     * @param stream
     *            输入流
     * @return 内容
     * @throws IOException
     */
    public static String read(InputStream stream)
            throws IOException {
        ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);

        int readCount;
        byte[] buf = new byte[BUFFER_SIZE];
        // All chunks are collected before decoding, so a UTF-8 character split across two 4 KiB
        // reads still decodes correctly.
        while ((readCount = stream.read(buf, 0, BUFFER_SIZE)) > 0) {
            baf.append(buf, 0, readCount);
        }
        String result = new String(baf.buffer(), Charset.forName("utf-8"));
        stream.close();
        return result;
    }

    /**
     * 读取文件
     * 
     * @param source
     *            路径
     * @return 内容
     * @throws IOException
     */
    public static String read(File source)
            throws IOException {
        // The stream is passed to read(InputStream), which closes it after decoding.
        FileInputStream fis = new FileInputStream(source);
        return read(fis);
    }

    /**
     * 按行读取
     * 
     * @param source
     *            路径
     * @return 内容行集合
     * @throws IOException
     */
    public static List<String> readLine(File source)
            throws IOException {
        List<String> content = new ArrayList<String>();

        FileInputStream fis = new FileInputStream(source);
        // InputStreamReader without a charset decodes with the platform default, unlike read,
        // which always uses UTF-8; lines are returned without their terminators.
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        try {
            String temp;
            while ((temp = br.readLine()) != null) {
                content.add(temp);
            }
        } finally {
            // Closing the reader also closes the underlying FileInputStream.
            br.close();
        }
        return content;
    }

    /**
     * 按行读取
     * 
     * @param source
     *            路径
     * @return 内容行集合
     * @throws IOException
     */
    public static List<String> readLine(String source)
            throws IOException {
        return readLine(new File(source));
    }

    /**
     * 按行写入
     * 
     * @param destination
     *            路径
     * @param content
     *            内容行集合
     * @throws IOException
     */
    public static void writeLine(File destination, List<String> content)
            throws IOException {
        // FileWriter truncates the file and uses the platform default charset. Every line,
        // including the last, is followed by a single '\n'.
        BufferedWriter bw = new BufferedWriter(new FileWriter(destination));
        try {
            for (String line : content) {
                bw.write(line + '\n');
            }
            bw.flush();
        } finally {
            bw.close();
        }
    }

    /**
     * 按行写入
     * 
     * @param destination
     *            路径
     * @param content
     *            内容行集合
     * @throws IOException
     */
    public static void writeLine(String destination, List<String> content)
            throws IOException {
        writeLine(new File(destination), content);
    }

    /**
     * 列出目录下所有文件
     * 
     * @param source
     *            路径
     * @return 文件路径信息
     */
    public static List<File> listFiles(File source) {
        // Only regular files are returned, found recursively; directories themselves are not
        // listed. A plain file gives a list holding just itself, and a missing path gives an empty
        // list, as does a directory that cannot be read.
        List<File> list = new ArrayList<File>();
        if (source.exists()) {
            if (source.isDirectory()) {
                File[] files = source.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    if (f.isDirectory()) {
                        list.addAll(listFiles(f));
                    } else {
                        list.add(f);
                    }
                }
            } else {
                list.add(source);
            }
        }
        return list;
    }

    /**
     * 列出目录下所有文件
     * 
     * @param source
     *            路径
     * @return 文件路径信息
     */
    public static List<File> listFiles(String source) {
        return listFiles(new File(source));
    }

    /**
     * 读取配置项，配置文件为Properties格式
     * 
     * @param source
     *            配置文件路径
     * @param key
     *            配置项关键字
     * @return 值
     * @throws IOException
     */
    public static String readProperty(File source, String key)
            throws IOException {
        // The whole file is loaded to look up one key; a missing key returns null, a missing file
        // throws FileNotFoundException.
        FileInputStream fis = new FileInputStream(source);
        Properties p = new Properties();
        try {
            p.load(fis);
        } finally {
            fis.close();
        }
        return p.getProperty(key);
    }

    /**
     * 读取配置项，配置文件为Properties格式
     * 
     * @param source
     *            配置文件路径
     * @param key
     *            配置项关键字
     * @return 值
     * @throws IOException
     */
    public static String readProperty(String source, String key)
            throws IOException {
        return readProperty(new File(source), key);
    }

    /**
     * 写入配置项，配置文件为Properties格式
     * 
     * @param source
     *            配置文件路径
     * @param key
     *            配置项关键字
     * @param value
     *            值
     * @throws IOException
     */
    public static void writeProperty(File source, String key, String value)
            throws IOException {
        ensureDirectory(source.getParentFile());
        if (!source.exists()) {
            // A newly created empty file loads as a set with no keys.
            source.createNewFile();
        }
        // The file is rewritten with the keys it had and this key set.
        // store also writes the comment line and a timestamp line.
        Properties p = new Properties();
        FileInputStream fis = new FileInputStream(source);
        try {
            p.load(fis);
        } finally {
            fis.close();
        }
        // The output is opened only after loading finishes and the input is closed, because
        // FileOutputStream truncates the file immediately.
        FileOutputStream fos = new FileOutputStream(source);
        p.setProperty(key, value);
        p.store(fos, "Update '" + key + "' value");
        fos.close();
    }

    /**
     * 写入配置项，配置文件为Properties格式
     * 
     * @param source
     *            配置文件路径
     * @param key
     *            配置项关键字
     * @param value
     *            值
     * @throws IOException
     */
    public static void writeProperty(String source, String key, String value)
            throws IOException {
        writeProperty(new File(source), key, value);
    }

    /**
     * 识别文档的字符集,避免中文乱码
     * 
     * @param path
     *            文档路径
     * @return 识别的字符集(默认GBK)
     * 
     */
    public static String getCharset(String path) {
        // GBK is the fallback when the file is empty, unreadable or no three-byte UTF-8 sequence
        // is found before the scan stops.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(new FileInputStream(path));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            // A file shorter than three bytes cannot start with the EF BB BF UTF-8 byte order
            // mark; unread slots stay 0, so the mark check below fails for it.
            if (read == -1) {
                return charset;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            bis.mark(0);
            if (!checked) {
                // The scan resumes after the three bytes already read. ASCII bytes below 0x80 are
                // skipped, and it stops at the first byte of 0xF0 or more or at a stray
                // continuation byte (0x80–0xBF).
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0) {
                        break;
                    }
                    if (0x80 <= read && read <= 0xBF) {
                        break;
                    }
                    // A two-byte lead (0xC0–0xDF) with a valid continuation byte only lets the
                    // scan go on; it does not by itself decide UTF-8.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            continue;
                        } else {
                            break;
                        }
                    } else if (0xE0 <= read && read <= 0xEF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                                break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.close(bis);
        }
        return charset;
    }
}
