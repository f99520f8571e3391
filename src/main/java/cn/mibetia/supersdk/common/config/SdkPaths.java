/*
 * Holds the download directory for update packages as an absolute path string. It is computed
 * once, when the class is first loaded, from SdkContext.getContext(), so that context must already
 * be available then.
 */
package cn.mibetia.supersdk.common.config;

import java.io.File;

import cn.mibetia.supersdk.core.SdkContext;

public class SdkPaths {

    /**
     * 更新包下载目录：应用的外部文件目录下 supersdk/download，首次用到时确定
     */
    public static final String DOWNLOAD_DIR = new File(SdkContext.getContext().getExternalFilesDir(null),
            "supersdk" + File.separator + "download").getAbsolutePath();
}
