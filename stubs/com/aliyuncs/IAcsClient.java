// Stand-in for the Aliyun Java SDK core (com.aliyuncs) client.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpResponse;

public interface IAcsClient {
    HttpResponse doAction(AcsRequest request) throws ClientException;
}
