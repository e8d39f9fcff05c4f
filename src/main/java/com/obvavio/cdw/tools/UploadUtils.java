/*
 * Uploads form fields and files as one multipart/form-data POST on a new background thread and
 * passes the response text to a Handler. The public uploadFiles starts an UploadRunnable, whose
 * run calls the private uploadFiles. That method writes each field part, then each file part from
 * its stream or byte array, then the closing boundary. A 200 response body arrives as the message
 * object; any other status code, or a caught URL or I/O error, arrives as null.
 */
package com.obvavio.cdw.tools;

import android.os.Handler;
import android.os.Message;

import com.obvavio.cdw.bean.model.FileEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class UploadUtils {
    /**
     * Applied to both connecting and reading, in milliseconds, so each may take up to 30 seconds.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final String CHARSET = "utf-8";

    /**
     * @param url       上传路径
     * @param param     请求参数
     * @param files     上传文件
     * @return 响应码为200时的响应内容，否则为null
     */
    private static String uploadFiles(String url, HashMap<String, String> param,
                               ArrayList<FileEntity> files) {
        // A random UUID as the boundary is unlikely to occur inside the values or file bytes it
        // separates.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        StringBuffer textEntity = null;

        // Each field becomes --boundary and CRLF, a Content-Disposition line naming it, a blank
        // line, then the value and CRLF. A null or empty map adds no field parts.
        if (param != null && param.size() > 0) {
            textEntity = new StringBuffer();
            for (String key : param.keySet()) {
                String value = param.get(key);
                textEntity.append(PREFIX).append(BOUNDARY).append(LINE_END);
                textEntity.append("Content-Disposition: form-data; name=\"").append(key)
                        .append("\"")
                        .append(LINE_END).append(LINE_END);
                textEntity.append(value).append(LINE_END);
            }
        }

        // The closing delimiter is the boundary with "--" on both sides and is written once, after
        // the last part.
        byte[] end_data = new StringBuilder(PREFIX).append(BOUNDARY).append(PREFIX)
                .append(LINE_END).toString().getBytes();

        HttpURLConnection conn = null;
        ByteArrayOutputStream bos = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // The server splits the body on the boundary named in this header, so it must match
            // the one written before every part.
            conn.setRequestProperty("Content-Type", new StringBuilder(CONTENT_TYPE).append(";boundary=")
                    .append(BOUNDARY).toString());
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (textEntity != null) {
                // Field text is encoded as UTF-8.
                byte[] data = textEntity.toString().getBytes(CHARSET);
                dos.write(data);
            }
            // Each file part carries its parameter name, file name and content type. An empty list
            // sends only the fields and the closing boundary.
            for (FileEntity uploadFile : files) {
                StringBuilder fileExplain = new StringBuilder();
                fileExplain.append(PREFIX).append(BOUNDARY).append(LINE_END);
                fileExplain.append("Content-Disposition: form-data;name=\"")
                        .append(uploadFile.getParameterName()).append("\";filename=\"")
                        .append(uploadFile.getFilname()).append("\"").append(LINE_END);
                fileExplain.append("Content-Type: ").append(uploadFile.getContentType())
                        .append(LINE_END);
                fileExplain.append(LINE_END);
                dos.write(fileExplain.toString().getBytes());
                // A stream is used in preference to a byte array when both are set. It is copied
                // 1024 bytes at a time and closed once read to its end; a file with neither sends
                // an empty part.
                if (uploadFile.getInStream() != null) {
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    while ((length = uploadFile.getInStream().read(buffer, 0, 1024)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    uploadFile.getInStream().close();
                } else if (uploadFile.getData() != null) {
                    dos.write(uploadFile.getData(), 0, uploadFile.getData().length);
                }
                // CRLF ends the file content so that the next boundary starts on its own line.
                dos.write(LINE_END.getBytes());
            }
            dos.write(end_data);
            dos.flush();
            dos.close();
            // The status is read only after the body has been fully written, flushed and closed,
            // since getResponseCode completes the request and waits for the reply.
            int res = conn.getResponseCode();
            String result = null;
            if (res == 200) {
                bos = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                byte[] by = new byte[8192];
                int len = -1;
                while ((len = in.read(by)) != -1) {
                    bos.write(by, 0, len);
                }
                in.close();
                bos.flush();
                bos.close();
                // The body bytes are decoded with the platform default charset.
                result = new String(bos.toByteArray());
            }
            return result;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            // Closes every file stream again, which covers streams left open when writing stopped
            // midway, and then drops the connection.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                for (FileEntity uploadFile : files) {
                    if (uploadFile.getInStream() != null) {
                        uploadFile.getInStream().close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a MalformedURLException or IOException, which are swallowed here, so
        // the caller sees null just as for a non-200 response.
        return null;
    }

    /**
     * @param uploadUrl    上传路径
     * @param files        需要上传的文件
     * @param param        请求参数
     * @param uploadHandler 接收上传状态
     * @description 上传方法
     */
    public static void uploadFiles(String uploadUrl, ArrayList<FileEntity> files,
                                   HashMap<String, String> param, Handler uploadHandler) {
        // Returns at once; the outcome arrives later through the handler.
        Thread uploadThread = new Thread(new UploadRunnable(uploadUrl, param, files, uploadHandler));
        uploadThread.start();
    }

    /**
     * @description 上传线程
     **/
    private static class UploadRunnable implements Runnable {
        private String url;
        private final HashMap<String, String> param;
        private final ArrayList<FileEntity> files;
        private final Handler handler;

        public UploadRunnable(String url, HashMap<String, String> param,
                              ArrayList<FileEntity> files, Handler uploadHandler) {
            this.param = param;
            this.files = files;
            this.handler = uploadHandler;
            this.url = url;
        }

        @Override
        public void run() {
            String result = uploadFiles(url, param, files);
            Message msg = new Message();
            // what is always 0, so the handler can tell success from failure only by whether obj
            // is null.
            msg.what = 0;
            msg.obj = result;
            // The message is queued on the handler's looper, so handleMessage runs on that thread
            // rather than on the upload thread.
            handler.sendMessage(msg);
        }
    }
}
