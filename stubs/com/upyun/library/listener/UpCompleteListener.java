// Stand-in for UpYun's UpCompleteListener: the upload's end, with the server's JSON answer.
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
