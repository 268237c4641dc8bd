package cn.garlefen.mysmartdemo.http.interfaces;

/**
 * Result of a doorbell server request, delivered on the main thread.
 */
public interface HttpCallBackListener<T> {
    void onSuccess(T data);

    void onFailure(String errorCode);
}
