// Stand-in for IdealRecorder (tech.oom.idealrecorder): the singleton keeps the context; the app records through its own code.
package tech.oom.idealrecorder;

import android.content.Context;

public class IdealRecorder {
    private static final IdealRecorder INSTANCE = new IdealRecorder();
    private Context context;

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
