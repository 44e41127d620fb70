package com.velbevo.listener;

/**
 * Answer of an SDK call: onSuccess with the result, onFail with the server's reply or the error.
 */
public interface NewListener {
    void onSuccess(String json);

    void onFail(String json);
}
