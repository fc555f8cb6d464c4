// Stand-in for the Aliyun Java SDK core (com.aliyuncs) credentials profile.
package com.aliyuncs.profile;

public class DefaultProfile {
    private final String regionId;

    private DefaultProfile(String regionId) {
        this.regionId = regionId;
    }

    public static DefaultProfile getProfile(String regionId, String accessKeyId, String secret) {
        return new DefaultProfile(regionId);
    }

    public static void addEndpoint(String endpointName, String regionId, String product, String domain) {
    }
}
