/*
 * Generic view contract through which a presenter of type T is injected.
 */
package com.wellara.trivia.base;

/**
 * IView
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
