package com.garmenia.abase.bean;

/**
 * Wrapper of every API answer: result 1 = ok, data = payload, error.msg = reason on failure.
 */
public class ResultBean<T> {
    private int result;
    private T data;
    private Error error;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
