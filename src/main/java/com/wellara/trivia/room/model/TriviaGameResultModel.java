/*
 * Declares nested Winners and BonusPool types, with bonus amounts as strings and a winner's bones
 * as a float, but holds only game_id as a field.
 */
package com.wellara.trivia.room.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class TriviaGameResultModel implements ProguardKeep {
    public class Winners implements ProguardKeep {
        public String name;
        public String portrait;
        public float bones;
    }

    public class BonusPool implements ProguardKeep {
        public String total;
        public String next_round;
        public String current_round;
    }

    public String game_id;

}
