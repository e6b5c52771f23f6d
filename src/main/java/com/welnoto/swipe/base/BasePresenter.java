/*
 * Presenter lifecycle contract: start and stop its subscriptions.
 */
package com.welnoto.swipe.base;

public interface BasePresenter {
    void subscribe();

    void unSubscribe();
}
