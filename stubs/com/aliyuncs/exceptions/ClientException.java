// Stand-in for the Aliyun Java SDK core (com.aliyuncs) client error.
package com.aliyuncs.exceptions;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
