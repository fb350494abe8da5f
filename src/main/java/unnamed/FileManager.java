/*
 * Resolves paths under an app directory on external storage and downloads files into it over HTTP,
 * optionally reporting percent progress to a Handler. The constructor fixes the storage root once
 * and throws when storage isn't mounted, so every instance works from a root ending in a
 * separator. A download passes from downloadFile to downloadFileWithProgress, which builds the
 * target path from the root. From there it reaches downloadToFile, which does the transfer and
 * deletes any incomplete result.
 */
package unnamed;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * @className: FileManager.java
 * @Description: 本地文件保存
 * 
 */
public class FileManager {
	private int bufferSize = 4096;
	/**
	 * Ends with "/" so the path helpers can append directly to it.
	 */
	private String storageRoot;

	// 没有SD卡时抛出异常
	@SneakyThrows
	public FileManager() {
		super();
		// SneakyThrows lets this checked Exception leave the constructor undeclared.
		// LocalDbManager catches it, while AppUtils.resolveCacheFile and createTempPngPath let it
		// propagate.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcardDir = Environment.getExternalStorageDirectory() + "/";
			this.storageRoot = sdcardDir;
		} else {
			throw new Exception("No SDcard");
		}
	}

    public String getNetSubPath(String subPath){
        // Starts with a separator and omits storageRoot, for use as fileSaveDir in
        // downloadFileWithProgress. getNetDir, by contrast, includes the root.
        return File.separatorChar + "ierp_net" + File.separatorChar + subPath;
    }

	public String getNetDir() {
		return storageRoot + "ierp_net" + File.separatorChar;
	}
	
	public String getCourseCacheDir() {
		 // Only builds the path; directories are created through ensureDirectory.
		 return getNetDir() + "course_cache";
	}
	
	public String getDbDir() {
		return getNetDir() + "db";
	}

    public String getImageCacheDir() {
        return getNetDir() + "img_cache" + File.separator;
    }

    public String getAfinalCacheDir() {
        return getImageCacheDir() + "afinal_cache";
    }

	public File ensureDirectory(String dir) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// mkdirs also creates missing parents. Its result is not checked, and the File is
			// returned either way.
			dirFile.mkdirs();
		}
		return dirFile;
	}

	/**
	 * @Description: 网络下载指定路径下文件
	 * @param fileSaveDir 文件保存目录,相对SD卡根目录
	 * @param fileName 文件名
	 * @param filePath 网络文件下载地址
	 */
	public File downloadFile(String fileSaveDir, String fileName,
			String filePath) {
        return downloadFileWithProgress(fileSaveDir, fileName, filePath, null, null);
	}

    /**
     * Streams filePath into dstFile. Progress messages carry progressWhat as "what" and the
     * percent as "obj". dstFile is returned in every case, even after a failed transfer has
     * deleted it, so callers should check exists().
     */
    public File downloadToFile(File dstFile, String filePath, Handler progressHandler, Integer progressWhat){
        Log.w("url", filePath);
        long totalSize = 0;
        long doneSize = 0;
        // 连接三秒超时
        int CONNECTION_TIMEOUT = 3000;
        // 读取五秒超时
        int READ_TIMEOUT = 5000;

        // 设置连接超时
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // Creates the parent directories before the request is sent.
        ensureDirectory(dstFile.getParentFile().getPath());
        try {

            HttpGet getRequest = new HttpGet(filePath);
            HttpResponse response = httpClient.execute(getRequest);
            // Any status other than 200 becomes an IOException, which is caught below. With
            // nothing read, the finally block deletes the file.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("URL 不可达!!!");
            }
            HttpEntity entity = response.getEntity();
            totalSize = entity.getContentLength();
            // Bytes per percent: a 250,000-byte body gives 2,500. A body under 100 bytes, or an
            // unknown length of -1, gives 0, which turns intermediate progress off.
            int percentSize = (int) (totalSize / 100.0);
            long totalBlockSize = 0;
            InputStream in;
            int progressUnit = 1024;
            FileOutputStream fos = null;
            in = entity.getContent();
            if (in != null) {
                fos = new FileOutputStream(dstFile);
                byte[] buff = new byte[progressUnit];
                int percentNow = -1;
                while (true) {
                    int blockSize = in.read(buff);
                    if (blockSize != -1) {
                        fos.write(buff, 0, blockSize);
                        doneSize = doneSize + blockSize;
                        if (progressHandler != null && percentSize > 0) {
                            // 自上次回调后又下载了超过百分之一
                            if ((doneSize - totalBlockSize) > percentSize) {
                                // With percentSize 2,500 and 1,024-byte reads, the first message
                                // goes out at 3,072 bytes with a percent of 1. 3,072 then becomes
                                // the new baseline.
                                percentNow = (int)((doneSize / percentSize));
                                progressHandler.obtainMessage(progressWhat, percentNow).sendToTarget();

                                totalBlockSize = doneSize;
                            }
                        }
                    } else {
                        if (totalSize < 0) {
                            // 未给出长度（分块传输）：读到结尾即完整
                            totalSize = doneSize;
                        }
                        // 发送一个回调
                        if (progressHandler != null && percentNow != 100) {
                            // Sent at end of stream, before the completeness check in finally, so
                            // a 100 message does not mean the file was kept.
                            progressHandler.obtainMessage(progressWhat, 100).sendToTarget();
                        }
                        break;
                    }
                }
            }
            fos.flush();
            if (fos != null) {
                fos.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException exy) {
            exy.printStackTrace();
        }finally {
            // The file is kept only when at least one byte was read and the count equals the
            // declared length. When the length was unknown, it was set to the count at end of
            // stream, so reaching the end is enough.
            if (doneSize == 0 || totalSize == 0 || doneSize != totalSize) {
                Log.i("DOWNLOAD", "下载异常，未能成功，即将删除!");
                dstFile.delete();
            }
        }

        return dstFile;
    }

	public File downloadFileWithProgress(String fileSaveDir, String fileName,
			String filePath, Handler progressHandler, Integer progressWhat) {
        // fileSaveDir is expected to start with a separator, as getNetSubPath's result does.
        File dstFile = new File(storageRoot + fileSaveDir + File.separator
                + fileName);
        dstFile = downloadToFile(dstFile, filePath, progressHandler, progressWhat);
        return dstFile;
	}

	public void deletePath(String path) {
		File file = new File(path);
		deleteFile(file);
	}

	public void deleteFile(File file) {
		int count = 0;
		// Tries up to three deletes while the file still exists, then logs whether it survived.
		// File.delete fails on a non-empty directory, so such a directory remains.
		while (file.exists()) {
			try {
				file.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			count++;
			if (count >= 3) {
				break;
			}
		}
		Log.i("deleteFile", "文件删除结果[" + file.getName() + "]" + file.exists());
	}

}
