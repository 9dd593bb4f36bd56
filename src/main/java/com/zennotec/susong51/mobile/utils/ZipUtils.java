/*
 * Extracts zip archive bytes held in memory into a directory and returns the paths of the
 * extracted files. Each entry is resolved against the directory's canonical path and rejected if
 * it would land outside it; directory entries are created, and file entries are streamed to disk
 * through one shared 4 KB buffer.
 */
package com.zennotec.susong51.mobile.utils;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具类
 */
@EBean(scope = Scope.Singleton)
public class ZipUtils {

    /**
     * 将压缩包数据解压到指定目录
     *
     * @param dir 解压目录，不存在时创建
     * @param zipData 压缩包数据
     * @return 解压出的文件路径列表（不含目录）
     */
    public List<String> unzipFile(File dir, byte[] zipData) throws IOException {
        List<String> pathList = new ArrayList<String>();
        // Null data gives an empty list without creating the directory.
        if (zipData == null) {
            return pathList;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir: " + dir.getPath());
        }
        // The trailing separator keeps a sibling such as "out2" from matching a target directory
        // "out".
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipData));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // 不允许解压到目录之外
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    // One bad entry aborts the whole extraction, and files already written stay on
                    // disk.
                    throw new IOException("invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
                // Paths are built from dir as passed in, not from its canonical form.
                pathList.add(file.getPath());
            }
        } finally {
            zis.close();
        }
        return pathList;
    }
}
