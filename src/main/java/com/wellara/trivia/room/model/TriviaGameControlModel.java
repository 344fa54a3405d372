/*
 * Carries a control message: an action string, params and body objects whose types declare no
 * fields, and two integer timing fields.
 */
package com.wellara.trivia.room.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class TriviaGameControlModel implements ProguardKeep {
    public class Params implements ProguardKeep {
    }

    public class Body implements ProguardKeep {

    }


    public String action;
    public Params params;

    public int request_moment;
    public int max_random_time;

    public Body body;
}
