// Stand-in for the Aliyun Java SDK core (com.aliyuncs) HTTP methods.
package com.aliyuncs.http;

public enum MethodType {
    GET, POST
}
