/*
 * Loads a web page and builds a link preview from it. The constructor stores the url and listener,
 * and doInBackground fetches the page through one OkHttp client shared by all instances. It reads
 * at most the first 256 KiB and passes that text to parseHtml, which fills the ParsedUrlData from
 * meta tags and the title tag using regexes. onPostExecute then delivers the result.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.models.ParsedUrlData;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Reads the title, description, site name and image of a web page (Open Graph meta tags, else the
 * page title and description) off the main thread, and hands them to the listener on the main
 * thread. The result always carries the url; what could not be read stays null.
 */
public class ParseUrlLinkMetadata extends AsyncTask<Void, Void, ParsedUrlData> {

    /**
     * The body is cut at 256 KiB. META_TAG takes a whole meta tag so its attributes can be read in
     * any order. DOTALL lets a title that spans several lines still match.
     */
    private static final long MAX_BYTES = 256 * 1024;
    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE_TAG = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static OkHttpClient client;

    public interface OnUrlParsed {
        void onUrlParsed(ParsedUrlData data);
    }

    private final String url;
    private final OnUrlParsed listener;

    public ParseUrlLinkMetadata(String url, OnUrlParsed listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Synchronized so that tasks running on different executor threads build the client only once
     * and then share its connection pool.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @Override
    protected ParsedUrlData doInBackground(Void... params) {
        ParsedUrlData data = new ParsedUrlData();
        data.url = url;
        try {
            Request request = new Request.Builder().url(url).header("User-Agent", "Mozilla/5.0 (Android)").build();
            Response response = getClient().newCall(request).execute();
            try {
                ResponseBody body = response.body();
                // A failed status or an empty body returns the data with only the url set.
                if (!response.isSuccessful() || body == null) return data;
                // A response with no Content-Type is still parsed; one with a declared subtype
                // other than html, such as an image, is skipped.
                if (body.contentType() != null && !"html".equalsIgnoreCase(body.contentType().subtype())) return data;

                BufferedSource source = body.source();
                // request loads up to MAX_BYTES, or less if the body ends first. The buffer may
                // hold more than that because it reads in segments, so the snapshot takes the
                // smaller size. The bytes are read as UTF-8.
                source.request(MAX_BYTES);
                Buffer buffer = source.buffer();
                String html = buffer.snapshot((int) Math.min(buffer.size(), MAX_BYTES)).utf8();
                // The request of the response is the one after any redirects, so relative image
                // paths resolve against the page that was actually served.
                parseHtml(html, data, response.request().url());
            } finally {
                // Closing in finally frees the connection on the early returns too.
                response.close();
            }
        } catch (Exception e) {
            // Bad urls, timeouts and I/O errors end here, and the data is returned with only the
            // url.
            LogCS.e("PARSE_URL_ERROR: " + e.toString());
        }
        return data;
    }

    @Override
    protected void onPostExecute(ParsedUrlData parsedUrlData) {
        // onPostExecute runs on the main thread, so the listener may update views.
        if (listener != null) listener.onUrlParsed(parsedUrlData);
    }

    private static void parseHtml(String html, ParsedUrlData data, HttpUrl pageUrl) {
        String description = null;
        Matcher metaMatcher = META_TAG.matcher(html);
        // For each key the first tag wins. property is read before name, so a tag such as
        // property="og:title" name="x" counts as og:title.
        while (metaMatcher.find()) {
            String tag = metaMatcher.group();
            String key = attribute(tag, "property");
            if (key == null) key = attribute(tag, "name");
            String content = attribute(tag, "content");
            if (key == null || content == null) continue;
            key = key.toLowerCase(Locale.US);
            if (key.equals("og:title") && data.title == null) data.title = content;
            else if (key.equals("og:description") && data.desc == null) data.desc = content;
            else if (key.equals("og:site_name") && data.siteName == null) data.siteName = content;
            else if (key.equals("og:image") && data.imageUrl == null) {
                HttpUrl image = pageUrl.resolve(content);
                data.imageUrl = image != null ? image.toString() : content;
            } else if (key.equals("description") && description == null) description = content;
        }
        // og:description wins over the plain description meta tag.
        if (data.desc == null) data.desc = description;
        if (data.title == null) {
            Matcher titleMatcher = TITLE_TAG.matcher(html);
            if (titleMatcher.find()) data.title = decode(titleMatcher.group(1).trim());
        }
        // When no og:site_name is found, the host is used, e.g. "example.com".
        if (data.siteName == null) data.siteName = pageUrl.host();
    }

    /**
     * Value of an attribute in a tag, quoted with " or ', entities decoded; null when missing.
     */
    private static String attribute(String tag, String name) {
        // The leading \s makes the attribute name start after whitespace, so "content" does not
        // match inside "data-content". An empty value counts as missing, so the tag is skipped.
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!matcher.find()) return null;
        String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
        return TextUtils.isEmpty(value) ? null : decode(value);
    }

    @SuppressWarnings("deprecation")
    private static String decode(String text) {
        // fromHtml turns entities such as &amp; into characters and drops inner tags.
        return Html.fromHtml(text).toString().trim();
    }
}
