/*
 * Mutable result record for a request. Setters fill in the status code, the decoded body text, the
 * raw body bytes or the thrown exception, and the short accessors read them back. Fields that are
 * never set stay 0 or null, so readers should check e() and code() before using the body.
 */
package cn.xiaoneng.inputguide.net;

import java.io.ByteArrayOutputStream;

/**
 * A NetUtil answer: status code, body text and bytes, or the exception of the request.
 */
public class NetResponse {

    private int code;
    private String string;
    private ByteArrayOutputStream outputStream;
    private Exception exception;

    public int code() {
        return code;
    }

    public String string() {
        return string;
    }

    public Exception e() {
        return exception;
    }

    public ByteArrayOutputStream outputStream() {
        return outputStream;
    }

    public void setResponseCode(int code) {
        this.code = code;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setOutputStream(ByteArrayOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
