package app.net;

import android.content.Context;

import app.model.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds one multipart/form-data POST body in call order. Call addField and addFile as needed,
 * then call finish() exactly once, because it closes the stream.
 */
public class MultipartUploader {

    private final String boundary;
    private PrintWriter writer;
    private OutputStream outputStream;
    private HttpURLConnection connection;
    private String charset;


    public MultipartUploader(String requestURL, String charset, Context context) throws IOException {
        this.charset = charset;
        // Every part is delimited by this time-based boundary, so no field value or file content
        // may contain the line "--" + boundary.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        connection.setRequestProperty("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        connection.setRequestProperty("x-citytaxi-token", new AppHelper().getPreference(context, "token"));
    }

    /**
     * Getting the output stream connects, so it is opened by the first part: headers added before
     * it still reach the request. setRequestProperty throws IllegalStateException once connected.
     */
    private void open() throws IOException {
        if (writer == null) {
            outputStream = connection.getOutputStream();
            // Auto-flush only reacts to println, printf and format, not append, so each method
            // flushes explicitly.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),true);
        }
    }

    /**
     * Adds a upload file section to the request
     * @param fieldName name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFile(String fieldName, File uploadFile)
            throws IOException {
        open();
        String fileName = uploadFile.getName();

        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // The part headers must reach outputStream before the raw file bytes written below;
        // otherwise they would land after the content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // CRLF ends the file content so the next boundary starts on its own line.
        writer.append("\r\n");
        writer.flush();
    }

    /**
     * Adds a form field to the request
     * @param name field name
     * @param value field value
     */
    public void addField(String name, String value) throws IOException {
        open();
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /**
     * Adds a header field to the request.
     * @param name - name of the header field
     * @param value - value of the header field
     */
    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /**
     * Completes the request and receives response from the server.
     * @return the HTTP status code of the response
     * @throws IOException
     */
    public int finish() throws IOException {
        open();
        writer.append("--" + boundary + "--").append("\r\n");
        // Closing the writer also closes outputStream, which completes the body before the
        // response code is requested.
        writer.close();

        // The status is returned for any code, but the connection is disconnected only on 200.
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            // The response stream is opened but its body is not read
            new BufferedInputStream(connection.getInputStream());
            connection.disconnect();
        }
        return status;
    }
}
