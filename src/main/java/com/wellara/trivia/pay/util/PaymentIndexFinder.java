/*
 * Scans the list in order for the first PaymentInfo whose id matches and returns its position;
 * when nothing matches it returns 0, the same as a match at the first element.
 */
package com.wellara.trivia.pay.util;

import com.wellara.trivia.pay.model.PaymentInfo;

import java.util.ArrayList;

public class PaymentIndexFinder {
    public static int findIndexById(ArrayList<PaymentInfo> payments,int id){

         int index = 0;
        for (PaymentInfo info: payments) {

            if (id == info.id) {
                index = payments.indexOf(info);
                break;
            }
        }
        return index;

    }
}
