/*
 * Serves local files through NanoHTTPD, using the request path as the file path and taking its
 * length from setFileLength rather than from the file on disk, so a file that is still downloading
 * can be advertised at its final size. Requests with a Range header get a 206 answer with
 * Content-Range, and other requests get 200, or 304 when the weak ETag matches. For ".mpu" paths
 * the first 512 bytes are skipped and the rest is served as video/mp4, with the advertised length
 * reduced by 512. Every response is built through createResponse, which adds Accept-Ranges: bytes.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class WebServer extends NanoHTTPD {

    private final String TAG = "WebServer";
    private final String LOCAL_HOST = "http://localhost";
    private static final String SERVICE_ANGELPLAYER = "applay";
    private final int m_nAppPort;

    /**
     * Declared length of the served file; while it is 0, every range request is answered with 416,
     * because any start is at or past the length.
     */
    private long m_lFileLength;

    public WebServer(int nPort) {
        super(nPort);
        m_nAppPort = nPort;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        return serveFile(uri, session.getHeaders(), new File(uri), uri.endsWith(".mpu") ? "video/mpu" : getMimeTypeForFile(uri));
    }

    public String getServiceUri(Context context) {

        return LOCAL_HOST + ":" + m_nAppPort;
    }

    public void setFileLength(long lFileLength) {
        m_lFileLength = lFileLength;
    }

    public long getFileLength() {
        return m_lFileLength;
    }

    protected Response serveFile(String uri, Map<String, String> header, File file, String mime) {
        Response res;
        try {
            Log.e(TAG, uri);

            // Calculate etag
            // The ETag is built from the declared length and modification time, so it changes
            // while the download keeps writing.
            String etag = "W/\"" + m_lFileLength + "-" + file.lastModified() + "\"";

            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;

            String range = header.get("range");
            long cutLength = 0;
            if (mime.equals("video/mpu")) {
                mime = "video/mp4";
                cutLength = 512;
            }
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // For "200-" the empty end throws NumberFormatException after startFrom is
                        // set, leaving endAt -1 as an open end. A suffix such as "-500", or a
                        // header not starting with "bytes=", leaves startFrom at 0 and is served
                        // from the start.
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = m_lFileLength - cutLength;

            if (range != null && startFrom >= 0) {

                if (startFrom >= fileLen) {
                    res = createResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    Log.e(TAG, "Response.Status.RANGE_NOT_SATISFIABL");
                    res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    res.addHeader("ETag", etag);
                } else {
                    // Open or oversized ends are clamped to the last byte of the declared length.
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;

                    FileInputStream fis = new FileInputStream(file) {
                        @Override
                        public int available() throws IOException {
                            // This reports the declared length of the range rather than the bytes on
                            // disk, and it is truncated to int.
                            return (int) newLen;
                        }
                    };

                    // Converts the requested start into a file position past the skipped prefix; a
                    // start beyond the bytes on disk falls back to the prefix, so the headers then
                    // report 0 as the start.
                    if (startFrom > file.length())
                        startFrom = cutLength;
                    else
                        startFrom = startFrom + cutLength;
                    fis.skip(startFrom);

                    res = createResponse(Response.Status.PARTIAL_CONTENT, mime, fis);
                    // Example with cutLength 0: fileLen 1000 and range "200-" give Content-Length
                    // 800 and "bytes 200-999/1000"; "200-299" gives 100 and "bytes 200-299/1000".
                    res.addHeader("Content-Length", "" + (endAt - (startFrom - cutLength) + 1));
                    res.addHeader("Content-Range", "bytes " + (startFrom - cutLength) + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                    res.addHeader("Connection", "close");
                }
            } else {
                // Only requests without a Range header can get 304, and only when If-None-Match
                // matches exactly.
                if (etag.equals(header.get("if-none-match"))) {
                    Log.e(TAG, "Response.Status.NOT_MODIFIED");
                    res = createResponse(Response.Status.NOT_MODIFIED, mime, "");
                } else {
                    FileInputStream fis = new FileInputStream(file);
                    // startFrom is 0 here, so this skips just the ".mpu" prefix.
                    fis.skip(startFrom + cutLength);
                    res = createResponse(Response.Status.OK, mime, fis);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                    res.addHeader("Connection", "close");
                }
            }

        } catch (IOException ioe) {
            Log.e(TAG, "Reading file failed. ");
            res = getForbiddenResponse("Reading file failed.");
        }
        Log.e(TAG, "Res Status / " + res.getStatus());
        Log.e(TAG, "Res Req Method / " + res.getRequestMethod());
        Log.e(TAG, "Res getHeader / Content-Length " + res.getHeader("Content-Length"));
        Log.e(TAG, "Res getHeader / Content-Range " + res.getHeader("Content-Range"));
        Log.e(TAG, "Res getHeader / ETag " + res.getHeader("ETag"));

        return res;
    }

    private Response createResponse(Response.Status status, String mime, String message) {
        Response res = newFixedLengthResponse(status, mime, message);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    private Response createResponse(Response.Status status, String mime, InputStream message) throws IOException {
        // The body length comes from available(), which for the range stream is the overridden
        // range length and for a plain FileInputStream is the number of bytes remaining in the
        // file.
        Response res = newFixedLengthResponse(status, mime, message, message.available());
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    protected Response getForbiddenResponse(String s) {

        return createResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }

}
