// Stand-in for lib.io.file.util.FileUtil (not served by any registry); hands on to commons-io.
package lib.io.file.util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static void copyToDirectory(File src, File destDir) throws IOException {
        FileUtils.copyFileToDirectory(src, destDir);
    }
}
