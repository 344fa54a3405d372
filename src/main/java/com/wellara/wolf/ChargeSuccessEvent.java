/*
 * Event object carrying a charge's type string, which stays null until set.
 */
package com.wellara.wolf;

public class ChargeSuccessEvent {

    public String type  = null;
}
