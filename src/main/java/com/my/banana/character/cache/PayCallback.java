/*
 * Lets consume's caller learn whether the coin payment succeeded.
 */
package com.my.banana.character.cache;

public interface PayCallback {
    void onConsumeSuccess();
    void onInsufficientCoins();
}
