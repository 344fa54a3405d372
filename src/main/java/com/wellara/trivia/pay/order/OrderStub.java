/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.wellara.trivia.pay.order;

public class OrderStub {
}
