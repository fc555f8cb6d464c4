// Stand-in for the Aliyun Java SDK core (com.aliyuncs) content formats.
package com.aliyuncs.http;

public enum FormatType {
    JSON, XML, FORM, RAW
}
