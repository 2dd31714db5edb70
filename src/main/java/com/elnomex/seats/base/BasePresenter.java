package com.elnomex.seats.base;

/**
 * Base functionality for Presenter.
 */
public interface BasePresenter<T extends BaseView> {
    /**
     * Called once the view exists; detachView is called when it is destroyed.
     */
    void attachView(T view);

    void detachView();
}
