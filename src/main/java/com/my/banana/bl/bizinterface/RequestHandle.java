package com.my.banana.bl.bizinterface;

/**
 * A request that can be let go before its reply arrives.
 */
public interface RequestHandle {
    void release();
}
