/*
 * uploadFile streams one file and its form fields to a URL and reports through the single listener
 * stored on the shared instance: initUpload with the size, onUploadProcess after each chunk, then
 * onUploadDone with the outcome. The message object is handed back without change, so the caller
 * can tell which upload finished.
 */
package com.brinefen.sdk.utils;

import com.brinefen.sdk.imp.middle.data.Message;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件: a multipart/form-data POST of the form fields and one file part. It blocks, so call it
 * off the main thread; the listener is called on that same thread.
 */
public class UploadUtil {
    /**
     * Result codes for onUploadDone: 1 for success, 2 for a missing file, 3 for any HTTP, server
     * or transfer failure.
     */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private static UploadUtil instance;

    /**
     * One listener for the whole instance; setting it again replaces it for every later upload.
     */
    private OnUploadProcessListener onUploadProcessListener;

    public interface OnUploadProcessListener {
        /**
         * @param responseCode 1 when the server took the file (HTTP 200 and code 0)
         */
        void onUploadDone(int responseCode, String msg, Message message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    public static UploadUtil getInstance() {
        if (instance == null) {
            synchronized (UploadUtil.class) {
                if (instance == null) {
                    instance = new UploadUtil();
                }
            }
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void uploadFile(File file, String fileKey, String requestUrl, Map<String, String> params, Message message) {
        if (file == null || !file.exists()) {
            sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在", message);
            return;
        }
        // A random UUID as the boundary makes it very unlikely to appear inside the field values
        // or the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            // Each field becomes its own part: a delimiter line, a Content-Disposition header, an
            // empty line, then the value. Names and values go in as given, with no escaping.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                }
            }
            sb.append(PREFIX).append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: application/octet-stream").append(LINE_END);
            sb.append(LINE_END);
            // Every header up to the empty line of the file part goes out in one write; the file
            // bytes follow directly.
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));

            if (onUploadProcessListener != null) {
                onUploadProcessListener.initUpload((int) file.length());
            }
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            int curLen = 0;
            // Reports the running total, not the chunk size: a 10000-byte file gives 4096, 8192,
            // then 10000.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                curLen += len;
                if (onUploadProcessListener != null) {
                    onUploadProcessListener.onUploadProcess(curLen);
                }
            }
            is.close();
            // The CRLF ends the file data, and --boundary-- closes the body.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            // Reading the response code completes the request; nothing comes back from the server
            // until the whole body has been sent.
            int res = conn.getResponseCode();
            if (res != HttpURLConnection.HTTP_OK) {
                sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res, message);
                return;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((len = input.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            input.close();
            String result = body.toString("UTF-8");
            JSONObject json = new JSONObject(result);
            // Success needs a JSON body with code 0, and a missing code counts as -1 and fails. On
            // success the listener gets the raw body; otherwise it gets the server's msg.
            if (json.optInt("code", -1) == 0) {
                sendMessage(UPLOAD_SUCCESS_CODE, result, message);
            } else {
                sendMessage(UPLOAD_SERVER_ERROR_CODE, json.optString("msg"), message);
            }
        } catch (Exception e) {
            // Connection, read, timeout and JSON errors all end here as code 3 with the exception
            // text.
            sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage(), message);
        } finally {
            // Runs on every path after the connection opens, including the early return on a
            // non-200 response.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendMessage(int responseCode, String msg, Message message) {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.onUploadDone(responseCode, msg, message);
        }
    }
}
