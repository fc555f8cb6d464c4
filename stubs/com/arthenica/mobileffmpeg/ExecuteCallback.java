// Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica:mobile-ffmpeg).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
