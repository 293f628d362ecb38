/*
 * Wraps one HttpURLConnection: Factory.createConnection opens it, addHeader sets request
 * properties, execute connects, the response code, headers and body are then read, and recycle
 * disconnects it.
 */
package com.belvaza.downloader.connect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET of a download, over HttpURLConnection.
 */
public class Connection {
    private final HttpURLConnection connection;

    private Connection(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read give up after 15 seconds with a SocketTimeoutException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
    }

    /**
     * Adds a header rather than replacing one, and must come before execute, since
     * HttpURLConnection rejects new request properties once connected.
     */
    public void addHeader(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    public void execute() throws IOException {
        connection.connect();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void recycle() {
        connection.disconnect();
    }

    public static class Factory {
        public Connection createConnection(String url) throws IOException {
            return new Connection(url);
        }
    }
}
