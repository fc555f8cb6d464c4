// Stand-in for the Qiyu customer-service SDK (com.qiyukf) custom event handler type.
package com.qiyukf.unicorn.api.event;

public interface UnicornEventBase<T> {
}
