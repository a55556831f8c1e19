// Stand-in for the video cache proxy library (AndroidVideoCache's HttpProxyCacheServer, renamed package com.video.cache; no registry serves it): a local HTTP proxy on 127.0.0.1 that streams a url from its origin and keeps a copy in the cache folder.
package com.video.cache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the library, this proxy ignores Range and every other request header and always answers
 * 200 with the whole body from its first byte, so a player cannot seek with a partial request;
 * each request also opens its own origin download instead of sharing one.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final long maxCacheSize;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "video-cache-proxy");
        thread.setDaemon(true);
        return thread;
    });

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        maxCacheSize = builder.maxCacheSize;
        cacheRoot.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cache proxy cannot start", e);
        }
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** The file url of a fully cached video, else the proxy's url for it. */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // The library first pings its own proxy and gives back the plain url when no answer comes;
        // this stub gives the proxy url without any such check.
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public File getCacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
        return new File(cacheRoot, md5(url) + ext);
    }

    public File getTempCacheFile(String url) {
        return new File(cacheRoot, getCacheFile(url).getName() + ".download");
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not needed: the whole video is sent from its start
            }
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            OutputStream out = s.getOutputStream();
            File cached = getCacheFile(url);
            if (cached.exists()) {
                try (InputStream in = new java.io.FileInputStream(cached)) {
                    writeHead(out, "video/mp4", cached.length());
                    copy(in, out, null);
                }
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                long length = connection.getContentLengthLong();
                writeHead(out, connection.getContentType(), length);
                File temp = getTempCacheFile(url);
                long copied;
                // Opening a new FileOutputStream empties the temp file, so the bytes that a broken
                // earlier request left there are fetched again; the library resumes from them
                // instead.
                try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(temp)) {
                    copied = copy(in, out, file);
                }
                if (length < 0 || copied == length) {
                    temp.renameTo(cached);
                    trim();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // the player or the preloader closed the connection; what was read stays in the temp file
        }
    }

    private static void writeHead(OutputStream out, String type, long length) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nAccept-Ranges: none\r\n");
        head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static long copy(InputStream in, OutputStream out, OutputStream file) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (file != null) {
                file.write(buffer, 0, n);
            }
            total += n;
            out.write(buffer, 0, n);
        }
        out.flush();
        return total;
    }

    /** Deletes the oldest files while the folder is over its size limit. */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        // Age here is the last write: a cache hit does not refresh a file's time, whereas the
        // library's size limit touches each file as it is served.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    public static class Builder {

        private final File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
