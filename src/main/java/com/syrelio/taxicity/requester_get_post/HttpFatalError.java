package com.syrelio.taxicity.requester_get_post;

/**
 * The server answered with an HTTP error status; retrying will not help.
 */
public class HttpFatalError extends Exception {

    /**
     * text is the message, "HTTP " plus the status code when HttpService throws it.
     */
    public HttpFatalError(String text) {
        super(text);
    }

}
