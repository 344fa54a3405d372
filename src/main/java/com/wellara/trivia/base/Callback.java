package com.wellara.trivia.base;

/**
 * trivia 回调
 */
public interface Callback {

     /**
      * Takes no arguments and returns nothing; any result must travel through other state.
      */
     void call();
}
