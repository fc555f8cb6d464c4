// Stand-in for the Aliyun Java SDK core (com.aliyuncs): the cloud service can't be reached, so every call fails.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.profile.DefaultProfile;

public class DefaultAcsClient implements IAcsClient {

    public DefaultAcsClient(DefaultProfile profile) {
    }

    @Override
    public HttpResponse doAction(AcsRequest request) throws ClientException {
        throw new ClientException("Aliyun service unavailable");
    }
}
