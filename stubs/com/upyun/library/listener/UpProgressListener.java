// Stand-in for UpYun's UpProgressListener: the bytes sent so far.
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
