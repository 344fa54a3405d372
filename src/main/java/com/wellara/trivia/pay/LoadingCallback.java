/*
 * Empty callback type handed to PayLoadingView, which stores it without calling it.
 */
package com.wellara.trivia.pay;

public interface LoadingCallback {

}
