package com.landavo.api.response;

/**
 * Where to download the current newsletter, and its size in bytes.
 */
public class NewsLetterResponse {
    public String url;
    public long fileSize;

    public NewsLetterResponse() {
        this("", 0);
    }

    public NewsLetterResponse(String url, long fileSize) {
        this.url = url;
        this.fileSize = fileSize;
    }
}
