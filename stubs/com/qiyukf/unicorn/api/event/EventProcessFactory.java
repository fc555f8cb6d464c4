// Stand-in for the Qiyu customer-service SDK (com.qiyukf) event handler factory.
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}
